package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.Constant.SubjectType
import com.selnevel.www.http.ApiManager
import com.selnevel.www.presenter.prescription.AdvisePresenter
import com.selnevel.www.ui.prescription.adapter.DoctorAdviseAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobilePreCardDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexFootDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdCheckAdviceResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdMobileDiagnosisDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdMobileInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdMobileProjectResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdWmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.PriceDetail
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.utils.PriceUtil
import com.selnevel.www.widget.BoldTextView
import unnamed.ss

class DoctorAdviseActivity : BaseUiActivity(), IView<Any> {

    private var undateType = 1
    private var processState = 2

    private var adviseData: DoctorAdviseDetail? = null

    var mOrdMobilePreCard: OrdMobilePreCardDto? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    var mClientId: String? = null
    var mPresenter: AdvisePresenter? = null
    private var mAdapter: DoctorAdviseAdapter? = null
    private var selectPos = 0

    private var inquiryOrdId: String? = null
    private var preCardOrdId: String? = null
    private var userId: String? = null
    private var targetId: String? = null
    private var prodSourceHosId: String? = null
    private var prodSourceHosName: String? = null
    private var prodSourceType: String? = null
    private var brandId: String? = null
    private var info: AdviseInfo? = null

    private val list = ArrayList<Any>()
    private val deleteOrdTcmFeeResDtoList = ArrayList<OrdMobileTcmDto>()
    private val deleteOrdWmFeeResDtoList = ArrayList<OrdMobileWmDto>()
    private val deleteOrdCheckFeeResDtoList = ArrayList<OrdCheckResDto>()
    private val deleteOrdInspectResDtoList = ArrayList<OrdInspectResDto>()
    private val deleteOrdProjectResDtoList = ArrayList<OrdProjectResDto>()

    override fun onViewAttach() {
        super.onViewAttach()
        // Created on attach and cleared on detach. A detach without a prior attach would throw at
        // the non-null assertion.
        mPresenter = AdvisePresenter()
        mPresenter!!.attachView(this, this)
    }

    override fun onViewDetach() {
        super.onViewDetach()
        mPresenter!!.detachView()
        mPresenter = null
    }

    private fun getSerializableData() {
        val t = intent.getSerializableExtra("adviseData")
        adviseData = if (t is DoctorAdviseDetail) t
        else null
        // A missing or wrong "info" extra throws here, while a missing "adviseData" only leaves it
        // null; launch always supplies both.
        val patientInfo = intent.getSerializableExtra("info") as AdviseInfo
        info = patientInfo
        brandId = patientInfo.brandId
        userId = patientInfo.userId
        targetId = patientInfo.targetId
        inquiryOrdId = patientInfo.inquiryOrdId
        preCardOrdId = patientInfo.preCardOrdId
        prodSourceHosId = patientInfo.prodSourceHosId
        prodSourceType = patientInfo.prodSourceType
        prodSourceHosName = patientInfo.prodSourceHosName
        mDiagnosisSubmitBean = adviseData?.ordMobileDiagnosisDto

        // Cleared first so a repeated call rebuilds the rows instead of appending duplicates.
        if (list.size > 0) {
            list.clear()
        }
        //填充的列表数据
        mDiagnosisSubmitBean?.let {
            // Rows go in a fixed order: diagnosis, western, TCM, check, project, inspect, then the
            // footer. Absent sections add no row.
            list.add(IndexOrdMobileDiagnosisDto(it))
        }
        if (adviseData?.ordWmResDto != null) list.add(IndexOrdWmPrescriptionResDto(adviseData?.ordWmResDto))
        if (adviseData?.ordTcmResDto != null) list.add(IndexOrdTcmPrescriptionResDto(adviseData?.ordTcmResDto))
        if (adviseData?.ordCheckResDto != null) list.add(IndexOrdCheckAdviceResDto(adviseData?.ordCheckResDto))
        if (adviseData?.ordProjectResDto != null) list.add(IndexOrdMobileProjectResDto(adviseData?.ordProjectResDto))
        if (adviseData?.ordInspectResDto != null) list.add(IndexOrdMobileInspectResDto(adviseData?.ordInspectResDto))
        // The footer is always added last, even when adviseData is null, so the list always has at
        // least one row. Its total is computed twice from the same data, and the express fee is
        // always ￥0.
        list.add(
                IndexFootDto(
                        PriceUtil.getAllTotalPrice(adviseData), arrayListOf(
                        PriceDetail("药费", "￥" + PriceUtil.getAllTotalPrice(adviseData)),
                        PriceDetail("快递费", "￥0")
                )
                )
        )
        setOrNotifyAdapter(list)
    }


    override fun initView() {
        // Must run first, because the title and buttons below read adviseData and
        // mDiagnosisSubmitBean.
        getSerializableData()

        //标题
        findViewById<BoldTextView>(R.id.base_title_tv)?.text = if (adviseData?.adviseType == SubjectType.TCM) "中草药处方"
        else if (adviseData?.adviseType == SubjectType.WM) "西/成药处方"
        else if (adviseData?.adviseType == SubjectType.CHECKOUT
                || adviseData?.adviseType == SubjectType.INSPECT
                || adviseData?.adviseType == SubjectType.TREATMENT) "处方"
        else "医嘱"
        val btnSubmit = findViewById<TextView>(R.id.btn_submit)
        btnSubmit.isSelected = true
        //右上角
        val rightTitle = findViewById<TextView>(R.id.btn_toolbar_right)
        // The right toolbar button is hidden only when createState is 4.
        rightTitle.visibility = if (mDiagnosisSubmitBean?.createState == 4) View.GONE else View.VISIBLE

        // "提交审核" is shown only when mSelf is not "1" and prescriptionAuth is "2". Every other
        // case, including a null bean, shows "确认开方".
        if (mDiagnosisSubmitBean?.mSelf != "1") {
            if (mDiagnosisSubmitBean?.prescriptionAuth == "2") {
                btnSubmit.text = "提交审核"
            } else {
                btnSubmit.text = "确认开方"
            }
        } else {
            btnSubmit.text = "确认开方"
        }
        val adviceUn = findViewById<TextView>(R.id.btn_advise_un)
        // Shown only for diagnosisType 4.
        adviceUn.visibility = if (mDiagnosisSubmitBean?.diagnosisType == 4) View.VISIBLE else View.GONE

    }

    override fun initData() {
        adviseData?.ordInspectResDto?.inspectList
                ?.takeIf { it.size > 0 }
                ?.forEachIndexed { index, it ->
                    if (it.prescriptionOrdId != null) {
                        // One request is made per inspect item with a non-null prescriptionOrdId.
                        // Responses may return in any order, but each one writes only to its own
                        // index, which is the item's position in inspectList.
                        ApiManager.apiService.selectOrdMobileFeeDetail(
                                hashMapOf<String, Any>("prescriptionOrdId" to it.prescriptionOrdId.orEmpty()))
                                .ss(
                                        this,
                                        onSuccess = { v ->
                                            if (v.code == 200) {
                                                // Only feeType "3" entries count. Each orderFee is
                                                // converted with toInt before summing.
                                                v.data.filter {
                                                    it.feeType == "3"
                                                }.sumBy {
                                                    it.orderFee.toInt()
                                                }.let {
                                                    // A negative sum is shown as 0. For example, fees of
                                                    // 5 and -8 give -3, which is stored as 0. A non-200
                                                    // code also stores 0, while a failed request leaves
                                                    // the fee unchanged.
                                                    if (it < 0) mAdapter?.setInspectFee(index, 0)
                                                    else mAdapter?.setInspectFee(index, it)
                                                }
                                            } else mAdapter?.setInspectFee(index, 0)
                                        },
                                        onError = {
                                        }
                                )
                    }
                }
    }

    companion object {
        fun launch(context: Context, info: AdviseInfo, adviseData: DoctorAdviseDetail) {
            context.startActivity(Intent(context, DoctorAdviseActivity::class.java).putExtra("info", info)
                    .putExtra("adviseData", adviseData))
        }
    }
}
