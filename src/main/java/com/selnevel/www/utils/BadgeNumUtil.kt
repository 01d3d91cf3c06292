/*
 * Sets the launcher badge in one of two vendor ways. MIUI's reads the number of a posted
 * notification, and EMUI's takes a call to the launcher's badge content provider. Both return at
 * once on a null context.
 */
package com.selnevel.www.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.selnevel.www.R

/** The unread count on the launcher icon, the way each vendor's launcher takes it. */
object BadgeNumUtil {
    private const val CHANNEL = "message"

    /** MIUI shows the number of a posted notification on the icon. */
    fun setMiuiBadgeNum(context: Context?, msgId: Int, num: Int, title: String, content: String) {
        context ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on. Creating one with an existing id does not reset
        // it, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setNumber(num)
            .setAutoCancel(true)
            .build()
        // Posting again with the same msgId replaces the earlier notification instead of adding
        // another.
        manager.notify(msgId, notification)
    }

    /** EMUI's launcher takes the number through its badge provider. */
    fun setEmuiBadgeNum(context: Context?, num: Int) {
        context ?: return
        val extra = Bundle()
        extra.putString("package", context.packageName)
        // A package without a launch intent sends a null class.
        extra.putString("class", context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className)
        extra.putInt("badgenumber", num)
        try {
            context.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra)
        } catch (e: Exception) {
            NLog.e("BadgeNumUtil", e.toString())
        }
    }
}
