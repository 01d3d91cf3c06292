/*
 * Shows a doctor's paged list of inquiry orders and lets them open or end each inquiry's group
 * chat. Fragment arguments set the server query, and the list reloads from the first page on every
 * onStart. The adapter's first callback copies up to 20 messages from one group conversation into
 * another, at most once per user, and then opens the chat. The second callback checks the order
 * state and asks for confirmation. It then sends an "ended" notice to the group, posts state 14 to
 * the server and reloads the list.
 */
package com.selnevel.www.ui.prescription.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.prescription.adapter.MyAskDiagnosisAdapter
import com.selnevel.www.ui.prescription.bean.MyAskDiagnosisBean
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.rong.ConnectRc
import io.reactivex.Observable
import io.rong.imkit.IMCenter
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.InformationNotificationMessage
import com.selnevel.www.http.rx.subscribeOnMain

class MyAskDiagnosisFragment : BaseListFragment<BaseBean<List<MyAskDiagnosisBean>>, MyAskDiagnosisBean>() {
    private var ordState: String? = null
    private var mAdapter: MyAskDiagnosisAdapter? = null
    private var mSelf: String? = null
    private var prescriptionAuth: String? = null
    /**
     * Appends the page to the shared list and ignores isRefresh; a null page adds nothing.
     */
    override fun addData(isRefresh: Boolean, result: BaseBean<List<MyAskDiagnosisBean>>) {
        data?.addAll(result.data ?: ArrayList())
    }

    /**
     * An empty first page gives EMPTY_DATA, which shows the empty view. An empty later page, for
     * example page 3 with 0 items, gives NO_MORE_DATA. Any page with items gives NORMAL.
     */
    override fun isNoMoreData(result: BaseBean<List<MyAskDiagnosisBean>>): Int {

        if (this.page == INIT_PAGE) {
            if (result.data.isNullOrEmpty()) return EMPTY_DATA
        }
        if (result.data.isNullOrEmpty()) return NO_MORE_DATA
        return NORMAL
    }

    override fun initView(view: View) {
        super.initView(view)
        // newInstance stores these values with putSerializable. getString still reads them because
        // each value is a String.
        ordState = arguments?.getString("ordState")
        leadId = arguments?.getString("leadId")
        mSelf = arguments?.getString("mSelf")
        prescriptionAuth = arguments?.getString("prescriptionAuth")
    }

    /**
     * Left empty because onStart does the loading, so the list reloads each time the fragment
     * becomes visible again.
     */
    override fun lazyLoad() {

    }

    override fun onStart() {
        super.onStart()
        onRefresh()
    }

    override fun loadListData(): Observable<BaseBean<List<MyAskDiagnosisBean>>> {
        val map = HashMap<String, Any>()
        // leadId is sent only when present. ordState falls back to "0", and paging uses the base
        // class's page counter and page size.
        if (leadId != null) map["leadId"] = leadId!!
        map["ordState"] = ordState ?: "0"
        map["currentPage"] = page
        map["pageSize"] = INIT_PAGE_SIZE

        return ApiManager.getApiService().geOrdList(map)
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built once around the same data list. Later calls only notify it, so
        // addData's changes show up without rebinding.
        if (mAdapter == null) {
            mAdapter = MyAskDiagnosisAdapter(mActivity, data, {
                // Any exception from copying history is caught and printed, so the chat still
                // opens.
                try {
                    insertHistoryData(it?.ryUserId ?: "", it?.ryGroupId ?: "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                startChat(it)

            }, {
                clickEnd(it)
            })
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 跳转聊天页面
     */
    private fun startChat(info: MyAskDiagnosisBean?) {
        val bundle = Bundle()

        // Missing order fields fall back to defaults such as "0", "1" or an empty string, so the
        // chat screen always gets a full conversation bundle.
        bundle.putSerializable("conversationInfo", CustomConversationList(
            age = info?.userAge ?: "1",
            brandId = info?.brandId ?: "0",
            buyType = info?.buyType ?: 0,
            targetId = info?.ryGroupId ?: "",
            ryUserId = info?.ryUserId ?: "",
            userId = info?.userId ?: "0",
            payOrderId = info?.inquiryOrdId ?: "",
            patientName = info?.userName ?: "",
            sex = info?.userSex.toString(),
            state = info?.ordState ?: 0,
            leadId = leadId ?: "",
            mSelf = mSelf ?: "1",
            createState = (info?.createState ?: "0").toInt(),
            prescriptionAuth = prescriptionAuth ?: "0"
        ))

        // The chat opens on the order's group id; the bundle goes along with it.
        ConnectRc.startChatGroup(
            context,
            info?.ryGroupId ?: "",
            info?.userName ?: "",
            info?.patientHeadUrl ?: "",
            bundle
        )
    }

    private fun insertHistoryData(ryUserId: String, targetId: String) {
        // A stored flag of 1L for this user means history was already copied, so nothing is loaded
        // or inserted again.
        if (GlobalParam.getHistoryData(ryUserId) == 1L) {
            return
        }

        // Reads up to 20 messages from the group conversation whose id is the user's ryUserId.
        val messages = RongIMClient.getInstance().getHistoryMessages(
            Conversation.ConversationType.GROUP,
            ryUserId,
            -1,
            20
        )
        for (mess in messages) {
            val messageContent = mess.content
            // Each message is inserted into the targetId group as an outgoing message. It keeps
            // its original sent status, content and send time.
            IMCenter.getInstance().insertOutgoingMessage(
                Conversation.ConversationType.GROUP,
                targetId,
                mess.sentStatus,
                messageContent,
                mess.sentTime,
                object : RongIMClient.ResultCallback<Message>() {
                    override fun onSuccess(message: Message?) {
                        // Any single successful insert sets the once-only flag for this user.
                        GlobalParam.setHistoryData(ryUserId)
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {

                    }
                })

        }
    }

    override fun onDataEmpty() {
        // The empty view's click listener retries by refreshing from the first page.
        progressLayout.showEmpty(
            "暂无相关问诊",
            R.mipmap.empty_ask_diagnosis,
            View.OnClickListener { onRefresh() })
    }

    /**
     * 弹出结束对话的提示框
     */
    private fun clickEnd(mConversationInfo: MyAskDiagnosisBean?) {
        // States 11 and 12 cannot be ended yet; the toast tells the doctor to talk with the
        // patient first.
        if (mConversationInfo?.ordState == 11 || mConversationInfo?.ordState == 12) {
            CustomToast(
                MyApplication.application,
                "您尚未与患者沟通，您需与患者沟通病情后才可结束问诊，若有疑问，请联系客服！"
            ).show()
            return
        }
        // State 14 is the ended state that sendEnd writes, so ending twice is refused.
        if (mConversationInfo?.ordState == 14) {
            CustomToast(
                MyApplication.application,
                "该订单已经结束问诊，请勿重复操作！"
            ).show()
            return
        }
        this.initSendEndDialog(mConversationInfo)
    }

    private fun initSendEndDialog(mConversationInfo: MyAskDiagnosisBean?) {
        MessageDialog.Builder(mActivity).run {
            setMessage("系统默认48小时后自动结束问诊，您是否现在结束此次问诊？")
            setCommit("确定", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    // Confirming sends the end notice, then closes the dialog; cancelling only
                    // closes it.
                    sendEnd(mConversationInfo)
                    builder!!.dismiss()
                }

            })
            setCancel("取消", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
            show()
        }
    }

    private fun sendEnd(mConversationInfo: MyAskDiagnosisBean?) {
        // The group sees the notice with extra "1", and "end_chat" is passed as the push content.
        val mMessageContent = InformationNotificationMessage.obtain("问诊已结束")
        mMessageContent.extra = "1"
        RongIM.getInstance().sendMessage(
            Message.obtain(
                mConversationInfo?.ryGroupId,
                Conversation.ConversationType.GROUP,
                mMessageContent
            ), "end_chat"
            , null, object : IRongCallback.ISendMessageCallback {
                override fun onSuccess(message: Message) {
                    CustomToast(mActivity, "操作成功").show()
                    //更新状态为14
                    val map = HashMap<String, Any>()
                    map["brandId"] = mConversationInfo?.brandId ?: ""
                    map["userId"] = mConversationInfo?.userId ?: ""
                    map["leadId"] = leadId ?: ""
                    // The order's state becomes 14 only after the end notice has been sent. When
                    // the update succeeds, the list reloads and shows the new state.
                    map["state"] = 14
                    ApiManager.getApiService().updateState(map).subscribeOnMain(mActivity, isShowLoading = false, {
                        onRefresh()
                    })
                }

                override fun onAttached(message: Message) {

                }

                // A failed send shows nothing and leaves the server state unchanged.
                override fun onError(
                    message: Message,
                    errorCode: RongIMClient.ErrorCode
                ) {
                }

            })
    }

    companion object {
        /**
         * Use this factory so that initView can read all four arguments.
         */
        fun newInstance(ordState: String, leadId: String, mSelf: String, prescriptionAuth: String): Fragment {
            return MyAskDiagnosisFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("ordState", ordState)
                    putSerializable("leadId", leadId)
                    putSerializable("mSelf", mSelf)
                    putSerializable("prescriptionAuth", prescriptionAuth)
                }
            }
        }
    }

    /**
     * Set from arguments in initView. It filters the list query and is passed to the chat bundle
     * and the state update.
     */
    private var leadId: String? = null
}
