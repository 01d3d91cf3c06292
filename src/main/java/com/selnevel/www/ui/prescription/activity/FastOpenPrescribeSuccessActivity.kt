/*
 * Shows the result screen after a quick prescription is submitted, reading two order ids, a form
 * type and the submitted diagnosis bean from the launching intent. Its buttons share a web link to
 * WeChat, start another quick prescription for the same patient, or open the advice detail. When
 * formType is 3, the prescribe and detail buttons are hidden. While the activity is alive, any
 * "finish_prescribe_success" event posted on LiveEventBus finishes it, which lets other screens
 * close it.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.util.NetURL
import com.selnevel.www.ui.chat.cases.MedicalAdviceDetailActivity
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.utils.StatusBarUtil
import com.selnevel.www.widget.WeChatUtils

class FastOpenPrescribeSuccessActivity : BaseActivity() {

    /**
     * These extras are read lazily on first use, after the intent is available; a missing string
     * extra gives null.
     */
    private val preCardOrdId by lazy { intent.getStringExtra("preCardOrdId") }
    private val inquiryOrdId by lazy { intent.getStringExtra("inquiryOrdId") }
    private val formType by lazy { intent.getIntExtra("formType", 0) }
    /**
     * The cast is non-null, so a launch without this extra throws when initView first reads it.
     */
    private val mDiagnosisSubmitBean by lazy { intent.getSerializableExtra("mDiagnosisSubmitBean") as DiagnosisSubmitBean }
    private var patientData: PatientData? = null

    companion object {
        fun launch(context: Context, preCardOrdId: String, inquiryOrdId: String, formType: Int, mDiagnosisSubmitBean: DiagnosisSubmitBean) {
            context.startActivity(Intent(context, FastOpenPrescribeSuccessActivity::class.java).putExtra("preCardOrdId", preCardOrdId).putExtra("inquiryOrdId", inquiryOrdId).putExtra("formType", formType).putExtra("mDiagnosisSubmitBean", mDiagnosisSubmitBean))
        }
    }


    override fun attachLayoutRes(): Int = R.layout.activity_fast_open_prescribe_success
    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, findViewById<Toolbar>(R.id.base_toolbar))
        // The activity is the lifecycle owner, so the observer is removed when the activity is
        // destroyed.
        LiveEventBus.get().with("finish_prescribe_success").observe(this, Observer {
            finish()
        })
        // patientData is copied from the bean's usrUserReqDto and may be null; in that case the
        // prescribe button does nothing.
        patientData = mDiagnosisSubmitBean.usrUserReqDto
        findViewById<TextView>(R.id.btn_detail).visibility = if (formType == 3) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.btn_prescribe).visibility = if (formType == 3) View.GONE else View.VISIBLE
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.toolbar_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.btn_send_wechat).setOnClickListener {
            val userInfo = GlobalParam.getUserInfo()
            // The link joins the web host with the bean's brandId and inquiryOrdId, the logged-in
            // doctor's id and the preCardOrdId extra. inquiryOrdId here comes from the bean, not
            // from the intent extra, and the share title includes the doctor's name.
            WeChatUtils.getInstance().shareToWx(5, "${NetURL.API_HOST_WEB}fast/fillInfo?brandId=${mDiagnosisSubmitBean.brandId}&doctorId=${userInfo?.id}&inquiryOrdId=${mDiagnosisSubmitBean.inquiryOrdId}&preCardOrdId=${preCardOrdId}", "医生${userInfo?.name}已为您开具医嘱，请您尽快确认", "医生所开治疗方案仅对您当前身体状况有效，请您尽快确认。", 0)
        }
        findViewById<TextView>(R.id.btn_prescribe).setOnClickListener {
            // Returning early when there is no patient data is what makes the following !! hold.
            patientData ?: return@setOnClickListener
            EditFastOpenPrescribeActivity.launch(this@FastOpenPrescribeSuccessActivity, patientData!!)
        }
        findViewById<TextView>(R.id.btn_detail).setOnClickListener {
            // Unlike the WeChat link, this passes both ids from the intent extras.
            MedicalAdviceDetailActivity.launch(this@FastOpenPrescribeSuccessActivity, preCardOrdId, inquiryOrdId)
        }

    }


}
