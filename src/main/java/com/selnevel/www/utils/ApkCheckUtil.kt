/*
 * Checks the server for a newer app version and, when one applies, leads the user from a version
 * dialog through an overlay-permission prompt to starting UpdateService with the download details.
 * checkApkVersion fetches the version record and stores it in versionBean. initDialog shows the
 * dialog, and its submit button either starts the service or opens the permission prompt. The
 * prompt sends the user to the system overlay settings and keeps a listener that onActivityResult
 * calls when the host activity forwards request code 272, so the host must relay its results here.
 */
package com.selnevel.www.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.bean.VersionBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.service.OnSuspensionPermissionListener
import com.selnevel.www.service.UpdateService
import com.selnevel.www.widget.CheckVersionDialog
import io.rong.callkit.util.RongCallPermissionUtil
import com.selnevel.www.http.rx.subscribeOnMain

class ApkCheckUtil private constructor() {

    private var mOnSuspensionPermissionListener: OnSuspensionPermissionListener? = null
    /**
     * onActivityResult ignores every request code except this one.
     */
    private val REQUEST_PERMISSION_CODE = 272
    private var dialog: CheckVersionDialog? = null

    companion object {
        var apkCheckUtil: ApkCheckUtil? = null
        /**
         * Created lazily under a lock on the ApiManager class, so concurrent first calls get the
         * same instance.
         */
        val apkCheck: ApkCheckUtil
            get() {
                synchronized(ApiManager::class.java) {
                    if (apkCheckUtil == null) {
                        apkCheckUtil = ApkCheckUtil()
                    }
                    return apkCheckUtil!!
                }
            }
    }


    /**
     * False until initDialog has created a dialog; after that it reports whether the most recent
     * dialog is on screen.
     */
    fun dialogIsShow(): Boolean {
        if (dialog == null) {
            return false
        }
        return dialog!!.isShowing
    }


    /**
     * The permission callback in initPermissionDialog reads this field, so it must be set before
     * that prompt is used.
     */
    var versionBean: VersionBean? = null

    /**
     * The request sends the installed version name and the platform. A response with null data
     * does nothing and calls no callback. Any differing versionName counts as an update, whether
     * it is higher or lower. isHome defaults to true, so a record with versionFlag 0 stays silent
     * unless the caller passes false. Errors are passed to onMessage.
     */
    fun checkApkVersion(
        context: AppCompatActivity,
        isHome: Boolean = true,
        onMessage: (message: String) -> Unit
    ) {
        ApiManager.apiService.getAppSystemVersion(
            AppUtils.getVerName(context), "android"
        )
            .subscribeOnMain(
                MyApplication.application, onSuccess = {
                    if (it.data != null) {
                        versionBean = it.data
                        if (versionBean?.versionName != AppUtils.getVerName(context)) {
                            //versionFlag 为 0 且在主页时不弹窗
                            if (versionBean?.versionFlag == 0 && isHome) {
                                // Returns from the success lambda only, so no dialog is shown and
                                // onMessage is not called.
                                return@subscribeOnMain
                            }
                            initDialog(context, versionBean)
                        } else {
                            onMessage("当前已是最新版本")
                        }
                    }
                },
                onError = {
                    onMessage(it)
                }
            )
    }


    /**
     * Each call builds a new dialog and replaces the stored one, which dialogIsShow then reports
     * on.
     */
    private fun initDialog(context: AppCompatActivity, versionBean: VersionBean?) {
        dialog = CheckVersionDialog(
            context,
            versionBean,
            submitClick = {
                if (RongCallPermissionUtil.checkFloatWindowPermission(context)) {
                    startService(context, true, versionBean)
                } else {
                    initPermissionDialog(context)
                }
            }
        )
        dialog!!.show()
    }

    /**
     * The listener stays stored after it runs, so a later result with code 272 calls it again.
     * Below API 23 nothing happens.
     */
    fun onActivityResult(context: Context, requestCode: Int) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (mOnSuspensionPermissionListener != null) {
                    mOnSuspensionPermissionListener!!.onPermissionGranted()
                }
            }
        }
    }

    /**
     * Opening settings hands over a listener that rechecks permission on return and shows this
     * prompt again if it is still missing. Declining starts the download with hasPermission false.
     * Back presses and outside taps cannot dismiss the dialog.
     */
    internal fun initPermissionDialog(context: Context) {
        AlertDialog.Builder(context)
            .setMessage("您的手机没有授予悬浮窗权限，建议去开启，方便查看程序下载进度")
            .setPositiveButton(
                "现在去开启",
                DialogInterface.OnClickListener { di, i ->
                    applyPermission(
                        context,
                        object : OnSuspensionPermissionListener {
                            override fun onPermissionGranted() {
                                if (!RongCallPermissionUtil.checkFloatWindowPermission(
                                        context
                                    )
                                ) {
                                    initPermissionDialog(context)
                                } else {
                                    startService(context, true, versionBean)
                                }
                            }
                        })
                    di!!.dismiss()
                })
            .setNegativeButton(
                "暂不开启",
                DialogInterface.OnClickListener { di, i ->
                    startService(context, false, versionBean)
                    di.dismiss()
                }).setCancelable(false).create().show()
    }

    internal fun applyPermission(
        context: Context,
        onSuspensionPermissionListener: OnSuspensionPermissionListener?
    ) {
        // Below API 23 nothing is launched and no listener is stored, so the positive button only
        // dismisses the prompt. From API 23 on, context must be an Activity or the cast throws.
        if (Build.VERSION.SDK_INT >= 23) {
            val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
            intent.data = Uri.parse("package:" + context.packageName)
            (context as Activity).startActivityForResult(intent, REQUEST_PERMISSION_CODE)
            mOnSuspensionPermissionListener = onSuspensionPermissionListener
        }
    }

    internal fun startService(context: Context, hasPermission: Boolean, versionBean: VersionBean?) {
        val intent = Intent(context, UpdateService::class.java)
        // apkName is the text after the last slash, e.g. a/b/app.apk gives app.apk. With no slash,
        // lastIndexOf returns -1, the start becomes 0 and the whole URL is kept. A null URL gives
        // a null name and a null download URL.
        val apkName = versionBean?.versionUrl?.let { urlStr ->
            val startIndex = urlStr.lastIndexOf("/") + 1
            urlStr.substring(startIndex, urlStr.length)
        }
        intent.putExtra("apkName", apkName)
        intent.putExtra("downloadUrl", versionBean?.versionUrl)
        intent.putExtra("hasPermission", hasPermission)
        context.startService(intent)
    }
}
