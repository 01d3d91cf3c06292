/*
 * Sets up the RongCloud instant-messaging stack once at application start: push channels, the IM
 * SDK, custom message types with their chat-bubble providers, circular avatars and the routed
 * activities, and then, after a delay, video call quality. A single receive listener counts
 * incoming messages for launcher badges while the app is in the background. The same listener
 * turns system notification messages into LiveEventBus events or an offline dialog, and for
 * ordinary messages records a time and asks the conversation list to refresh. The shared
 * objectName field links that listener to the group unread-count observer, which skips its event
 * while the latest message was a notification.
 */
package com.selnevel.www.extension

import android.app.Application
import android.content.Context
import android.widget.ImageView

import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig
import cn.rongcloud.rtc.base.RCRTCParamsType

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.OfflineDialogActivity
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.chat.rong.ConversationActivity
import com.selnevel.www.utils.BadgeNumUtil
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.OSHelper
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.widget.rong.CustomizeAdviseMessage
import com.selnevel.www.widget.rong.CustomizeAdviseMessageItemProvider
import com.selnevel.www.widget.rong.CustomizeArticleMessage
import com.selnevel.www.widget.rong.CustomizeArticleMessageItemProvider
import com.selnevel.www.widget.rong.CustomizeInquiryMessage
import com.selnevel.www.widget.rong.CustomizeInquiryMessageItemProvider
import com.selnevel.www.widget.rong.CustomizeInquiryReciveMessage
import com.selnevel.www.widget.rong.CustomizeInquiryReciveMessageItemProvider
import com.selnevel.www.widget.rong.CustomizeMessage
import com.selnevel.www.widget.rong.CustomizeMessageItemProvider
import com.selnevel.www.widget.rong.CustomizeNotificationMessage
import com.selnevel.www.widget.rong.CustomizePatientMessage
import com.selnevel.www.widget.rong.CustomizePatientMessageItemProvider
import com.selnevel.www.widget.rong.MyLeadDoctorExtensionModule
import com.selnevel.www.widget.rong.VideoCallMessage
import com.selnevel.www.widget.rong.VisitTaskMessage
import com.selnevel.www.widget.rong.VisitTaskMessageItemProvider
import com.selnevel.www.widget.rong.VisitTaskTxtMessage
import com.selnevel.www.widget.rong.VisitTaskTxtMessageItemProvider

import io.rong.calllib.RongCallClient
import io.rong.imkit.IMCenter
import io.rong.imkit.RongIM
import io.rong.imkit.GlideKitImageEngine
import io.rong.imkit.config.RongConfigCenter
import io.rong.imkit.conversation.extension.RongExtensionManager
import io.rong.imkit.manager.UnReadMessageManager
import io.rong.imkit.notification.NotificationMessage
import io.rong.imkit.utils.RouteUtils
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.push.RongPushClient
import io.rong.push.pushconfig.PushConfig

object IMManager {

    /**
     * Application context stored by init; the receive listener uses it for badges and the offline
     * dialog, so it stays null until init has run.
     */
    var context: Context? = null

    /**
     * Running count of messages received since init, notifications included; it is only ever
     * incremented, so three messages arriving in the background on MIUI set a badge of 3.
     */
    private var mBadgeNum = 0

    /**
     * Kind of the most recent received message as the listener classifies it: "content" for
     * ordinary ones, "RL:NotificationMsg" for notifications; the unread-count observer reads it.
     */
    var objectName = ""

    /**
     * Order matters here: context is stored first because the listeners registered below use it,
     * the push setup runs before the SDK is initialised, and message types and providers are
     * registered only after initRongIM.
     */
    fun init(application: Application) {
        context = application.applicationContext
        /** 多推厂商Push的初始化  */
        initPush()


        //初始化
        initRongIM(application)

        //设置未读消息红点及消息接收监听
        initIMRed()

        //初始化消息
        initMessageAndTemplate()

        //注册融云不同的路由界面
        RouteUtils.registerActivity(RouteUtils.RongActivityType.ConversationActivity, ConversationActivity::class.java)
        RouteUtils.registerActivity(RouteUtils.RongActivityType.MainActivity, MainActivity::class.java)

        // 延迟2秒后全局设置视频参数
        RxTimerUtil.postDelay(2000) {
            // Runs 2000 ms after init on the timer rather than at once; if the call client is
            // still null at that point, no video config is applied.
            setRCRTCVideoStream()
        }
    }

    private fun initIMRed(){
        // 显示在会话列表头像右上角红点（未读消息数）
        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.getInstance().enableUnreadMessageIcon(true)

        // Every incoming message, from any conversation type, passes through this one listener.
        IMCenter.getInstance().addOnReceiveMessageListener(object :RongIMClient.OnReceiveMessageWrapperListener(){
            override fun onReceived(message: Message?, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
                // Reset on each message so that an earlier notification does not keep suppressing
                // the group count refresh.
                objectName = "content"

                mBadgeNum += 1
                //当app没有在前台时再显示角标的更新
                if(!MyApplication.isAppInForeground){
                    // MIUI badges take the message id and a notification text, EMUI takes only the
                    // count, and other systems get no badge update here.
                    if (OSHelper.isMiui()){
                        BadgeNumUtil.setMiuiBadgeNum(context,message!!.messageId,mBadgeNum,"您有一条新消息","")
                    }
                    if (OSHelper.isEmui()) {
                        //EMUI处理角标
                        BadgeNumUtil.setEmuiBadgeNum(context, mBadgeNum);
                    }
                }

                // Notification messages never reach the ordinary branch, so they skip the time
                // record and the conversation list refresh.
                if(message?.objectName == "RL:NotificationMsg"){
                    objectName = "RL:NotificationMsg"
                    // Only the type field picks the action: 1, 2 and 3 all refresh home status, 7,
                    // 8 and 9 open the offline dialog with the type and content text, and values
                    // such as 4 do nothing.
                    if (message.content is NotificationMessage){
                        val status = (message.content as NotificationMessage).type
                        when(status){
                            1,2,3 ->  LiveEventBus.get().with("refresh_home_status").postValue("")

                            5 ->  LiveEventBus.get().with("refresh_advise_status").postValue("")
                            6 ->  LiveEventBus.get().with("refresh_repeat_number").postValue(null)
                            10 ->  LiveEventBus.get().with("refresh_family_doc_number").postValue(null)
                            //弹出下线提示
                            7,8,9 -> OfflineDialogActivity.launch(context!!,(message.content as NotificationMessage).type,(message.content as NotificationMessage).content)
                        }
                    }
                    // Notification messages return true and ordinary ones return false to the
                    // SDK's listener wrapper.
                    return true
                }else{
                    // The time stored is the local receive time, keyed by the target id; a null
                    // message is stored under the text "null".
                    GlobalParam.saveSendMessageTime(message?.targetId.toString(),System.currentTimeMillis())
                    LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
                    // CustomizeMessage content also triggers a refresh of the open conversation
                    // data.
                    if (message?.content is CustomizeMessage){
                        LiveEventBus.get().with("refresh_conversation_data").postValue("refresh_conversation_data")
                    }
                    return false
                }
            }

        })

        // 群组未读消息数变化监听，通知类消息不刷新会话数
        RongIM.getInstance().addUnReadMessageCountChangedObserver(UnReadMessageManager.IUnReadMessageObserver { count ->
            NLog.i("rc_message_number：       ", count.toString())
            // Relies on objectName still holding the value the receive listener set for the latest
            // message; while it is RL:NotificationMsg, count changes are logged but not posted.
            if (objectName != "RL:NotificationMsg") {
                LiveEventBus.get().with("refresh_conversation_number").postValue(count)
            }
        }, Conversation.ConversationType.GROUP)
    }

    /**
     * 多推厂商Push的初始化
     */
    private fun initPush(){
        // FCM is turned off, while the Huawei and Xiaomi channels are on; the Xiaomi channel takes
        // an app id and key pair.
        val builder = PushConfig.Builder()
                //小米、华为推送通道开关
                .enableFCM(false)
                .enableHWPush(true)
                .enableMiPush("YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
        RongPushClient.setPushConfig(builder.build())
    }

    /**
     * 融云IM的初始化
     */
    private fun initRongIM(application: Application){
        RongIM.init(application, "YOUR_RONG_APP_KEY", true)

        // 设置语音消息的模式为高音质
        val config = RongIM.getInstance()
        // High quality voice messages apply to every conversation, since this is set on the shared
        // instance.
        config.setVoiceMessageType(IMCenter.VoiceMessageType.HighQuality)

        //设置聊天界面更多中不显示引用按钮
        RongConfigCenter.featureConfig().enableReference(false)

        val config2 = RongConfigCenter.conversationConfig()

        //设置会话页面底部中的更多按钮行为不响应
        config2.showMoreClickAction = false
    }

    /**
    * 设置消息、会话列表模板、以及菜单显示等
     */
    private fun initMessageAndTemplate(){
        //设置自定义消息
        val newInstances = ArrayList<Class<out MessageContent>>()
        // Each custom content class has to be registered before the SDK can parse received
        // messages of that type; NotificationMessage, VideoCallMessage and
        // CustomizeNotificationMessage are registered without a bubble provider below.
        newInstances.add(CustomizeInquiryMessage::class.java)
        newInstances.add(CustomizeArticleMessage::class.java)
        newInstances.add(CustomizeInquiryReciveMessage::class.java)
        newInstances.add(CustomizeMessage::class.java)
        newInstances.add(CustomizePatientMessage::class.java)
        newInstances.add(CustomizeAdviseMessage::class.java)
        newInstances.add(VisitTaskMessage::class.java)
        newInstances.add(VisitTaskTxtMessage::class.java)
        newInstances.add(NotificationMessage::class.java)
        newInstances.add(VideoCallMessage::class.java)
        newInstances.add(CustomizeNotificationMessage::class.java)
        RongIMClient.registerMessageType(newInstances)

        //注册消息模板
        RongConfigCenter.conversationConfig().addMessageProvider(CustomizeInquiryMessageItemProvider())
        RongConfigCenter.conversationConfig().addMessageProvider(CustomizeArticleMessageItemProvider())
        RongConfigCenter.conversationConfig().addMessageProvider(CustomizeInquiryReciveMessageItemProvider())
        RongConfigCenter.conversationConfig().addMessageProvider(CustomizeMessageItemProvider())
        RongConfigCenter.conversationConfig().addMessageProvider(CustomizePatientMessageItemProvider())
        RongConfigCenter.conversationConfig().addMessageProvider(CustomizeAdviseMessageItemProvider())
        RongConfigCenter.conversationConfig().addMessageProvider(VisitTaskMessageItemProvider())
        RongConfigCenter.conversationConfig().addMessageProvider(VisitTaskTxtMessageItemProvider())

        //注册自定义拓展模块
        RongExtensionManager.getInstance().extensionConfig = MyLeadDoctorExtensionModule()

        //自定义头像
        val aConfig = RongConfigCenter.featureConfig()
        //重载 GlideKitImageEngine
        aConfig.setKitImageEngine(object : GlideKitImageEngine() {
            // Both portrait overrides load the URL through Glide cropped to a circle, showing the
            // default patient image while loading and on failure; the list version ignores the
            // conversation and the chat version ignores the message.
            override fun loadConversationListPortrait(context: Context, url: String, imageView: ImageView, conversation: Conversation) {
                val options = RequestOptions.bitmapTransform(CircleCrop())
                    Glide.with(imageView).load(url)
                    .placeholder(R.mipmap.ic_patient_default)
                    .error(R.mipmap.ic_patient_default)
                    .apply(options)
                    .into(imageView)
            }

            override fun loadConversationPortrait(context: Context, url: String, imageView: ImageView, message: Message) {
                val options = RequestOptions.bitmapTransform(CircleCrop())
                Glide.with(imageView).load(url)
                        .placeholder(R.mipmap.ic_patient_default)
                        .error(R.mipmap.ic_patient_default)
                    .apply(options)
                .into(imageView)
            }
        })
    }

    /**
     * 初始化视频分辨率
     */
    fun setRCRTCVideoStream(){
        // Builds the outgoing video stream at 1080x1920 and 30 fps with a rate range of 200 to
        // 1080, then passes the builder itself to setVideoConfig.
        val videoStreamConfigBuilder = RCRTCVideoStreamConfig.Builder.create()
        videoStreamConfigBuilder.setVideoResolution(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_1080_1920)
        videoStreamConfigBuilder.setVideoFps(RCRTCParamsType.RCRTCVideoFps.Fps_30)
        videoStreamConfigBuilder.setMaxRate(1080)
        videoStreamConfigBuilder.setMinRate(200)
        // When no call client instance exists yet, the call does nothing, so the delayed run from
        // init is the one that normally applies the config.
        if(RongCallClient.getInstance() != null){
            RongCallClient.getInstance().setVideoConfig(videoStreamConfigBuilder)
        }
    }
}
