/*
 * Shows one prescription card fetched by order id. It shows the card's audit state, patient,
 * diagnosis, doctor and pharmacist stamps and Western-drug list, and lets the doctor either void
 * the card or start a new prescription from it. launch puts the ids into extras, and initView
 * shows the loading state and calls loadData, which stores the response in info and binds every
 * view. The bottom button's label is the switch between the two actions. loadData writes "作废处方"
 * (void) or "再次开方" (prescribe again), and initListener compares against the same text. Voiding
 * goes through a confirm dialog to cancelPreCard and then reloads; prescribing again checks rights
 * in getPrescriptionAuth, builds a DoctorAdviseDetail from info, opens DoctorAdviseActivity and
 * finishes.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.PrescriptionAuthEnum
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_prescription_detail.*

import com.selnevel.www.http.rx.subscribeOnMain

class PrescriptionDetailActivity : BaseUiActivity() {

    /**
     * The extra keys must match the ones written in launch. Either id may be absent, and is then
     * left out of the request.
     */
    private val inquiryOrdId: String? by lazy { intent.getStringExtra("inquiryOrdId") }
    private val preCardOrdId: String? by lazy { intent.getStringExtra("preCardOrdId") }
    /**
     * Stays null until the first successful load; each later successful load replaces it, and both
     * click paths read it.
     */
    private var info: DoctorAdviseDetailBean? = null

    override fun getToolbarTitle() = "处方详情"

    override fun getToolbarTitleColor() = R.color.color_323232

    override fun getToolbarBgColor() = R.color.white

    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back

    override fun attachChildLayoutRes() = R.layout.activity_prescription_detail

    override fun initView() {
        btn_submit.isSelected = true
        // Loading stays visible until loadData ends in showContent, or in showError with a retry
        // that calls loadData again.
        progressLayout.showLoading()
        loadData()
    }

    private fun loadData() {
        // Only the ids that are present are sent; with neither id the request carries an empty
        // map.
        val params = hashMapOf<String, Any>()
        inquiryOrdId?.let { params["inquiryOrdId"] = it }
        preCardOrdId?.let { params["preCardOrdId"] = it }
        ApiManager.apiService.preCardPage(params).subscribeOnMain(this, false, {
            info = it.data
            // The action bar shows only when isCloseInquiryOrd is exactly the string "1"; any
            // other value, including null, hides it.
            layout_button.visibility = if (info?.isCloseInquiryOrd == "1") View.VISIBLE else View.GONE
            // An ordState of "6" overrides auditState: the button offers prescribing again and the
            // banner reads voided on a color_FF6933 background.
            if (info?.ordMobilePreCard?.ordState == "6") {
                btn_submit.text = "再次开方"
                layout_prescription_state.text = "处方已作废"
                layout_prescription_state.setBackgroundColor(ContextCompat.getColor(this, R.color.color_FF6933))
            } else {
                // Voiding is offered for every auditState except 2, including null. For example,
                // auditState 0 gives "作废处方" and the banner "药师审核中" on color_38C4C7.
                btn_submit.text = if (info?.auditState != 2) "作废处方" else "再次开方"
                layout_prescription_state.text = when (info?.auditState) {
                    0 -> "药师审核中"
                    1 -> "药师审核通过"
                    // On rejection the reason goes on a second line, and it is left blank when
                    // downReason is null.
                    2 -> "药师审核未通过 \n原因：${info?.downReason ?: ""}"
                    else -> ""
                }
                // Any auditState other than 0 or 1, including null, gets color_FF6933, even though
                // its text is then empty.
                layout_prescription_state.setBackgroundColor(
                    when (info?.auditState) {
                        0 -> ContextCompat.getColor(this, R.color.color_38C4C7)
                        1 -> ContextCompat.getColor(this, R.color.color_29CC96)
                        else -> ContextCompat.getColor(this, R.color.color_FF6933)
                    }
                )
            }
            img_prescription_type.setImageResource(
                if ((info?.usrUserReqDto?.year ?: "0").toInt() < 14) {
                    R.mipmap.ic_prescription_child
                } else {
                    R.mipmap.ic_prescription_putong
                }
            )
            tv_prescription_no.text = "处方编号：${info?.ordMobilePreCard?.preCardOrdId}"
            tv_prescription_time.text =
                SimpleDateFormat("yyyy-MM-dd").format(Date(info?.ordMobilePreCard?.doneDate ?: 0))
            // Any userSex other than "1", including null, is shown as 女.
            tv_patient_content.text = "${
            info?.usrUserReqDto?.userName ?: ""
            } ${if (info?.usrUserReqDto?.userSex == "1") "男" else "女"} ${
            CommonUtil.getAge(
                info?.usrUserReqDto?.year,
                info?.usrUserReqDto?.month,
                info?.usrUserReqDto?.day
            )
            }"
            // The names come from preDiagnosis2, and the list passed on is null whenever any link
            // in the chain is null.
            tv_patient_diagnosis.text =
                DataUtlis.caseLisToString(
                    info?.ordMobileDiagnosisDto?.preDiagnosis2?.map { diagnosis ->
                        diagnosis.diseaseName
                    }
                )
            // The stamps arrive as Base64 image data. A null stamp leaves the ImageView as it was.
            if (info?.doctorStamp != null) {
                img_doctor.setImageBitmap(base64ToBitmap(info?.doctorStamp))
            }
            if (info?.pharmacistStamp != null) {
                img_examine.setImageBitmap(base64ToBitmap(info?.pharmacistStamp))
            }
            // Flattens every fee group's wmList into one list, so rows run across groups. Groups
            // of 2 and 3 drugs give 5 rows.
            val prodList = mutableListOf<OrdMobileWmFeeDetailDto>()
            for (i in info?.ordWmResDto?.ordWmFeeResDtoList ?: arrayListOf()) {
                for (j in i.wmList!!) {
                    prodList.add(j)
                }
            }
            // A new adapter is built on each load, so the reload after voiding rebinds from that
            // load's prodList.
            recycler_rp.adapter = object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    return ViewHolder(LayoutInflater.from(this@PrescriptionDetailActivity).inflate(R.layout.item_prescrpition_prod, parent, false))
                }

                override fun getItemCount(): Int {
                    return prodList.size
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val item = prodList[position]
                    // The divider is hidden but keeps its space on the last row. With 5 items,
                    // only position 4 is INVISIBLE.
                    holder.itemView.findViewById<View>(R.id.view_line).visibility =
                        if (position + 1 == prodList.size) View.INVISIBLE else View.VISIBLE
                    holder.itemView.findViewById<BoldTextView>(R.id.tv_west_drug_number).text =
                        "${item.amount}${ProdUnitDataUtil.getWestProdUnit(item.unit)}"
                    holder.itemView.findViewById<BoldTextView>(R.id.tv_west_drug_name).text =
                        "${item.genericName}${if (item.prodName.isNullOrEmpty()) "" else " (${item.prodName})"}"
                    // Use type, units and frequency are codes, each mapped to display text through
                    // ProdUnitDataUtil.
                    holder.itemView.findViewById<TextView>(R.id.tv_west_usage).text =
                        ("用法: ${ProdUnitDataUtil.getWestUseType(item.usageType)}, 1次${item.singleDose}" +
                                "${ProdUnitDataUtil.getWestProdUnit(item.doseUnit)}, ${ProdUnitDataUtil.getFrequency(item.frequency)}, 共 ${item.dayNum} 天")
                    // The remark row is hidden when remark is null or empty; its text is still
                    // set.
                    holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).visibility =
                        if (item.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).text =
                        "备注：${item.remark ?: ""}"
                }
            }
            progressLayout.showContent()
        }, onError = {
            progressLayout.showError(it) { loadData() }
        })
    }

    override fun initListener() {
        btn_submit.setOnClickListener {
            // The branch depends on the exact label set in loadData. Before any load, the layout's
            // own label leads to the second branch, which does nothing while info is null.
            if (btn_submit.text.toString() == "作废处方") {
                initDeleteDialog()
            } else {
                if (info != null) {
                    getPrescriptionAuth()
                }
            }
        }
    }

    /**
     * Asks the server for the current user's prescribing rights, using the card's brand and lead
     * ids. An empty result, or one lacking the Western-medicine type, shows the no-permission
     * dialog instead of navigating.
     */
    private fun getPrescriptionAuth() {
        ApiManager.apiService.getPrescriptionAuth(
            (info?.ordMobileDiagnosisDto?.brandId ?: ""),
            (GlobalParam.userInfo?.id.toString()),
            (info?.ordMobileDiagnosisDto?.leadId ?: "")
        ).subscribeOnMain(this, onSuccess = {
            if (it.data?.prescriptionAuth.isNullOrEmpty()) {
                initNoPrescriptionDialog()
            } else {
                // The string is split on commas as is, so an entry matches only if it equals
                // PrescriptionAuthEnum.WM.type exactly.
                val prescription = it.data?.prescriptionAuth?.split(",")
                if (prescription?.contains(PrescriptionAuthEnum.WM.type) == true) {
                    // diagnosisDto is the same object held in info, so these assignments change
                    // the loaded data itself. mSelf is "1" only when the lead id equals the
                    // current user's id.
                    val diagnosisDto = info?.ordMobileDiagnosisDto
                    diagnosisDto?.age = info?.usrUserReqDto?.age ?: ""
                    diagnosisDto?.doctorId = (GlobalParam.userInfo?.id.toString())
                    diagnosisDto?.mSelf = if (diagnosisDto?.leadId == GlobalParam.userInfo?.id.toString()) "1" else "0"
                    // Rights come from MyApplication, not from the response just checked.
                    diagnosisDto?.prescriptionAuth = MyApplication.prescriptionAuth

                    val ordWmResDto = info?.ordWmResDto
                    val doctorAdviceDetail = DoctorAdviseDetail()
                    doctorAdviceDetail.adviseType = Constant.SubjectType.WM
                    doctorAdviceDetail.ordMobileDiagnosisDto = diagnosisDto
                    doctorAdviceDetail.ordWmResDto = ordWmResDto

                    // Clears the old order ids on every group and drug, again on info's own
                    // objects, so the copy handed on has no ties to the existing order.
                    ordWmResDto?.ordWmFeeResDtoList?.forEach { wm ->
                        wm.prescriptionOrdId = null
                        wm.wmList?.forEach { prod ->
                            prod.feeDetailOrdId = null
                            prod.prescriptionOrdId = null
                        }
                    }

                    // The source hospital is taken from the first fee group only.
                    val prodSourceHosId = ordWmResDto?.ordWmFeeResDtoList?.get(0)?.prodSourceHosId

                    // Every drug is marked ADD, so the advice screen receives all of them as new
                    // entries.
                    doctorAdviceDetail.ordWmResDto.ordWmFeeResDtoList.forEach { wm ->
                        wm.wmList!!.forEach { prod ->
                            prod.operType = Constant.Type.ADD
                        }
                    }

                    DoctorAdviseActivity.launch(
                        context = this,
                        info = AdviseInfo(
                            brandId = info?.usrUserReqDto?.brandId ?: "",
                            userId = info?.usrUserReqDto?.userId ?: "",
                            targetId = info?.usrUserReqDto?.targetId ?: "",
                            inquiryOrdId = inquiryOrdId,
                            prodSourceHosId = prodSourceHosId
                        ),
                        adviseData = doctorAdviceDetail
                    )
                    // The detail screen closes once the advice screen starts; its info has already
                    // been changed above.
                    finish()
                } else {
                    initNoPrescriptionDialog()
                }
            }
        }, onError = {
            CustomToast(this, it).show()
        })
    }

    private fun initNoPrescriptionDialog() {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("抱歉，您没有该处方权限\n如有问题，请联系客服。")
        builder.setHintCancel(true)
        builder.setCommit("知道了", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
            }
        })
        builder.show()
    }

    /**
     * Confirming dismisses the dialog and calls cancelPreCard; cancelling only dismisses it.
     */
    private fun initDeleteDialog() {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("作废处方")
        builder.setCommit("作废", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                cancelPreCard()
            }
        })
        builder.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
            }
        })
        builder.show()
    }

    private fun cancelPreCard() {
        // Uses the launch extra first, then the loaded card's id, then an empty string. On
        // success, loadData runs again, so the banner and button show the new state.
        ApiManager.apiService.cancelPreCard(preCardOrdId ?: info?.ordMobilePreCard?.preCardOrdId ?: "").subscribeOnMain(this, onSuccess = {
            loadData()
        }, onError = {
            CustomToast(this, it).show()
        })
    }

    /**
     * A plain holder; onBindViewHolder looks up each child view with findViewById on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun base64ToBitmap(base64Data: String?): Bitmap? {
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        /**
         * BitmapFactory returns null when the bytes are not a decodable image, and setImageBitmap
         * then shows nothing.
         */
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    companion object {
        /**
         * Both ids default to null. A null extra makes getStringExtra return null, so the lazy
         * fields treat that id as absent.
         */
        fun launch(context: Context, inquiryOrdId: String? = null, preCardOrdId: String? = null) {
            context.startActivity(
                Intent(
                    context,
                    PrescriptionDetailActivity::class.java
                ).apply {
                    putExtra("inquiryOrdId", inquiryOrdId)
                    putExtra("preCardOrdId", preCardOrdId)
                }
            )
        }
    }

}
