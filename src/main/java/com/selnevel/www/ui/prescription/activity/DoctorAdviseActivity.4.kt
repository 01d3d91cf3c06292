package com.selnevel.www.ui.prescription.activity

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.Constant
import com.selnevel.www.presenter.prescription.AdvisePresenter
import com.selnevel.www.ui.prescription.adapter.DoctorAdviseAdapter
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.ui.prescription.bean.OrdTcmPrescriptionResDto
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.CustomToast

class DoctorAdviseActivity : BaseUiActivity(), IView<Any> {

    var adviseData: DoctorAdviseDetail? = null
    private var mAdapter: DoctorAdviseAdapter? = null
    private val list = ArrayList<Any>()
    private var mPresenter: AdvisePresenter? = null

    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    /**
     * Sent only on the review path, and only under the key preCardOrdId.
     */
    private var preCardOrdId: String? = null //再来单卡id
    private var brandId: String? = null
    private var userId: String? = null
    private var inquiryOrdId: String? = null
    private val deleteOrdTcmFeeResDtoList: ArrayList<OrdMobileTcmDto> = arrayListOf()
    private val deleteOrdCheckFeeResDtoList: ArrayList<OrdCheckResDto> = arrayListOf()
    private val deleteOrdInspectResDtoList: ArrayList<OrdInspectResDto> = arrayListOf()
    private val deleteOrdProjectResDtoList: ArrayList<OrdProjectResDto> = arrayListOf()
    private var prodSourceType: String? = null
    private var prodSourceHosId: String? = null
    /**
     * Default review state. It is sent only when diagnosisType is 4.
     */
    private var processState: Int = 2//审方状态

    /**
     * 提交诊断
     */
    private fun submit() {
        // Assumes mAdapter is set and its list is not empty. When the last row is the footer, it
        // carries the agreement checkbox, and submission stops until that box is ticked.
        val adapter = mAdapter!!.list

        if (adapter[adapter.size - 1] is OrdPreviewPageDto.IndexFootDto) {
            val info = adapter[adapter.size - 1] as OrdPreviewPageDto.IndexFootDto
            if (!info.isSelect) {
                CustomToast(this, "请先勾选协议信息！").show()
                return
            }
        }
        // An empty diagnosis marks the add-diagnosis entry as selected and scrolls to the top,
        // where that entry is shown.
        if (mDiagnosisSubmitBean?.preDiagnosis2.isNullOrEmpty()) {
            mDiagnosisSubmitBean?.txtAddDiagnosisBean?.isSelected = true
            CustomToast(this, "诊断不能为空！").show()
            findViewById<RecyclerView>(R.id.recyclerView_drug).scrollToPosition(0)
            return
        }
        val ordMobilePrescriptionDtoList = arrayListOf<OrdMobilePrescription>()
        //中药信息
        if (adviseData?.ordTcmResDto != null) {
            // Checks run before any TCM prescription is added to the request. A failure shows a
            // toast and leaves submit with nothing sent.
            adviseData?.ordTcmResDto?.let { ordTcmResDto ->
                if (ordTcmResDto.ordTcmFeeResDtoList.isNullOrEmpty()) {
                    CustomToast(this, "中药处方不能为空！").show()
                    return
                }
                if (checkAdviseNull(ordTcmResDto)) return
                ordTcmResDto.ordTcmFeeResDtoList.forEach {
                    val tcmList = it.tcmList
                    if (tcmList != null) {
                        // Deleted herb rows are appended to the live list in place, so the request
                        // carries kept and deleted rows together. If tcmList is null, nothing is
                        // appended and the detail list is sent as null.
                        tcmList.addAll(it.deleteTcmList ?: arrayListOf())
                    }
                    it.ordMobilePrescription.prescriptionOrdId = it.prescriptionOrdId
                    it.ordMobilePrescription.ordMobileTcmFeeDetailDtoList = it.tcmList
                    it.prodSourceHosId = prodSourceHosId
                    // Empty decoction and service fees are sent as "0" rather than null or blank.
                    if (it.ordMobilePrescription.decoctionFee.isNullOrEmpty()) it.ordMobilePrescription.decoctionFee =
                        "0"
                    if (it.ordMobilePrescription.serviceFee.isNullOrEmpty()) it.ordMobilePrescription.serviceFee =
                        "0"
                    // prodSourceType overrides the prescription's own value only when it is set.
                    // Otherwise the existing value stays.
                    if (prodSourceType != null) it.ordMobilePrescription.prodSourceType =
                        prodSourceType!!
                    ordMobilePrescriptionDtoList.add(it.ordMobilePrescription)
                }
                // Prescriptions removed as a whole are still sent along with the live ones. Unlike
                // those, they get no prodSourceType here and keep whatever prescriptionOrdId they
                // already hold.
                deleteOrdTcmFeeResDtoList.forEach {
                    val tcmList = it.tcmList
                    if (tcmList != null) {
                        tcmList.addAll(it.deleteTcmList ?: arrayListOf())
                    }
                    it.ordMobilePrescription.ordMobileTcmFeeDetailDtoList = it.tcmList
                    it.prodSourceHosId = prodSourceHosId
                    if (it.ordMobilePrescription.decoctionFee.isNullOrEmpty()) it.ordMobilePrescription.decoctionFee =
                        "0"
                    if (it.ordMobilePrescription.serviceFee.isNullOrEmpty()) it.ordMobilePrescription.serviceFee =
                        "0"
                    ordMobilePrescriptionDtoList.add(it.ordMobilePrescription)
                }
            }
        }
        //西药
        if (adviseData?.ordWmResDto != null) {
            this.adviseData?.ordWmResDto?.ordWmFeeResDtoList?.forEach {
                // This return is inside an inline forEach, so it leaves submit itself.
                // Prescriptions gathered so far are dropped and nothing is sent.
                if (it.wmList.isNullOrEmpty()) {
                    CustomToast(this, "西/成药不能为空！").show()
                    return
                }
                // Western medicine, project, check and inspect entries each get a fresh request
                // object. TCM entries instead reuse the ordMobilePrescription held by each fee
                // item.
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                if (prodSourceType != null) ordMobilePrescription.prodSourceType = prodSourceType!!
                it.wmList?.addAll(it.deleteWmList ?: arrayListOf())
                ordMobilePrescription.ordMobileWmFeeDetailDtoList = it.wmList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)

            }
        }
        //项目诊疗
        if (this.adviseData?.adviseType != Constant.SubjectType.TCM && this.adviseData?.adviseType != Constant.SubjectType.WM) {
            // Only when adviseType is neither TCM nor WM, at least one of project, check or
            // inspect must have items. An empty or null list counts as missing.
            if (this.adviseData?.ordProjectResDto?.ordProjectFeeResDtoList.isNullOrEmpty() &&
                this.adviseData?.ordCheckResDto?.ordCheckFeeResDtoList.isNullOrEmpty() &&
                this.adviseData?.ordInspectResDto?.inspectList.isNullOrEmpty()
            ) {
                CustomToast(this, "诊疗不能为空！").show()
                return
            }
        }
        if (adviseData?.ordProjectResDto != null) {
            this.adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                if (prodSourceType != null) ordMobilePrescription.prodSourceType = prodSourceType!!
                // Same in-place merge as for herbs. Deleted project rows join the live list before
                // it is attached.
                it.projectList?.addAll(it.deleteProjectList ?: arrayListOf())
                ordMobilePrescription.ordMobileProjectFeeDetailDtoList = it.projectList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
            deleteOrdProjectResDtoList.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                it.projectList?.addAll(it.deleteProjectList ?: arrayListOf())
                ordMobilePrescription.ordMobileProjectFeeDetailDtoList = it.projectList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
        }

        if (adviseData?.ordCheckResDto != null) {
            this.adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                if (prodSourceType != null) ordMobilePrescription.prodSourceType = prodSourceType!!
                it.checkList?.addAll(it.deleteCheckList ?: arrayListOf())
                ordMobilePrescription.ordMobileAdviceFeeDetailDtoList = it.checkList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
            deleteOrdCheckFeeResDtoList.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                it.checkList?.addAll(it.deleteCheckList ?: arrayListOf())
                ordMobilePrescription.ordMobileAdviceFeeDetailDtoList = it.checkList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
        }

        if (adviseData?.ordInspectResDto != null) {
            this.adviseData?.ordInspectResDto?.inspectList?.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                if (prodSourceType != null) ordMobilePrescription.prodSourceType = prodSourceType!!
                it.inspectList?.addAll(it.deleteInspectList ?: arrayListOf())
                ordMobilePrescription.ordMobileInspectFeeDetailDtoList = it.inspectList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
            deleteOrdInspectResDtoList.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                it.inspectList?.addAll(it.deleteInspectList ?: arrayListOf())
                ordMobilePrescription.ordMobileInspectFeeDetailDtoList = it.inspectList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
        }
        // Validation above does not cover these ids. Each one marked !! below must be set before
        // submit runs, or it throws.
        val map = HashMap<String, Any?>()
        map["inquiryOrdId"] = inquiryOrdId!!
        map["leadId"] = mDiagnosisSubmitBean?.leadId!!
        map["brandId"] = brandId!!
        map["userId"] = userId!!
        // Only a createState of exactly 4 is passed through. For example, 4 is sent as 4, while 2,
        // null or a missing bean are all sent as 0.
        map["createState"] =
            if (mDiagnosisSubmitBean == null || mDiagnosisSubmitBean?.createState != 4) 0 else mDiagnosisSubmitBean?.createState!!
        map["ordMobileDiagnosisDto"] = mDiagnosisSubmitBean!!
        map["prescriptionType"] = this.adviseData?.adviseType!!
        // Example: mSelf "0" with prescriptionAuth "2" gives 1. Either mSelf "1" or any other
        // prescriptionAuth gives 0. A null mSelf counts as not "1".
        val needAuth =
            if (mDiagnosisSubmitBean?.mSelf != "1" && mDiagnosisSubmitBean?.prescriptionAuth == "2") 1 else 0
        map["needAuth"] = needAuth
        map["ordMobilePrescriptionDtoList"] = ordMobilePrescriptionDtoList
        // Logged before the review keys are added, so processState, preCardOrdId and changFlag
        // never appear in this output.
        NLog.e("==========" + Gson().toJson(map))

        //诊断类型为 4 时走审方
        if (mDiagnosisSubmitBean?.diagnosisType == 4) {
            map["processState"] = processState
            map["preCardOrdId"] = preCardOrdId ?: ""
            map["changFlag"] = 1
            mPresenter?.examine(map)
        } else {
            mPresenter?.submit(map)
        }

    }

    /**
     * 功能描述：判空 中药处方不能为空！
     */
    private fun checkAdviseNull(info: OrdTcmPrescriptionResDto): Boolean {
        for (item in info.ordTcmFeeResDtoList) {
            if (item.tcmList.isNullOrEmpty()) {
                CustomToast(this, "中草药不能为空！").show()
                return true
            }
            if (item.ordMobilePrescription.amount.isNullOrEmpty()) {
                CustomToast(this, "帖数不能为空！").show()
                // Marks the empty amount field with the null-line background. Nothing here sets it
                // back once filled.
                item.ordMobilePrescription.edtAmount?.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
                return true
            }
            if (item.ordMobilePrescription.dayNum.isNullOrEmpty()) {
                CustomToast(this, "天数不能为空！").show()
                item.ordMobilePrescription.edtDays?.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
                return true
            }
        }
        return false
    }

}
