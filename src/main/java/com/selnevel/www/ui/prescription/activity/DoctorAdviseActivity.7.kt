package com.selnevel.www.ui.prescription.activity

import android.text.TextUtils
import cn.org.bjca.sdk.core.bean.ResultBean
import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.presenter.prescription.AdvisePresenter
import com.selnevel.www.ui.prescription.adapter.DoctorAdviseAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.AdviseSignBean
import com.selnevel.www.ui.prescription.bean.CertificateInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobilePreCardDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.utils.PriceUtil
import com.selnevel.www.utils.SharedPreferencesUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog

class DoctorAdviseActivity:BaseUiActivity(), IView<Any> {

	private val list = arrayListOf<Any>()

	var adviseData:DoctorAdviseDetail? = null
	private var undateType = 1 //提交状态
	private var inquiryOrdId:String? = null
	private var preCardOrdId:String? = null
	private var mOrdMobilePreCard: OrdMobilePreCardDto? = null
	private var processState = 2
	private var userId:String? = null
	private var brandId:String? = null
	private var info: AdviseInfo? = null
	private var mAdapter: DoctorAdviseAdapter? = null
	private var mPresenter: AdvisePresenter? = null

	/**
	 * 计算费用
	 */
	private fun refreshPrice(){
		// Only a trailing IndexFootDto is rebuilt; the total and the drug fee show the same
		// figure, and the shipping fee is always "￥0".
		if (list.isNotEmpty()){
			val mayBeFootDto = list[list.size-1]
			if (mayBeFootDto is OrdPreviewPageDto.IndexFootDto){
				list[list.size-1] = OrdPreviewPageDto.IndexFootDto(
					PriceUtil.getAllTotalPrice(adviseData).toString(),
					arrayListOf(OrdPreviewPageDto.PriceDetail("药费","￥"+PriceUtil.getAllTotalPrice(adviseData)),
						OrdPreviewPageDto.PriceDetail("快递费","￥0")))
			}
			// mAdapter must be set before the list has items, because !! throws if it is still
			// null.
			mAdapter!!.setList(list)
			mAdapter!!.setAdviseData(adviseData)
			mAdapter!!.notifyDataSetChanged()
		}
	}

	override fun showDataSuccess(data: Any) {
		if (data is OrdMobilePreCardDto){
			// With processState 1 the pre-card result is the last step, so this only refreshes the
			// conversation screens and closes without signing.
			if (processState == 1){
				LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
				LiveEventBus.get().with("refresh_conversation_data").postValue("refresh_conversation_data")
				CustomToast(this, "操作成功").show()
				finish()
				return
			}
			mOrdMobilePreCard = data
			inquiryOrdId = mOrdMobilePreCard?.inquiryOrdId
			// Copies the order id into the advice data so that later requests built from
			// adviseData refer to the same inquiry order.
			adviseData?.ordMobileDiagnosisDto?.inquiryOrdId = mOrdMobilePreCard?.inquiryOrdId ?: ""
			LiveEventBus.get().with("refresh_conversation_diagnosis").postValue("")
			// When mSelf is not "1" and prescriptionAuth is "2", only the confirmation state is
			// updated and no prescription signing is started here.
			if (mDiagnosisSubmitBean?.mSelf != "1"){//如果类型为转诊会诊，直接更新状态，不需要提交处方
				when(mDiagnosisSubmitBean?.prescriptionAuth){
					"2"->{//需要指定主医生建议，
						mPresenter?.updateSureState(mDiagnosisSubmitBean?.leadId ?: "",brandId ?: "0",userId ?: "0",undateType)
						return
					}
				}
			}
			// createState 4 goes straight to the success screen and skips the certificate and
			// signing steps.
			if (mDiagnosisSubmitBean?.createState == 4){
				FastOpenPrescribeSuccessActivity.launch(this, mOrdMobilePreCard?.preCardOrdId ?: "",inquiryOrdId ?: "",mDiagnosisSubmitBean?.diagnosisType ?: 0,mDiagnosisSubmitBean!!)
				finish()
				return
			}
			mPresenter?.authCertificate(GlobalParam.getUserInfo()?.id.toString())
		}
		else if (data is CertificateInfo){
			// Stored here because signRequest passes mClientId to the signing SDK.
			mClientId = data.clientId
			// Signing starts only when a local certificate exists and its openId matches the
			// server's; otherwise the user is asked to set up a signing password.
			if (BJCASDK.getInstance().existsCert(this)){
				val openId = BJCASDK.getInstance().getOpenId(this)
				if(data.openId == openId){
					sign(openId)
				}else{
					downDialog(data)
				}
			}else{
				downDialog(data)
			}

		}
		else if (data is AdviseSignBean){
			// 1 表示已选择不再提醒，直接签名
			val flag = SharedPreferencesUtil.get(this, "signDialog", 0)
			// A stored flag of 1 comes from "不再提醒" in signDialog and skips the prompt.
			if(flag == 1){
				signRequest(data.uniqueId?:"")
			}else{
				signDialog(data.uniqueId?:"")
			}
		}
		else if (data is String && data == "updateSureState"){
			LiveEventBus.get().with("update_status").postValue(null)
			if (mDiagnosisSubmitBean?.mSelf != "1"){//如果类型为转诊会诊，直接更新状态，不需要提交处方
				if (mDiagnosisSubmitBean?.prescriptionAuth == "2"){
					CustomToast(MyApplication.application,"已将治疗方案提交给${MyApplication.leadDoctorName}医生，若${MyApplication.leadDoctorName}医生未确认，则72小时自动失效").show()
					finish()
					return
				}
			}
			// With undateType 2 the advice is not sent after the state update.
			if (undateType != 2){
				sendAdvise()
			}
		}
	}

	//安全证书
	private fun downDialog(info: CertificateInfo) {
		val message = "根据互联网诊疗相关规定，医师确认开方前需进行处方签字，以便您正常行使处方权，请点击下方按钮设置签名密码。"
		val builder = MessageDialog.Builder(this)
		builder.setMessage(message)
		builder.setHintCancel(true)
		builder.setCommit("设置签名密码", DoctorAdviseActivityDownDialogListener(this, info))
		builder.show()
	}

	//签字提示
	private fun signDialog(uniqueId:String) {
		val message = "根据互联网诊疗相关规定，医师确认开方前需进行处方签字，请输入签名密码，确认签字（您可以在[个人中心-设置-处方免密设置]开启免密签字）。"
		val builder = MessageDialog.Builder(this)
		builder.setMessage(message)
		builder.setCommit("下次继续提醒", object : MessageDialog.OnClickListener {
			override fun onClick(dialog: MessageDialog.Builder?) {
				dialog!!.dismiss()
				signRequest(uniqueId)
			}
		})
		// Both buttons go on to sign; this one also saves the flag so the prompt is not shown
		// again.
		builder.setCancel("不再提醒", object : MessageDialog.OnClickListener {
			override fun onClick(dialog: MessageDialog.Builder?) {
				dialog!!.dismiss()
				SharedPreferencesUtil.put(this@DoctorAdviseActivity, "signDialog",1)
				signRequest(uniqueId)
			}
		})
		builder.show()
	}
	//电子签名证书异常，可能和其他证书绑定
	private fun certResetPinDialog(message: String, uniqueId:String) {
		val message = """
            用户证书可能与其他证书绑定，
            可通过重置密码找回证书。
            """.trimIndent()
		val builder = MessageDialog.Builder(this)
		builder.setMessage(message)
		builder.setCommit("重置密码", object : MessageDialog.OnClickListener {
			override fun onClick(dialog: MessageDialog.Builder?) {
				certResetPin(uniqueId)
				dialog!!.dismiss()
			}
		})
		builder.setCancel("取消",CertResetPinCancelListener())
		builder.show()
	}

	private var mClientId: String? = null
	//电子签名
	fun sign(openId: String) {
		// inquiryOrdId is set when an OrdMobilePreCardDto arrives, so that result must come before
		// signing.
		mPresenter?.signatureRecipe(inquiryOrdId!!,mOrdMobilePreCard?.preCardOrdId ?: "",openId)
	}

	private var mDiagnosisSubmitBean:DiagnosisSubmitBean? = null

	private fun signRequest(uniqueId: String){
		BJCASDK.getInstance().sign(this, mClientId,
			arrayListOf(uniqueId), object : YWXListener {
				override fun callback(s: String?) {
					val result = Gson().fromJson(s, ResultBean::class.java)
					// Status "0" means the signature succeeded; "002x039" offers a password reset,
					// and any other status shows the SDK message.
					if (result != null && TextUtils.equals(result.status, "0")) {
						signNext()
					} else {
						if (TextUtils.equals(result.status, "002x039")) {
							certResetPinDialog(result.message,uniqueId)
						} else {
							CustomToast(this@DoctorAdviseActivity, result.message).show()
						}
					}
				}
			})
	}
}
