/*
 * Wraps RxPermissions so a caller gets one boolean callback for a set of runtime permissions. On
 * denial it shows a dialog that either sends the user to this app's system settings page or
 * reports false. The vararg overload forwards to the array overload with a default hint message.
 */
package com.selnevel.www.utils

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.tbruyelle.rxpermissions2.RxPermissions

object PermissionHelper {

    //获取权限
    fun requestPermission(activity: AppCompatActivity, vararg permissions: String, callback: (isGranted: Boolean) -> Unit) {
        requestPermission(activity, permissions, "需要开启以下权限才能使用") {
            callback.invoke(it)
        }
    }

    //获取权限
    fun requestPermission(activity: AppCompatActivity, permissions: Array<out String>, hintMsg: String, callback: (isGranted: Boolean) -> Unit) {
        // RxPermissions emits a single combined boolean that is true only when every requested
        // permission is granted. The callback is invoked with false only from the cancel button;
        // choosing settings leaves it uncalled.
        RxPermissions(activity).request(*permissions).subscribe {
            if (it) callback(true)
            else AlertDialog.Builder(activity)
                    .setMessage(hintMsg)
                    .setPositiveButton("去开启") { dialog, _ ->
                        dialog.dismiss()
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // The "package:" URI with this app's package name points the details
                        // screen at this app.
                        val uri = Uri.parse("package:${activity.packageName}")
                        intent.data = uri
                        activity.startActivity(intent)
                    }
                    .setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                        callback(false)
                    }.show()
        }
    }

}
