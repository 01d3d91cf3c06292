/*
 * Receives callbacks from the igexin push SDK through GTIntentService. Only pass-through messages
 * drive any behavior: the payload bytes become a JSON string, its type picks an action, and its
 * content is the text shown. Types 1–3, 5 and 6 post a local notification that opens MainActivity,
 * plus a LiveEventBus refresh event. Types 7–9 launch OfflineDialogActivity instead. Every other
 * callback only logs what it received. All notifications share id 0 and PendingIntent request code
 * 0, so each new message replaces the one shown before it.
 */
package com.selnevel.www.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.OfflineDialogActivity
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.utils.NLog
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */

class IntentService : GTIntentService() {

    /**
     * The simple class name is the log tag for every callback in this service.
     */
    private val TAG = IntentService::class.java.simpleName

    /**
     * 接收服务器消息推送
     *
     * @param context
     * @param msg
     */
    @Throws(JSONException::class)
    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage) {
        // A message with no payload is ignored; otherwise Kotlin's String constructor decodes the
        // bytes as UTF-8 and passes the text on unchanged.
        msg.payload?.let {
            val str = String(it)
            Log.e(TAG, "payload  $str")
            showNotice(context, str)
        }
    }

    /**
     * Parsing runs outside the try, so a body that is not a JSON object throws JSONException back
     * to the SDK callback; failures after parsing are caught and only printed.
     */
    @Throws(JSONException::class)
    private fun showNotice(context: Context?, body: String) {
        val jsonObject = JSONObject(body)
        try {
            // A missing content key throws here and is caught below, so neither a notification nor
            // an event follows.
            val content = jsonObject.getString("content")
            // Type values not listed do nothing. For example, {"type":5,"content":"x"} shows a
            // notification reading x and then posts an empty refresh_advise_status event.
            when (jsonObject.getInt("type")) {
                1, 2, 3 -> {
                    LiveEventBus.get().with("refresh_home_status").postValue("")
                    // If the SDK passes a null context, context!! throws, the catch handles it,
                    // and no notification appears.
                    showNotifictionIcon(context!!, content, null, MainActivity::class.java)
                }
                7, 8, 9 -> {
                    val type = jsonObject.getInt("type")
                    // Types 7 to 9 show no notification; the type number and the content are both
                    // handed to OfflineDialogActivity.launch.
                    OfflineDialogActivity.launch(context!!, type, content)
                }
                5 -> {
                    showNotifictionIcon(context!!, content, null, MainActivity::class.java)
                    LiveEventBus.get().with("refresh_advise_status").postValue("")
                }
                6 -> {
                    showNotifictionIcon(context!!, content, null, MainActivity::class.java)
                    // Unlike the other events, this one posts null rather than an empty string.
                    LiveEventBus.get().with("refresh_repeat_number").postValue(null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通知到达，只有个推通道下发的通知会回调此方法
     *
     * @param context 上下文
     * @param message 通知内容
     */
    override fun onNotificationMessageArrived(context: Context?, message: GTNotificationMessage) {
        Log.d(TAG, """
                onNotificationMessageArrived -> appid = ${message.appid}
                taskid = ${message.taskId}
                messageid = ${message.messageId}
                pkg = ${message.pkgName}
                cid = ${message.clientId}
                title = ${message.title}
                content = ${message.content}
                """.trimIndent())
    }

    /**
     * 个推自己的Pid
     *
     * @param context 上下文
     * @param pid  个推自己的Pid
     */
    override fun onReceiveServicePid(context: Context?, pid: Int) {
        NLog.d(TAG, "onReceiveServicePid -> $pid")
    }

    /**
     * 通知点击
     * 只有个推通道下发的通知会回调此方法
     * 个推push内部点击事件
     *
     * @param message 通知内容
     */
    override fun onNotificationMessageClicked(context: Context?, message: GTNotificationMessage) {
        NLog.d(TAG, """
                onNotificationMessageClicked -> appid = ${message.appid}
                taskid = ${message.taskId}
                messageid = ${message.messageId}
                pkg = ${message.pkgName}
                cid = ${message.clientId}
                title = ${message.title}
                content = ${message.content}
                """.trimIndent())
    }

    /**
     * 各种事件处理回执
     *
     * @param context    上下文
     * @param cmdMessage 不同的cmd会对应不同的消息类
     */
    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
        Log.d(TAG, "onReceiveCommandResult -> $cmdMessage")
    }

    /**
     * 接受cid,第三方应用需要
     * 第一次登录会回调此接口或者cid改变了回调此接口
     * @param clientid cid的值
     */
    override fun onReceiveClientId(context: Context?, clientid: String?) {
        // The cid is only logged here; this service neither stores it nor sends it anywhere.
        Log.e(TAG, "onReceiveClientId -> clientid = $clientid")
    }

    /**
     * cid 离线上线通知
     *
     * @param online true 为上线, false为离线
     */
    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        Log.d(TAG, "onReceiveOnlineState -> " + if (online) "online" else "offline")
    }

    /**
     * Builds a high-priority notification whose tap opens clazz, then posts it under id 0. Each
     * call therefore replaces the notification already on screen.
     */
    private fun showNotifictionIcon(context: Context, pContent: String, dataBean: Any? = null, clazz: Class<*>) {
        val builder = NotificationCompat.Builder(context)
        val notifyIntent = Intent(context, clazz)
        // Every caller in this file passes null, so orderData is added as a null Serializable
        // extra.
        notifyIntent.putExtra("orderData", dataBean as Serializable?)
        // NEW_TASK is required because the activity is started from a service context rather than
        // from an activity.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        builder.setAutoCancel(true)
        // This id must match the channel created below on Android 8 and later; older versions
        // ignore it.
        builder.setChannelId("2")
        builder.setSmallIcon(R.mipmap.icon_app_logo)
        builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        builder.setContentText(pContent)
        builder.setContentTitle(getString(R.string.app_name))
        builder.priority = Notification.PRIORITY_HIGH

        // Every call uses request code 0, and FLAG_CANCEL_CURRENT cancels the earlier
        // PendingIntent so that the new one carries fresh extras.
        val pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        builder.setContentIntent(pendingIntent)
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // leaves the user's importance setting for it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "2"
            val channelName = "show_push"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, channelName, importance).apply {
                //是否启用指示灯
                enableLights(true)
                //指示灯的颜色(Color.RED)
                lightColor = Color.RED
                //是否在系统设置中的app通知内显示该通知渠道的通知
                setShowBadge(true)
                //用于设置锁屏上是否显示该通知渠道发出的通知
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.createNotificationChannel(mChannel)
            mNotificationManager.notify(0, builder.build())
        } else {
            val mNotificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.notify(0, builder.build())
        }
    }
}
