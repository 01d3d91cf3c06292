/*
 * Shows a chat conversation's patient header. It reads a target id and a serialized conversation
 * record from the launching intent, loads the patient's details to fill the name, sex icon, age
 * and advice-data button, then fetches a pending-audit count that shows or hides a reminder bar.
 * initView creates one PatientIllnessPop, which the event-bus observers, both detail requests and
 * the advice button all share through pop!!. The "show_pop" event either shows that popup as it is
 * or first reloads details for a given order id, and "refresh_conversation_data" reruns initData.
 */
package com.selnevel.www.ui.chat.rong

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.ui.prescription.activity.AdviseExamineActivity
import com.selnevel.www.utils.StatusBarUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.rong.PatientIllnessPop
import io.rong.imkit.IMCenter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_conversation.*
import com.selnevel.www.http.rx.subscribeOnMain
import java.text.SimpleDateFormat
import java.util.Date

class ConversationActivity : BaseActivity() {

    private val targetId by lazy { intent.getStringExtra("targetId") }
    /**
     * Throws if the intent has no extras or the "conversationInfo" extra is not a
     * CustomConversationList, because of the !! and the hard cast.
     */
    private val conversationInfo by lazy { intent.extras!!.getSerializable("conversationInfo") as CustomConversationList }

    /**
     * Stays null until initView runs, and every later use dereferences it with !!.
     */
    private var pop: PatientIllnessPop? = null

    override fun attachLayoutRes(): Int = R.layout.activity_conversation

    override fun initView() {
        setStatusBarIcon(this, true)
        StatusBarUtil.setPaddingSmart(this, findViewById<View>(R.id.view_head))
        pop = PatientIllnessPop(this, targetId, conversationInfo)
        // Passes the conversation record to whatever callback was last registered through the
        // companion; the safe call skips this when none is set.
        mSendActivityData?.sendData(this,conversationInfo)
        // A non-empty string payload reloads details for that order id before showing. An empty
        // string or a null payload shows the popup with its current data. Any other non-null type
        // does nothing.
        LiveEventBus.get().with("show_pop").observe(this) {
            if (it != null){
                if (it is String){
                    if (it.isNotEmpty()){
                        getPatientDetail(it)
                    }else{
                        pop!!.showPopupWindow(findViewById(R.id.activity_view))
                    }
                }
            }else{
                pop!!.showPopupWindow(findViewById(R.id.activity_view))
            }
        }
        //重新刷新页面数据
        LiveEventBus.get().with("refresh_conversation_data").observe(this) {
            initData()
        }
    }
    /**
     * Uses the given order id but still the conversation's own userId. The popup opens whenever
     * data comes back, but its content is only replaced when a description exists. Errors appear
     * as a toast.
     */
    private fun getPatientDetail(payOrderId: String) {
        ApiManager.getApiService()
            .getPatientDetail(payOrderId, conversationInfo?.userId ?: "")
            .subscribeOnMain(
            this,
            false,
            {
                if (it.data != null){
                    if (it.data?.description != null){
                        pop!!.setData(it.data)
                    }
                    pop!!.showPopupWindow(findViewById(R.id.activity_view))
                }
            },
            null,
            {
                CustomToast(this, it).show()
            })
    }

    override fun initData() {
        ApiManager.getApiService()
            .getPatientDetail(conversationInfo?.payOrderId ?: "", conversationInfo?.userId ?: "")
            .subscribeOnMain(
            this,
            true,
            {
                if (it.data != null) {
                    // Chains the audit-count request using the userId from this response, not the
                    // one from the intent extras.
                    getUserAuditPreCardCount(it.data?.userId.toString())
                    tv_patient_name.text = it.data?.userName
                    // A missing sex defaults to 1, which picks the male icon.
                    tv_patient_sex_age.setCompoundDrawables(
                        getSexIcon(it.data?.userSex ?: 1),
                        null,
                        null,
                        null
                    )
                    tv_patient_sex_age.text = it.data?.age ?: ""
                    if (it.data?.description != null){
                        pop!!.setData(it.data)
                    }
                    // Enabling, selected state and text colour all depend on whether a description
                    // exists, so a patient with no description gets a disabled, grey advice
                    // button.
                    btn_advise_data.isEnabled = it.data?.description != null
                    btn_advise_data.isSelected = it.data?.description != null
                    btn_advise_data.setTextColor(
                        ContextCompat.getColor(this,
                            if ((it.data?.description ?: null) == null) R.color.color_C8C8C8 else R.color.color_303030
                        )
                    )
                }
            }, null,
            {
                CustomToast(this, it).show()
            })

    }


    /**
     * Shows the reminder bar unless the count is exactly 0; for example, a count of 3 shows "3"
     * with the audit deadline. auditCloseDate is read as epoch milliseconds and formatted as MM/dd
     * HH:mm.
     */
    private fun getUserAuditPreCardCount(userId:String) {
        ApiManager.getApiService()
            .getUserAuditPreCardCount(userId)
            .subscribeOnMain(
            this,
            false,
            {
                if (it.data == null || it.data != 0){
                    layout_wait_examine.visibility = View.VISIBLE
                    tv_examine_num.text = it.data.toString()
                    tv_examine_time.text = "发送后患者方可购买，请于"+
                            SimpleDateFormat("MM/dd HH:mm").format(Date(it.auditCloseDate)) +
                            "前审核"
                }else{
                    layout_wait_examine.visibility = View.GONE
                }
            })
    }



    /**
     * Copies up to 20 messages from the GROUP conversation ryUserId, starting from message id -1,
     * into the targetId group as outgoing messages. A stored flag of 1L for that id skips the
     * copy.
     */
    private fun insertHistoryData(ryUserId: String) {
        if (GlobalParam.getHistoryData(ryUserId) == 1L){
            return
        }else{
            val list =
                RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP, ryUserId, -1, 20)
            list.forEach {
                IMCenter.getInstance().insertOutgoingMessage(
                    Conversation.ConversationType.GROUP,
                    targetId,
                    it.getSentStatus(),
                    it.content,
                    it.readTime,
                    object : RongIMClient.ResultCallback<Message>() {
                        // 插入成功之后回调
                        override fun onSuccess(message: Message?) {
                            // The flag is set after any single insert succeeds. Errors are
                            // ignored, so a run where every insert fails will copy again next
                            // time.
                            GlobalParam.setHistoryData(ryUserId)
                        }

                        override fun onError(errorCode: RongIMClient.ErrorCode) {
                        }
                    })
            }
        }
    }

    override fun initListener() {
        super.initListener()
        btn_history_advise.setOnClickListener {
            HistoricalCasesActivity.launch(
                this,
                conversationInfo?.userId ?: "",
                conversationInfo?.brandId ?: "",
                conversationInfo?.payOrderId ?: "",
                conversationInfo
            )
        }
        btn_advise_data.setOnClickListener {
            pop!!.showPopupWindow(findViewById(R.id.activity_view))
        }
        layout_wait_examine.setOnClickListener {
            AdviseExamineActivity.launch(this)
        }
        tv_patient_name.setOnClickListener {
            // Tapping the patient name acts as the back action.
            onBackPressed()
        }
    }

    /**
     * Sex 1 picks the male icon and any other value the female one. Bounds must be set because
     * setCompoundDrawables draws at the drawable's existing bounds.
     */
    private fun getSexIcon(sex: Int): Drawable {
        val man =
            ContextCompat.getDrawable(this, if (sex == 1) R.mipmap.ic_ask_diagnosis_man else R.mipmap.ic_ask_diagnosis_woman)!!
        man.setBounds(0, 0, man.minimumWidth, man.minimumHeight)
        return man
    }

    companion object {

        /**
         * Static, so it is shared by every ConversationActivity instance. It must be set before
         * launch for sendData in initView to be called.
         */
        private var mSendActivityData: SendActivityData? = null
        fun setSendActivityData(sendActivityData: SendActivityData?) {
            mSendActivityData = sendActivityData
        }
    }
}
