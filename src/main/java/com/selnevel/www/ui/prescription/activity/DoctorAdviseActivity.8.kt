package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.presenter.prescription.AdvisePresenter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.OrdMobilePreCardDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.rong.CustomizeAdviseMessage
import io.rong.imkit.IMCenter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class DoctorAdviseActivity : BaseUiActivity(), IView<Any> {

    private var brandId: String? = null
    private var userId: String? = null
    private var inquiryOrdId: String? = null
    private var preCardOrdId: String? = null
    private var mClientId: String? = null
    private var mPresenter: AdvisePresenter? = null
    private var info: AdviseInfo? = null
    var adviseData: DoctorAdviseDetail? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    private var mOrdMobilePreCard: OrdMobilePreCardDto? = null

    private var undateType = OrderStatus.UPDATE

    /**
     * 重置证书pin码,操作前可调用，必须传入官网用户注册/登录的uniqueId
     */
    private fun certResetPin(uniqueId: String) {
        BJCASDK.getInstance().certResetPin(
                this,
                mClientId,
                YWXListener {
                    val responseJSON = JSONObject(it)
                    // Status "0" counts as success and retries signing with the same uniqueId; any
                    // other status only shows the SDK's message, so the PIN reset ends there.
                    if (TextUtils.equals(responseJSON.getString("status"), "0")) {
                        signRequest(uniqueId)
                    } else {
                        CustomToast(this, responseJSON.getString("message")).show()
                    }
                })
    }

    /**
     * Posts refresh_repeat_number when createState is 5, then branches on diagnosisType: 1 just
     * closes, 4 posts the advice into the chat, and any other value, null included, reports the
     * state to the server.
     */
    private fun signNext() {
        if (mDiagnosisSubmitBean?.createState == 5) {
            LiveEventBus.get().with("refresh_repeat_number").postValue(null)
        }
        if (mDiagnosisSubmitBean?.diagnosisType == 1) {
            finish()
        } else if (mDiagnosisSubmitBean?.diagnosisType == 4) {
            sendAdvise()
        } else {
            // Null ids fall back to "" for leadId and "0" for brandId and userId, so the request
            // is always sent.
            mPresenter?.updateSureState(mDiagnosisSubmitBean?.leadId
                    ?: "", brandId ?: "0", userId ?: "0", undateType)
        }
    }

    /**
     * 发送医嘱消息
     */
    private fun sendAdvise() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val timeDate: String = sdf.format(Date())
        // A null sex falls back to "1"; the diagnoses go in as their diseaseName values joined by
        // DataUtlis.caseLisToString.
        val adviseMessage = CustomizeAdviseMessage.obtain(mDiagnosisSubmitBean?.userName
                ?: "", mDiagnosisSubmitBean?.userSex ?: "1", mDiagnosisSubmitBean?.age ?: "", DataUtlis.caseLisToString(mDiagnosisSubmitBean?.preDiagnosis2?.map { it.diseaseName }), timeDate, inquiryOrdId, mOrdMobilePreCard?.preCardOrdId)
        // The message is inserted into the GROUP conversation info?.targetId already marked SENT;
        // a null targetId is passed through as is.
        IMCenter.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, info?.targetId, Message.SentStatus.SENT, adviseMessage, object : RongIMClient.ResultCallback<Message>() {
            override fun onSuccess(message: Message) {
                NLog.i("RC_success: $message")
                LiveEventBus.get().with("refresh_advise_state").postValue(null)
                CustomToast(this@DoctorAdviseActivity, "发送成功").show()
                finish()

            }

            // Both callbacks close the screen; the error toast uses the activity context after
            // finish().
            override fun onError(errorCode: RongIMClient.ErrorCode) {
                NLog.e("RC_success: $errorCode")
                finish()
                CustomToast(this@DoctorAdviseActivity, errorCode.message).show()

            }

        })
    }

    override fun showDataError(str: String) {
        CustomToast(this@DoctorAdviseActivity, str).show()
    }

    /**
     * Back never closes the screen directly; only "确定" in the dialog finishes it.
     */
    override fun onBackPressed() {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("该医嘱还未发送给患者，是否确认退出？")
        builder.setCommit("确定", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                finish()
            }
        })
        builder.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder?.dismiss()
            }
        })
        builder.show()
    }

    override fun getToolbarRightTitle(): String {
        return "历史病历"
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.color_333333
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_doctor_advise
    }

    companion object {
        /**
         * The extra keys "info" and "adviseData" must match the keys used when reading them.
         */
        fun launch(context: Context, info: AdviseInfo, adviseData: DoctorAdviseDetail) {
            context.startActivity(Intent(context, DoctorAdviseActivity::class.java).putExtra("info", info).putExtra("adviseData", adviseData))
        }
    }

    object OrderStatus {
        const val UPDATE = 1
        const val DELETE = 2
    }
}
