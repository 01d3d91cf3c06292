/*
 * Shows a doctor's list of group chats. The list is built from the local Rong conversation list
 * and then enriched by the server. lazyLoad, onRefresh or the "refresh_conversation_list" event
 * call conversationList. Its result goes to appendData, which rebuilds the shared array as one
 * JSON summary per group conversation and then calls getListData. loadListData sends that array
 * with leadId to the status endpoint. The array must be filled before that request is built.
 * Returned rows are appended to data, their history messages are copied into the group, and a
 * single adapter created on first use shows them.
 */
package com.selnevel.www.ui.chat.rong

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.adapter.CustomConversationListAdapter
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.rong.ConnectRc
import com.selnevel.www.widget.rong.CustomizeAdviseMessage
import com.selnevel.www.widget.rong.CustomizeArticleMessage
import com.selnevel.www.widget.rong.CustomizeInquiryMessage
import com.selnevel.www.widget.rong.CustomizeInquiryReciveMessage
import com.selnevel.www.widget.rong.CustomizeMessage
import com.selnevel.www.widget.rong.CustomizeNotificationMessage
import com.selnevel.www.widget.rong.CustomizePatientMessage
import com.selnevel.www.widget.rong.VideoCallMessage
import com.selnevel.www.widget.rong.VisitTaskMessage
import com.selnevel.www.widget.rong.VisitTaskTxtMessage
import io.reactivex.Observable
import io.rong.calllib.message.CallSTerminateMessage
import io.rong.calllib.message.MultiCallEndMessage
import io.rong.imkit.IMCenter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage

class CustomConversationListFragment : BaseListFragment<BaseBean<List<CustomConversationList>>, CustomConversationList>() {

    /**
     * Bundle.getString returns the default "1" when the key is missing or holds null, so passing
     * null to newInstance gives "1" too.
     */
    private val mSelf: String by lazy { requireArguments().getString("mSelf", "1") }
    private val prescriptionAuth: String by lazy { requireArguments().getString("prescriptionAuth", "1") }
    /**
     * Holds one JSON string per GROUP conversation. It is cleared and refilled by every appendData
     * run and read only when loadListData builds its request.
     */
    private val array: ArrayList<String> by lazy { ArrayList() }
    private var leadId: String? = null
    private var mAdapter: CustomConversationListAdapter? = null
    companion object {
        /**
         * Values are stored with putSerializable but read back with getString; this works because
         * every value is a String or null.
         */
        fun newInstance(leadId: String?, mSelf: String? = "1", prescriptionAuth: String? = "1"): Fragment {
            val fragment = CustomConversationListFragment()
            val bundle = Bundle()
            bundle.putSerializable("leadId", leadId)
            bundle.putSerializable("mSelf", mSelf)
            bundle.putSerializable("prescriptionAuth", prescriptionAuth)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * isRefresh is not used here: rows are always appended, so clearing data on refresh must
     * happen before this is called. A row with no ryUserId uses "0" as the history source.
     */
    override fun addData(isRefresh: Boolean, result: BaseBean<List<CustomConversationList>>) {
        data?.addAll(result.data?: arrayListOf())
        (result.data ?: arrayListOf()).forEach {
            val ryUserId = it.ryUserId?:"0"
            insertHistoryData(ryUserId,it.targetId)
        }
    }

    /**
     * Example: page == INIT_PAGE with a null or empty list gives EMPTY_DATA, which leads to the
     * empty view. A later page with an empty list gives NO_MORE_DATA.
     */
    override fun isNoMoreData(result: BaseBean<List<CustomConversationList>>): Int {
        return when {
            page == INIT_PAGE && result.data.isNullOrEmpty() -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        leadId = requireArguments().getString("leadId")
        // Load-more is off because the whole list comes from one request built from all local
        // conversations.
        setLoadMoreEnable(false)

        // Both observers are bound to this fragment's lifecycle, so events only reach it while it
        // is active.
        LiveEventBus.get().with("refresh_conversation_list").observe(this, Observer<Any> {

            conversationList()
        })

        LiveEventBus.get().with("refresh_conversation_number").observe(this,
                Observer<Any> {
                    mAdapter?.notifyDataSetChanged()
                })
    }

    override fun onRefresh() {
        // Resetting page makes isNoMoreData treat the next empty result as EMPTY_DATA rather than
        // NO_MORE_DATA.
        page = INIT_PAGE
        conversationList()
    }
    override fun lazyLoad() {
        conversationList()
    }
    override fun loadListData(): Observable<BaseBean<List<CustomConversationList>>> {
        val map = hashMapOf<String, String>()
        leadId?.let {
            map["leadId"] = it
        }
        // Because each entry is already a JSON string, the result is a JSON array of strings. For
        // example, one conversation gives ["{\"targetId\":\"…\",…}"].
        map["jsonStr"] = Gson().toJson(array)
        return ApiManager.getApiService().status(map)
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built only once, over the shared data list. Later calls only notify it,
        // so data must keep being the same list instance.
        if (mAdapter == null) {
            mAdapter = CustomConversationListAdapter( mActivity,mSelf,data) { bean ->
                bean?.let { it.leadId = leadId ?: "0" }
                bean?.let { it.mSelf = mSelf }
                bean?.let { it.prescriptionAuth = prescriptionAuth }
                val bundle = Bundle().apply {
                    putSerializable("conversationInfo", bean)
                }
                ConnectRc.startChatGroup(
                    context, bean?.targetId,
                    bean?.patientName, bean?.patientHeadUrl, bundle
                )
            }

            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            // Adds 15dp of bottom padding so the last row is not flush with the edge.
            recyclerView.setPadding(0,0,0, ScreenUtil.dip2px(context,15f))
            recyclerView.adapter = mAdapter
        }else{
            mAdapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("CheckResult")
    private fun insertHistoryData(uid :String, targetId: String) {
        // If the flag for this uid is 1L, the copy was already done and nothing happens.
        if (GlobalParam.getHistoryData(uid) == 1L) return
        // Reads up to 20 messages of the GROUP conversation keyed by uid, starting from message id
        // -1. Each one is re-inserted as an outgoing message into the targetId conversation,
        // keeping its original sent status, content and send time.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP,uid,-1,20).forEachIndexed { index, message ->
            IMCenter.getInstance().insertOutgoingMessage(
                Conversation.ConversationType.GROUP,targetId,message.sentStatus,message.content,
                message.sentTime,object : RongIMClient.ResultCallback<Message>(){
                override fun onSuccess(p0: Message?) {
                    // The done flag is set as soon as any one insert succeeds. A failed insert
                    // leaves it unset, so the copy is tried again on a later load.
                    GlobalParam.setHistoryData(uid)
                }
                override fun onError(errorCode: RongIMClient.ErrorCode) {

                }

            })
        }
    }

    private fun insertMessage(bean: CustomConversationList){
        val msgs = RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP,bean.ryUserId,-1,1000)
        msgs.forEach { message->
            message.conversationType = Conversation.ConversationType.GROUP
            message.targetId = bean.targetId
        }
        RongIMClient.getInstance().batchInsertMessage(msgs,object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(p0: Boolean?) {
                NLog.e("batchInsertMessage: ",p0.toString())
            }

            override fun onError(p0: RongIMClient.ErrorCode?) {
                NLog.e("batchInsertMessage: ",p0.toString())
            }

        })
    }

    private fun conversationList() {
        // The list is read from the local Rong client, not from the server. On error nothing
        // happens, so the list and its loading state stay unchanged.
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation?>?>() {
            override fun onSuccess(list: List<Conversation?>?) {
                appendData(list)
            }

            override fun onError(err: RongIMClient.ErrorCode?) {


            }
        })
    }

    private fun appendData(list: List<Conversation?>?) {
        // Clearing first keeps an earlier load's summaries from being sent again.
        if (array.size > 0) array.clear()
        list?.forEach {
            val map = hashMapOf<String, String?>()
            // toString on a null conversation's fields yields the text "null" rather than skipping
            // the key.
            map["unreadMessageCount"] = it?.unreadMessageCount.toString()
            map["senderUserId"] = it?.senderUserId.toString()
            map["sentTime"] = it?.sentTime.toString()
            map["receivedTime"] = it?.receivedTime.toString()
            map["targetId"] = it?.targetId.toString()
            val latestMessage = it?.latestMessage
            // Picks a short preview for lastestMessage according to the latest message's type. A
            // type not listed here leaves the key out of the map.
            if (latestMessage is TextMessage) {
                map["lastestMessage"] = latestMessage.content
            } else if (latestMessage is CustomizeMessage) {
                // Example: an empty detail with sex "1" and age 45 gives "男  45". getSex adds a
                // trailing space and the template adds another. A null sex is treated as "1".
                map["lastestMessage"] = if (latestMessage.detail.isNullOrEmpty()) "${getSex(latestMessage.sex ?: "1")} ${latestMessage.age}" else latestMessage.detail
            } else if (latestMessage is CustomizeNotificationMessage) {
                if (!latestMessage.detail.isNullOrEmpty()){
                    map["lastestMessage"] = latestMessage.detail
                }else{
                    // Without a detail, the sex and age text is used only when both are present;
                    // otherwise a fixed bracketed label is used.
                    if (latestMessage.sex != null && latestMessage.age != null){
                        map["lastestMessage"] = "${getSex(latestMessage.sex ?: "1")} ${latestMessage.age}"
                    }else{
                        map["lastestMessage"] = "[病情描述]"
                    }
                }
            } else if (latestMessage  is InformationNotificationMessage) {
                // Exactly one notification text is replaced by the treatment-plan label; any other
                // text is sent as it is.
                map["lastestMessage"] = if (latestMessage.message == "已将处方提交至药师审核，审核通过后会发送") "[治疗方案]" else latestMessage.message
            } else if (latestMessage is CallSTerminateMessage || latestMessage is VideoCallMessage
                    || latestMessage is MultiCallEndMessage
            ) {
                map["lastestMessage"] = "[视频通话]"
            } else if (latestMessage is HQVoiceMessage) {
                map["lastestMessage"] = "[语音]"
            } else if (latestMessage is ImageMessage) {
                map["lastestMessage"] = "[图片]"
            } else if (latestMessage is CustomizeAdviseMessage) {
                map["lastestMessage"] = "[治疗方案]"
            } else if (latestMessage is CustomizePatientMessage) {
                map["lastestMessage"] = "[分享服务包]"
            } else if (latestMessage is CustomizeInquiryMessage || latestMessage is CustomizeInquiryReciveMessage) {
                map["lastestMessage"] = "[问诊单]"
            }  else if (latestMessage is CustomizeArticleMessage) {
                map["lastestMessage"] = "[科普文章]"
            } else if (latestMessage is VisitTaskMessage) {
                map["lastestMessage"] = "[随访计划]"
            } else if (latestMessage is VisitTaskTxtMessage) {
                map["lastestMessage"] = "[随访任务]"
            }

            val conversationType = it?.conversationType
            // Only GROUP conversations are sent to the server. The summary is still built for
            // other types but then dropped.
            if (conversationType === Conversation.ConversationType.GROUP) {
                array.add(Gson().toJson(map))
            }
        }
        val s = Gson().toJson(array)
        NLog.i("rc_list:    ", s)
        // Passes isRefresh = true because the array was just rebuilt from scratch.
        getListData(isRefresh = true)
    }
    private fun getSex(type: String): String {
        // Any value other than "1", including an empty string, gives the second label.
        return if ("1" == type) "男 " else "女 "
    }

    override fun onDataEmpty() {
        // The empty view shows a message and an image, and a tap on it runs a full refresh.
        progressLayout.showEmpty("暂无消息", R.mipmap.empty_chat_list,object :View.OnClickListener{
            override fun onClick(view: View?) {
                onRefresh()
            }
        })
    }
}
