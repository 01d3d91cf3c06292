/*
 * Shows a doctor's draft advice or prescription, edits it through separate editor screens, then
 * submits, signs and announces it. The draft arrives as a DoctorAdviseDetail extra and is
 * flattened into `list`, a row list of section wrappers that always ends in a price footer;
 * DoctorAdviseAdapter renders it and calls back here for edit, delete, add, save-as-template and
 * recent-prescription actions. Editor results come back through onActivityResult, which mutates
 * adviseData in place using selectPos and then has refreshPrice rebuild the footer. submit
 * validates the draft, turns every section into OrdMobilePrescription objects and hands a map to
 * AdvisePresenter. showDataSuccess then steps through the follow-up chain: state update or
 * certificate lookup, electronic signing through BJCASDK, and finally an advice message inserted
 * into the group conversation. adviseData, list, selectPos and the delete queues are shared by all
 * these steps, so their order matters.
 */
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
import com.selnevel.www.http.rx.subscribeOnMain
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.selnevel.www.extension.Constant.TemplateType
import com.selnevel.www.ui.prescription.bean.TemplateSubmitBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.CustomToast
import java.io.Serializable
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.SetTemplateNameDialog
import androidx.core.content.ContextCompat
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.ui.prescription.bean.OrdTcmPrescriptionResDto
import com.selnevel.www.utils.NLog
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.ui.prescription.DiagnosisEditActivity
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.ui.prescription.bean.OrdCheckAdviceResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileProjectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTemplateProdDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.ui.prescription.bean.OrdWmPrescriptionResDto
import android.text.TextUtils
import cn.org.bjca.sdk.core.bean.ResultBean
import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.app.MyApplication
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.prescription.bean.AdviseSignBean
import com.selnevel.www.ui.prescription.bean.CertificateInfo
import com.selnevel.www.utils.SharedPreferencesUtil
import com.selnevel.www.widget.rong.CustomizeAdviseMessage
import io.rong.imkit.IMCenter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class DoctorAdviseActivity : BaseUiActivity(), IView<Any> {

    /**
     * Passed as the last argument of every updateSureState call. showDataSuccess sends the advice
     * message after that update only when this value is not 2; nothing in this class reassigns it
     * from 1.
     */
    private var undateType = 1
    /**
     * Set by the two bottom buttons just before submit: 1 for btn_advise_un, 2 for btn_submit. It
     * goes into the request only on the diagnosisType 4 path. When the pre-card result arrives
     * while it is 1, the screen closes without signing.
     */
    private var processState = 2

    /**
     * The editable draft. Editor results, delete confirmations and template picks all mutate its
     * sections in place, and price calculation and submit read it. The adapter receives the same
     * reference, and refreshPrice hands it over again.
     */
    var adviseData: DoctorAdviseDetail? = null

    /**
     * Filled from the pre-card result in showDataSuccess. Its preCardOrdId is later used for
     * signing, for the fast-open success screen and inside the advice message.
     */
    var mOrdMobilePreCard: OrdMobilePreCardDto? = null
    /**
     * The diagnosis object inside adviseData, shared by reference. Its mSelf, prescriptionAuth,
     * createState and diagnosisType fields choose the button text, the request flags and the
     * branch taken after each server response.
     */
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    /**
     * Client id from CertificateInfo. It stays null until that result arrives and is passed to
     * both the SDK sign call and certResetPin.
     */
    var mClientId: String? = null
    var mPresenter: AdvisePresenter? = null
    private var mAdapter: DoctorAdviseAdapter? = null
    /**
     * Adapter position of the last item opened for editing or for a recent-prescription pick.
     * onActivityResult uses it as the index into the matching section's item list when it replaces
     * or updates an entry, so it must be set before the editor is launched.
     */
    private var selectPos = 0

    private var inquiryOrdId: String? = null
    private var preCardOrdId: String? = null
    private var userId: String? = null
    private var targetId: String? = null
    private var prodSourceHosId: String? = null
    private var prodSourceHosName: String? = null
    private var prodSourceType: String? = null
    private var brandId: String? = null
    /**
     * Patient and order context handed to every editor screen. An editor result that carries an
     * "info" extra replaces it, and the template picker writes the chosen source hospital back
     * into it.
     */
    private var info: AdviseInfo? = null

    /**
     * Rows for the adapter in display order: an optional diagnosis wrapper, then the WM, TCM,
     * check, project and inspect wrappers present, and always an IndexFootDto last. New sections
     * are inserted at size - 1, and refreshPrice and submit both read the last element as the
     * footer.
     */
    private val list = ArrayList<Any>()
    /**
     * Queues of items removed through the delete dialog that still held saved rows. submit appends
     * them after the live items so the request carries their rows marked DELETE; items that only
     * had new rows are never queued.
     */
    private val deleteOrdTcmFeeResDtoList = ArrayList<OrdMobileTcmDto>()
    private val deleteOrdWmFeeResDtoList = ArrayList<OrdMobileWmDto>()
    private val deleteOrdCheckFeeResDtoList = ArrayList<OrdCheckResDto>()
    private val deleteOrdInspectResDtoList = ArrayList<OrdInspectResDto>()
    private val deleteOrdProjectResDtoList = ArrayList<OrdProjectResDto>()

    /**
     * Creates the presenter and attaches this activity as its view, so submit and signing calls go
     * through it and its results arrive in showDataSuccess or showDataError.
     */
    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter = AdvisePresenter()
        mPresenter!!.attachView(this, this)
    }

    /**
     * Detaches and drops the presenter; later calls written as mPresenter?. then do nothing.
     */
    override fun onViewDetach() {
        super.onViewDetach()
        mPresenter!!.detachView()
        mPresenter = null
    }

    /**
     * Reads both launch extras. adviseData becomes null when the "adviseData" extra is not a
     * DoctorAdviseDetail, but "info" is cast without a check, so the screen needs the two extras
     * that launch always supplies. The patient ids are copied into fields because later requests
     * and editor launches read those fields and not info.
     */
    private fun getSerializableData() {
        val t = intent.getSerializableExtra("adviseData")
        adviseData = if (t is DoctorAdviseDetail) t
        else null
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

        // Clearing first keeps a repeated call from duplicating rows.
        if (list.size > 0) {
            list.clear()
        }
        //填充的列表数据
        mDiagnosisSubmitBean?.let {
            // The diagnosis row, when present, is position 0; the diagnosis and patient-edit
            // results refresh only item 0 on that basis.
            list.add(IndexOrdMobileDiagnosisDto(it))
        }
        // Each section is added only when adviseData holds it, in the fixed order WM, TCM, check,
        // project, inspect. A draft with only a TCM section gives [diagnosis, TCM, footer].
        if (adviseData?.ordWmResDto != null) list.add(IndexOrdWmPrescriptionResDto(adviseData?.ordWmResDto))
        if (adviseData?.ordTcmResDto != null) list.add(IndexOrdTcmPrescriptionResDto(adviseData?.ordTcmResDto))
        if (adviseData?.ordCheckResDto != null) list.add(IndexOrdCheckAdviceResDto(adviseData?.ordCheckResDto))
        if (adviseData?.ordProjectResDto != null) list.add(IndexOrdMobileProjectResDto(adviseData?.ordProjectResDto))
        if (adviseData?.ordInspectResDto != null) list.add(IndexOrdMobileInspectResDto(adviseData?.ordInspectResDto))
        // The footer is always the last row. Its total and the drug fee line both come from
        // PriceUtil.getAllTotalPrice over the whole draft, and the delivery fee line is fixed at
        // ￥0.
        list.add(
                IndexFootDto(
                        PriceUtil.getAllTotalPrice(adviseData), arrayListOf(
                        PriceDetail("药费", "￥" + PriceUtil.getAllTotalPrice(adviseData)),
                        PriceDetail("快递费", "￥0")
                )
                )
        )
        // On this first call the adapter does not exist yet, so setOrNotifyAdapter creates it and
        // attaches it to the RecyclerView.
        setOrNotifyAdapter(list)
    }


    /**
     * getSerializableData must run first because the title and button states below read adviseData
     * and mDiagnosisSubmitBean. The title depends on adviseType: TCM and WM each get their own
     * title, CHECKOUT, INSPECT and TREATMENT share the prescription title, and anything else,
     * including a null adviseData, gets the general advice title.
     */
    override fun initView() {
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
        // The history-records entry in the toolbar is hidden only when createState is 4.
        rightTitle.visibility = if (mDiagnosisSubmitBean?.createState == 4) View.GONE else View.VISIBLE

        // Shows the submit-for-review label only when mSelf is not "1" and prescriptionAuth is
        // "2"; every other case shows the confirm label. submit computes needAuth with the same
        // test, so mSelf null with auth "2" shows the review label and sends needAuth 1.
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
        // The second button that sets processState 1 is shown only for diagnosisType 4, the only
        // case where submit sends processState.
        adviceUn.visibility = if (mDiagnosisSubmitBean?.diagnosisType == 4) View.VISIBLE else View.GONE

    }

    /**
     * Starts one fee-detail request for each inspect entry that already has a prescriptionOrdId.
     * Entries without an id, an empty list, or a missing inspect section start no request. Each
     * success goes to an InitDataLambda that receives the entry and its index, and errors go to
     * InitDataEmptyLambda. The requests run independently, with no ordering between them.
     */
    override fun initData() {
        adviseData?.ordInspectResDto?.inspectList
                ?.takeIf { it.size > 0 }
                ?.forEachIndexed { index, it ->
                    if (it.prescriptionOrdId != null) {
                        ApiManager.apiService.selectOrdMobileFeeDetail(
                                hashMapOf<String, Any>("prescriptionOrdId" to it.prescriptionOrdId.orEmpty()))
                                .subscribeOnMain(this, onSuccess = InitDataLambda(it, index, this), onError = InitDataEmptyLambda)
                    }
                }
    }

    companion object {
        /**
         * Puts the patient context under "info" and the draft under "adviseData", the keys
         * getSerializableData reads.
         */
        fun launch(context: Context, info: AdviseInfo, adviseData: DoctorAdviseDetail) {
            context.startActivity(Intent(context, DoctorAdviseActivity::class.java).putExtra("info", info)
                    .putExtra("adviseData", adviseData))
        }
    }


    /**
     * Builds the adapter once and wires its callbacks: edit an item, delete an item, add a section
     * item, save an item as a template, pick a recent prescription, and calculate the price. Later
     * calls keep the adapter and only swap in the list and redraw everything.
     */
    private fun setOrNotifyAdapter(data: ArrayList<Any>) {
        if (mAdapter == null) {
            mAdapter = DoctorAdviseAdapter(
                this,
                data,
                adviseData,
                { position, any ->
                    selectPos = position
                    // Opens the editor matching the item's type in EDIT mode with the current
                    // item. Each editor reports back under its own REQUEST_CODE. Rows of any other
                    // type are ignored.
                    when (any) {
                        is OrdMobileWmDto -> WesternMedicineActivity.launch(
                            this,
                            WesternMedicineActivity.EDIT,
                            info!!,
                            any
                        )
                        is OrdMobileTcmDto -> CHHerbalMedicineActivity.launch(
                            this,
                            CHHerbalMedicineActivity.EDIT,
                            info!!,
                            any
                        )
                        is OrdCheckResDto -> CheckoutActivity.launch(
                            this,
                            CheckoutActivity.EDIT,
                            info!!,
                            any
                        )
                        is OrdInspectResDto -> InspectActivity.launch(
                            this,
                            InspectActivity.EDIT,
                            info!!,
                            any
                        )
                        is OrdProjectResDto -> TreatmentActivity.launch(
                            this,
                            TreatmentActivity.EDIT,
                            info!!,
                            any
                        )
                        else -> {
                        }
                    }
                },
                { any -> initDeleteDialog(any) },
                { projectSource ->
                    //                确认添加项目
                    when (projectSource) {
                        // Add requests open an editor in ADD mode with an empty DTO. The WM
                        // subject type has no branch here, so an add request for it does nothing.
                        SubjectType.TCM -> CHHerbalMedicineActivity.launch(
                            this,
                            CHHerbalMedicineActivity.ADD,
                            info!!,
                            OrdMobileTcmDto()
                        )
                        SubjectType.CHECKOUT -> CheckoutActivity.launch(
                            this,
                            CheckoutActivity.ADD,
                            info!!,
                            OrdCheckResDto()
                        )
                        SubjectType.INSPECT -> InspectActivity.launch(
                            this,
                            InspectActivity.ADD,
                            info!!,
                            OrdInspectResDto()
                        )
                        SubjectType.TREATMENT -> TreatmentActivity.launch(
                            this,
                            TreatmentActivity.ADD,
                            info!!,
                            OrdProjectResDto()
                        )
                        else -> {
                        }
                    }
                },
                { any ->
//                提交到模板
                    val prodList = mutableListOf<TemplateSubmitBean>()
                    // Save as template: an item with no rows only shows a toast. Otherwise the
                    // case name is built from the generic names through
                    // DataUtlis.caseLisToString2, and one TemplateSubmitBean per row is serialised
                    // to JSON for the naming dialog.
                    when (any) {
                        is OrdMobileTcmDto -> {
                            // For TCM, usage, frequency, day count and amount come from the item's
                            // single shared prescription, so every herb row carries the same four
                            // values. Missing text fields become empty strings and a missing
                            // prodSourceType becomes "1".
                            if (any.tcmList.isNullOrEmpty()) {
                                CustomToast(this, "请添加中草药").show()
                            } else {
                                //组装案例名
                                val caseName = DataUtlis.caseLisToString2(
                                    any.tcmList!!.map { herb ->
                                        herb.genericName ?: ""
                                    }
                                )

                                //填充项目数据
                                any.tcmList!!.forEach { herb ->
                                    prodList.add(
                                        TemplateSubmitBean(
                                            herb.prodId,
                                            herb.singleDose ?: "",
                                            herb.doseUnit ?: "",
                                            any.ordMobilePrescription.usageType ?: "",
                                            any.ordMobilePrescription.frequency ?: "",
                                            any.ordMobilePrescription.dayNum ?: "",
                                            any.ordMobilePrescription.amount ?: "",
                                            herb.unit ?: "",
                                            herb.remark ?: "",
                                            prodSourceType ?: "1"
                                        )
                                    )
                                }
                                // The TCM template also carries the prescription remark, and its
                                // source type defaults to "1".
                                showTemplateDialog(
                                    mDiagnosisSubmitBean?.leadId ?: "",
                                    TemplateType.TCM.toString(),
                                    caseName ?: "",
                                    prodSourceHosId ?: "",
                                    prodSourceType ?: "1",
                                    Gson().toJson(prodList),
                                    any.ordMobilePrescription.remark ?: ""
                                )
                            }
                        }
                        is OrdMobileWmDto -> {
                            // For WM, each row keeps its own usage, frequency, day count and
                            // amount; only remark and prodSourceType get defaults.
                            if (any.wmList.isNullOrEmpty()) {
                                CustomToast(this, "请添加西/成药").show()
                            } else {
                                //组装案例名
                                val caseName = DataUtlis.caseLisToString2(
                                    any.wmList!!.map { herb ->
                                        herb.genericName ?: ""
                                    }
                                )

                                //填充项目数据
                                any.wmList!!.forEach { herb ->
                                    prodList.add(
                                        TemplateSubmitBean(
                                            herb.prodId,
                                            herb.singleDose,
                                            herb.doseUnit,
                                            herb.usageType,
                                            herb.frequency,
                                            herb.dayNum,
                                            herb.amount,
                                            herb.unit,
                                            herb.remark ?: "",
                                            prodSourceType ?: "1"
                                        )
                                    )
                                }
                                // The WM template sends an empty remark, and its source type
                                // defaults to an empty string rather than "1".
                                showTemplateDialog(
                                    mDiagnosisSubmitBean?.leadId ?: "",
                                    TemplateType.WM.toString(),
                                    caseName ?: "",
                                    prodSourceHosId ?: "",
                                    prodSourceType ?: "",
                                    Gson().toJson(prodList),
                                    ""
                                )
                            }

                        }
                    }
                },
                { position, subjectType ->
                    //最近处方
                    when (subjectType) {
                        // Recent WM prescriptions open TemplateActivity with type 2 and TCM ones
                        // with type 3. When createState is 4 the userId is sent empty. The
                        // position is stored so the picked prescription replaces or extends the
                        // entry at that index.
                        SubjectType.WM -> {
                            selectPos = position
                            TemplateActivity.launch(
                                this,
                                2,
                                if (mDiagnosisSubmitBean?.createState == 4) "" else userId ?: "",
                                mDiagnosisSubmitBean?.leadId ?: "",
                                prodSourceHosId ?: "",
                                prodSourceHosName ?: "",
                                prodSourceType ?: "",
                                brandId ?: ""
                            )
                        }
                        // Same launch as the WM branch except for type 3; other subject types
                        // start nothing.
                        SubjectType.TCM -> {
                            selectPos = position
                            TemplateActivity.launch(
                                this,
                                3,
                                if (mDiagnosisSubmitBean?.createState == 4) "" else userId ?: "",
                                mDiagnosisSubmitBean?.leadId ?: "",
                                prodSourceHosId ?: "",
                                prodSourceHosName ?: "",
                                prodSourceType ?: "",
                                brandId ?: ""
                            )
                        }
                    }
                },
                { layout_price, tv_total_price, rv ->
                    //计算价格
                    PriceUtil.calcPrice(this, adviseData, layout_price!!, tv_total_price!!, rv!!)
                })
            // The layout manager is set before the adapter is attached to the same RecyclerView.
            findViewById<RecyclerView>(R.id.recyclerView_drug).layoutManager = LinearLayoutManager(this)
            // setShowAddDt is true only when adviseType is CHECKOUT, INSPECT or TREATMENT.
            mAdapter?.setShowAddDt(adviseData?.adviseType == SubjectType.CHECKOUT || adviseData?.adviseType == SubjectType.INSPECT || adviseData?.adviseType == SubjectType.TREATMENT)
            findViewById<RecyclerView>(R.id.recyclerView_drug).adapter = mAdapter
        } else {
            // The list is the same object the adapter already holds; reassigning it and doing a
            // full refresh shows any in-place changes.
            mAdapter!!.list = list
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Asks for a template name. On commit it closes the soft keyboard through the dialog's edit
     * field if the keyboard is showing, saves, then dismisses. Cancel closes the keyboard the same
     * way and only dismisses.
     */
    private fun showTemplateDialog(leadId: String?, templateType: String?, templateDesc: String?, prodSourceHosId: String?, prodSourceType: String?, jsonProds: String?, remark: String?){
        SetTemplateNameDialog.Builder(this)
                .setCommit{it, dialog ->
                    if (KeyBoardUtil.isSoftInputShow(this)){
                        KeyBoardUtil.closeKeyBord(dialog?.editTemplate ?: throw NullPointerException(),this)
                    }
                    saveTemplate(leadId, templateType, it ?: "", templateDesc, prodSourceHosId, prodSourceType, jsonProds, remark)
                    dialog!!.dismiss()
                }.setCancel{
                    if (KeyBoardUtil.isSoftInputShow(this)) {
                        KeyBoardUtil.closeKeyBord(it?.editTemplate ?: throw NullPointerException(), this)
                    }
                    it!!.dismiss()
                }.show()
    }

    /**
     * Null arguments are sent as empty strings, and the typed name is sent as given. Success shows
     * a toast; an error shows the error text in a toast. Nothing in the draft changes either way.
     */
    private fun saveTemplate(leadId: String?, templateType: String?, templateName: String, templateDesc: String?, prodSourceHosId: String?, prodSourceType: String?, jsonProds: String?, remark: String?){
        ApiManager.getApiService().createPrescriptionTemplate(leadId.orEmpty(), templateType.orEmpty(), templateName, templateDesc.orEmpty(), prodSourceHosId.orEmpty(), prodSourceType.orEmpty(), jsonProds.orEmpty(), remark.orEmpty()).subscribeOnMain(this, false, {
            CustomToast(this, "保存成功").show()
        }, onError = {
            CustomToast(this, it).show()
        })
    }

    /**
     * 初始化删除弹窗
     */
    private fun initDeleteDialog(info:Any?){
        // On confirm, rows already saved (operType EDIT) are flagged DELETE and moved into the
        // item's own delete list, and new rows are simply dropped. The live rows are cleared, the
        // item is queued for submit only if something was flagged, and it is removed from
        // adviseData. Example: a TCM item with two saved herbs and one new herb ends with two rows
        // in deleteTcmList and is queued; one with only new herbs is dropped without a trace. Item
        // types other than the four handled ones match no branch.
        val builder = MessageDialog.Builder(this)
        builder.setMessage("确认删除？")
        builder.setCommit("删除") { dialogBuilder ->
            when{
                info is OrdMobileTcmDto->{
                    info.tcmList?.forEach {
                        if (it.operType == Constant.Type.EDIT){
                            it.operType = Constant.Type.DELETE
                            info.deleteTcmList.add(it)
                        }
                    }
                    info.tcmList?.clear()
                    if (info.deleteTcmList.isNotEmpty()){
                        deleteOrdTcmFeeResDtoList.add(info)
                    }
                    //从数据源中移除
                    adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.remove(info)
                }
                info is OrdCheckResDto->{
                    info.checkList?.forEach {
                        if (it.operType == Constant.Type.EDIT){
                            it.operType = Constant.Type.DELETE
                            info.deleteCheckList.add(it)
                        }
                    }
                    info.checkList?.clear()
                    if (info.deleteCheckList.isNotEmpty()){
                        deleteOrdCheckFeeResDtoList.add(info)
                    }
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.remove(info)
                }
                info is OrdInspectResDto->{
                    info.inspectList?.forEach {
                        if (it.operType == Constant.Type.EDIT){
                            it.operType = Constant.Type.DELETE
                            info.deleteInspectList?.add(it)
                        }
                    }
                    info.inspectList?.clear()
                    if (info.deleteInspectList.isNotEmpty()){
                        deleteOrdInspectResDtoList.add(info)
                    }
                    adviseData?.ordInspectResDto?.inspectList?.remove(info)
                }
                info is OrdProjectResDto->{
                    info.projectList?.forEach {
                        if (it.operType == Constant.Type.EDIT){
                            it.operType = Constant.Type.DELETE
                            info.deleteProjectList?.add(it)
                        }
                    }
                    info.projectList?.clear()
                    if (info.deleteProjectList.isNotEmpty()){
                        deleteOrdProjectResDtoList.add(info)
                    }
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.remove(info)
                }
            }
            // The price is recomputed after the removal, and the full adapter refresh makes the
            // removed item disappear from its section.
            refreshPrice()
            dialogBuilder!!.dismiss()
        }
        builder.setCancel("取消") { it?.dismiss() }
        builder.show()
    }

    override fun initListener() {
        // Opens the history records with the current user, brand and inquiry ids; null ids are
        // sent as empty strings.
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener { HistoricalCasesActivity.launch(this, userId ?: "", brandId ?: "", inquiryOrdId ?: "") }

        findViewById<TextView>(R.id.btn_advise_un).setOnClickListener {
            // processState is set before submit because the examine request and the later pre-card
            // result both read it.
            processState = 1
            submit()
        }

        // The main button always submits with processState 2, the normal path that continues to
        // signing.
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            processState = 2
            submit()
        }
    }

    /**
     * 提交诊断
     */
    private fun submit() {
        // The adapter's list is this activity's `list`. Its last row is normally the footer, whose
        // isSelect flag records the agreement checkbox; an unchecked box stops submit before
        // anything else is checked.
        val adapter = mAdapter!!.list!!

        if (adapter[adapter.size - 1] is OrdPreviewPageDto.IndexFootDto) {
            val info = adapter[adapter.size - 1] as OrdPreviewPageDto.IndexFootDto
            if (!info.isSelect) {
                CustomToast(this, "请先勾选协议信息！").show()
                return
            }
        }
        // At least one diagnosis is required. A null diagnosis bean also stops here, because the
        // null-safe chain yields null and isNullOrEmpty is true. The add-diagnosis view is marked
        // selected and the list scrolls to position 0, where the diagnosis row sits.
        if (mDiagnosisSubmitBean?.preDiagnosis2.isNullOrEmpty()) {
            mDiagnosisSubmitBean?.txtAddDiagnosisBean?.isSelected = true
            CustomToast(this, "诊断不能为空！").show()
            findViewById<RecyclerView>(R.id.recyclerView_drug).scrollToPosition(0)
            return
        }
        // Collects one request prescription per item, in this order: TCM live, TCM deleted, WM,
        // project live and deleted, check live and deleted, inspect live and deleted. Any
        // validation return below leaves submit without sending anything.
        val ordMobilePrescriptionDtoList = arrayListOf<OrdMobilePrescription>()
        //中药信息
        if (adviseData?.ordTcmResDto != null) {
            adviseData?.ordTcmResDto?.let { ordTcmResDto ->
                if (ordTcmResDto.ordTcmFeeResDtoList.isNullOrEmpty()) {
                    CustomToast(this, "中药处方不能为空！").show()
                    return
                }
                // checkAdviseNull shows its own toast and highlights the empty field before
                // returning true.
                if (checkAdviseNull(ordTcmResDto)) return
                ordTcmResDto.ordTcmFeeResDtoList.forEach {
                    val tcmList = it.tcmList?.let { herbs -> ArrayList(herbs) }
                    if (tcmList != null) {
                        // Deleted herb rows are appended to a copy of the live list, so the request
                        // carries kept and deleted rows together. If tcmList is null, nothing is
                        // appended and the detail list is sent as null.
                        tcmList.addAll(it.deleteTcmList ?: arrayListOf())
                    }
                    // Unlike the other sections, TCM reuses each item's own ordMobilePrescription
                    // object and edits it in place, so the id, the fee defaults and the source
                    // type stay on the draft even when a later check aborts the submit. Empty
                    // decoction and service fees are sent as "0".
                    it.ordMobilePrescription.prescriptionOrdId = it.prescriptionOrdId
                    it.ordMobilePrescription.ordMobileTcmFeeDetailDtoList = tcmList
                    it.prodSourceHosId = prodSourceHosId
                    if (it.ordMobilePrescription.decoctionFee.isNullOrEmpty()) it.ordMobilePrescription.decoctionFee =
                        "0"
                    if (it.ordMobilePrescription.serviceFee.isNullOrEmpty()) it.ordMobilePrescription.serviceFee =
                        "0"
                    // The source type is overwritten only when one is known; otherwise the value
                    // already on the prescription is kept.
                    if (prodSourceType != null) it.ordMobilePrescription.prodSourceType =
                        prodSourceType!!
                    ordMobilePrescriptionDtoList.add(it.ordMobilePrescription)
                }
                // Deleted TCM items had their live rows cleared by the delete dialog, so their
                // detail list here holds only the rows flagged DELETE.
                deleteOrdTcmFeeResDtoList.forEach {
                    val tcmList = it.tcmList?.let { herbs -> ArrayList(herbs) }
                    if (tcmList != null) {
                        tcmList.addAll(it.deleteTcmList ?: arrayListOf())
                    }
                    it.ordMobilePrescription.ordMobileTcmFeeDetailDtoList = tcmList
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
            // The return in this inline forEach leaves submit entirely, so the first WM item
            // without rows cancels the whole request, not just that item. Each WM item gets a
            // fresh OrdMobilePrescription with the activity's ids.
            this.adviseData?.ordWmResDto?.ordWmFeeResDtoList?.forEach {
                if (it.wmList.isNullOrEmpty()) {
                    CustomToast(this, "西/成药不能为空！").show()
                    return
                }
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                if (prodSourceType != null) ordMobilePrescription.prodSourceType = prodSourceType!!
                // The live rows are copied and the deleted rows appended, as for TCM. A null
                // wmList leaves the detail list null instead of sending only the deletions.
                val wmList = it.wmList?.let { rows -> ArrayList(rows) }
                wmList?.addAll(it.deleteWmList ?: arrayListOf())
                ordMobilePrescription.ordMobileWmFeeDetailDtoList = wmList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)

            }
        }
        //项目诊疗
        if (this.adviseData?.adviseType != Constant.SubjectType.TCM && this.adviseData?.adviseType != Constant.SubjectType.WM) {
            if (this.adviseData?.ordProjectResDto?.ordProjectFeeResDtoList.isNullOrEmpty() &&
                this.adviseData?.ordCheckResDto?.ordCheckFeeResDtoList.isNullOrEmpty() &&
                this.adviseData?.ordInspectResDto?.inspectList.isNullOrEmpty()
            ) {
                CustomToast(this, "诊疗不能为空！").show()
                return
            }
        }
        // Project items are sent first as live entries and then from the delete queue. The queued
        // entries carry the ids but no prodSourceType.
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
                // Same merge as for herbs. Deleted project rows join a copy of the live list, and
                // the copy is attached.
                val projectList = it.projectList?.let { rows -> ArrayList(rows) }
                projectList?.addAll(it.deleteProjectList ?: arrayListOf())
                ordMobilePrescription.ordMobileProjectFeeDetailDtoList = projectList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
            // Items here were removed from the draft, so their detail list holds only the rows the
            // delete dialog flagged.
            deleteOrdProjectResDtoList.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                val projectList = it.projectList?.let { rows -> ArrayList(rows) }
                projectList?.addAll(it.deleteProjectList ?: arrayListOf())
                ordMobilePrescription.ordMobileProjectFeeDetailDtoList = projectList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
        }

        // Check items follow the same live-then-deleted pattern. Their rows go into
        // ordMobileAdviceFeeDetailDtoList.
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
                val checkList = it.checkList?.let { rows -> ArrayList(rows) }
                checkList?.addAll(it.deleteCheckList ?: arrayListOf())
                ordMobilePrescription.ordMobileAdviceFeeDetailDtoList = checkList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
            // Queued check items carry only the rows flagged DELETE, and no source type is set on
            // them.
            deleteOrdCheckFeeResDtoList.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                val checkList = it.checkList?.let { rows -> ArrayList(rows) }
                checkList?.addAll(it.deleteCheckList ?: arrayListOf())
                ordMobilePrescription.ordMobileAdviceFeeDetailDtoList = checkList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
        }

        // Inspect items follow the same pattern. Their rows go into
        // ordMobileInspectFeeDetailDtoList.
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
                val inspectList = it.inspectList?.let { rows -> ArrayList(rows) }
                inspectList?.addAll(it.deleteInspectList ?: arrayListOf())
                ordMobilePrescription.ordMobileInspectFeeDetailDtoList = inspectList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
            // Queued inspect items carry only the rows flagged DELETE, and no source type is set
            // on them.
            deleteOrdInspectResDtoList.forEach {
                val ordMobilePrescription = OrdMobilePrescription()
                ordMobilePrescription.brandId = brandId
                ordMobilePrescription.userId = userId
                ordMobilePrescription.inquiryOrdId = inquiryOrdId
                ordMobilePrescription.prodSourceHosId = prodSourceHosId
                ordMobilePrescription.leadId = mDiagnosisSubmitBean?.leadId
                if (it.prescriptionOrdId != null) ordMobilePrescription.prescriptionOrdId =
                    it.prescriptionOrdId
                val inspectList = it.inspectList?.let { rows -> ArrayList(rows) }
                inspectList?.addAll(it.deleteInspectList ?: arrayListOf())
                ordMobilePrescription.ordMobileInspectFeeDetailDtoList = inspectList
                ordMobilePrescriptionDtoList.add(ordMobilePrescription)
            }
        }
        // inquiryOrdId, leadId, brandId, userId, the diagnosis bean and adviseType are all
        // required here through !!, so any of them being null throws instead of sending.
        val map = HashMap<String, Any>()
        map["inquiryOrdId"] = inquiryOrdId!!
        map["leadId"] = mDiagnosisSubmitBean?.leadId!!
        map["brandId"] = brandId!!
        map["userId"] = userId!!
        // createState is sent as 4 only when the bean's createState is 4, and 0 otherwise. For
        // example, a createState of 5 is sent as 0.
        map["createState"] =
            if (mDiagnosisSubmitBean == null || mDiagnosisSubmitBean?.createState != 4) 0 else mDiagnosisSubmitBean?.createState!!
        map["ordMobileDiagnosisDto"] = mDiagnosisSubmitBean!!
        map["prescriptionType"] = this.adviseData?.adviseType!!
        // needAuth is 1 exactly when the button shows the submit-for-review label, that is mSelf
        // not "1" and prescriptionAuth "2".
        val needAuth =
            if (mDiagnosisSubmitBean?.mSelf != "1" && mDiagnosisSubmitBean?.prescriptionAuth == "2") 1 else 0
        map["needAuth"] = needAuth
        map["ordMobilePrescriptionDtoList"] = ordMobilePrescriptionDtoList
        // Logs the whole request as JSON at error level, including the patient diagnosis.
        NLog.e("==========" + Gson().toJson(map))

        //诊断类型为 4 时走审方
        if (mDiagnosisSubmitBean?.diagnosisType == 4) {
            // The diagnosisType 4 path adds processState, preCardOrdId (empty when null) and
            // changFlag 1, then calls examine. Every other diagnosis type calls submit with the
            // base map.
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
        // Checks each TCM item in list order and stops at the first problem: no herbs, then an
        // empty amount, then an empty day count. For a missing amount or day count the bound edit
        // field, if any, gets the empty-field background. It returns true when submit must stop;
        // an empty item list returns false.
        for (item in info.ordTcmFeeResDtoList) {
            if (item.tcmList.isNullOrEmpty()) {
                CustomToast(this, "中草药不能为空！").show()
                return true
            }
            if (item.ordMobilePrescription.amount.isNullOrEmpty()) {
                CustomToast(this, "帖数不能为空！").show()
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

    /**
     * A null data intent is ignored completely, so no price refresh happens either. Before
     * branching on the request code, any result can replace info and the source hospital through
     * an "info" extra and can replace prodSourceType through a "prodSourceType" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // An "info" extra of another type sets info to null through the safe cast, and the two
        // hospital fields follow it.
        if (data.getSerializableExtra("info") != null) {
            info = data.getSerializableExtra("info") as? AdviseInfo
            prodSourceHosId = info?.prodSourceHosId
            prodSourceHosName = info?.prodSourceHosName
        }
        if (data.getStringExtra("prodSourceType") != null) {
            prodSourceType = data.getStringExtra("prodSourceType")
        }

        // TCM editor: "fromType" defaults to EDIT when missing. EDIT replaces the item at
        // selectPos and ADD appends the returned item; a missing "tcmDto" makes the !! throw.
        if (requestCode == CHHerbalMedicineActivity.REQUEST_CODE) {
            val dto = data.getSerializableExtra("tcmDto") as? OrdMobileTcmDto
            val fromType = data.getIntExtra("fromType", CHHerbalMedicineActivity.EDIT)
            if (fromType == CHHerbalMedicineActivity.EDIT) {
                adviseData?.ordTcmResDto?.ordTcmFeeResDtoList!![selectPos] = dto!!
            } else if (fromType == CHHerbalMedicineActivity.ADD) {
                adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.add(dto!!)
            }
            refreshPrice()
        } else if (requestCode == WesternMedicineActivity.REQUEST_CODE) {
            val dto = data.getSerializableExtra("wmInfo") as? OrdMobileWmDto
            // The WM editor has no add mode here; its result always replaces the item at
            // selectPos.
            adviseData?.ordWmResDto?.ordWmFeeResDtoList!![selectPos] = dto!!
            refreshPrice()
        } else if (requestCode == CheckoutActivity.REQUEST_CODE) {
            val dto = data.getSerializableExtra("checkDto") as? OrdCheckResDto
            // Check editor: when the section already has items, EDIT copies the returned rows and
            // deletion rows onto the item at selectPos, and ADD appends them to the last existing
            // item. Otherwise a new section is built around the returned item.
            if (adviseData?.ordCheckResDto != null &&
                    !(adviseData?.ordCheckResDto?.ordCheckFeeResDtoList ?: ArrayList()).isEmpty()) {
                val fromType = data.getIntExtra("fromType", CheckoutActivity.EDIT)
                if (fromType == CheckoutActivity.EDIT) {
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.get(selectPos)?.checkList = dto?.checkList ?: ArrayList()
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.get(selectPos)?.deleteCheckList = dto?.deleteCheckList ?: ArrayList()
                } else if (fromType == CheckoutActivity.ADD) {
                    // ADD merges into the last item rather than creating a second one. With items
                    // [A, B], the returned rows are added to B's checkList and deleteCheckList.
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.let { it[it.size - 1]?.checkList?.addAll(dto?.checkList ?: ArrayList()) }
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.let { it[it.size - 1]?.deleteCheckList?.addAll(dto?.deleteCheckList ?: ArrayList()) }
                }
            } else {
                // When the section was missing or empty, adviseType becomes CHECKOUT, which submit
                // later sends as prescriptionType and uses for its empty-section check.
                adviseData?.adviseType = Constant.SubjectType.CHECKOUT
                adviseData?.ordCheckResDto = OrdCheckAdviceResDto(arrayListOf(dto!!))
                // The new wrapper goes just before the footer. [diagnosis, footer] becomes
                // [diagnosis, check, footer].
                list.add(list.size - 1, OrdPreviewPageDto.IndexOrdCheckAdviceResDto(adviseData?.ordCheckResDto))
                // The scroll is delayed 100 ms so the adapter has the inserted row first; size - 1
                // is the footer position.
                RxTimerUtil.postDelay(100) { findViewById<RecyclerView>(R.id.recyclerView_drug).scrollToPosition(mAdapter?.list!!.size - 1) }
            }
            refreshPrice()
        } else if (requestCode == InspectActivity.REQUEST_CODE) {
            // Inspect editor: same rules as the check branch, applied to inspectList and
            // deleteInspectList.
            val dto = data.getSerializableExtra("insInfo") as? OrdInspectResDto
            if (adviseData?.ordInspectResDto != null &&
                    !(adviseData?.ordInspectResDto?.inspectList ?: ArrayList()).isEmpty()) {
                val fromType = data.getIntExtra("fromType", InspectActivity.EDIT)
                if (fromType == InspectActivity.EDIT) {
                    adviseData?.ordInspectResDto?.inspectList?.get(selectPos)?.inspectList = dto?.inspectList ?: ArrayList()
                    adviseData?.ordInspectResDto?.inspectList?.get(selectPos)?.deleteInspectList = dto?.deleteInspectList ?: ArrayList()
                } else if (fromType == InspectActivity.ADD) {
                    adviseData?.ordInspectResDto?.inspectList?.let { it[it.size - 1]?.inspectList?.addAll(dto?.inspectList ?: ArrayList()) }
                    adviseData?.ordInspectResDto?.inspectList?.let { it[it.size - 1]?.deleteInspectList?.addAll(dto?.deleteInspectList ?: ArrayList()) }
                }
            } else {
                // A new inspect section sets adviseType to INSPECT and is inserted before the
                // footer.
                adviseData?.adviseType = Constant.SubjectType.INSPECT
                adviseData?.ordInspectResDto = OrdMobileInspectResDto(arrayListOf(dto!!))
                list.add(list.size - 1, OrdPreviewPageDto.IndexOrdMobileInspectResDto(adviseData?.ordInspectResDto))
                RxTimerUtil.postDelay(100) { findViewById<RecyclerView>(R.id.recyclerView_drug).scrollToPosition(mAdapter?.list!!.size - 1) }
            }
            refreshPrice()
        } else if (requestCode == TreatmentActivity.REQUEST_CODE) {
            // Treatment editor: same rules, applied to projectList and deleteProjectList.
            val dto = data.getSerializableExtra("treatDto") as? OrdProjectResDto
            if (adviseData?.ordProjectResDto != null &&
                    !(adviseData?.ordProjectResDto?.ordProjectFeeResDtoList ?: ArrayList()).isEmpty()) {
                val fromType = data.getIntExtra("fromType", TreatmentActivity.EDIT)
                if (fromType == TreatmentActivity.EDIT) {
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.get(selectPos)?.projectList = dto?.projectList
                            ?: ArrayList()
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.get(selectPos)?.deleteProjectList = dto?.deleteProjectList
                            ?: ArrayList()
                } else if (fromType == TreatmentActivity.ADD) {
                    // The size ?: 1 fallback makes the index 0 when the size is unknown; normally
                    // it is the last item. With three items, rows go to index 2.
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.get((adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.size
                            ?: 1) - 1)
                            ?.projectList?.addAll(dto?.projectList ?: ArrayList())
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.get((adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.size
                            ?: 1) - 1)
                            ?.deleteProjectList?.addAll(dto?.deleteProjectList ?: ArrayList())
                }
            } else {
                // A new treatment section sets adviseType to TREATMENT and is inserted before the
                // footer.
                adviseData?.adviseType = Constant.SubjectType.TREATMENT
                adviseData?.ordProjectResDto = OrdMobileProjectResDto(arrayListOf(dto!!))
                list.add(list.size - 1, OrdPreviewPageDto.IndexOrdMobileProjectResDto(adviseData?.ordProjectResDto))
                RxTimerUtil.postDelay(100) { findViewById<RecyclerView>(R.id.recyclerView_drug).scrollToPosition(mAdapter?.list!!.size - 1) }
            }
            refreshPrice()
        } else if (requestCode == DiagnosisEditActivity.REQUEST_CODE) {
            // Diagnosis edit: only the diagnosis list is replaced, and only row 0, the diagnosis
            // row, is redrawn. The price is not touched.
            mDiagnosisSubmitBean?.preDiagnosis2 = data.getSerializableExtra("preDiagnosis2") as? ArrayList<DiagnosisBean>
            mAdapter!!.list = list
            mAdapter!!.notifyItemChanged(0)
        } else if (requestCode == EditUserPrescribeActivity.REQUEST_CODE) {
            // Patient edit: a missing age or sex becomes an empty string, and the returned
            // PatientData is stored on the diagnosis bean as usrUserReqDto.
            val patientData = data.getSerializableExtra("patientData") as? PatientData
            mDiagnosisSubmitBean?.age = patientData?.age ?: ""
            mDiagnosisSubmitBean?.userSex = patientData?.userSex ?: ""
            mDiagnosisSubmitBean?.usrUserReqDto = patientData
            mAdapter!!.list = list
            mAdapter!!.notifyItemChanged(0)
        } else if (requestCode == 0x2537) {
            // Result of the template / history prescription picker

            if (data.getStringExtra("prodSourceHosId") != null) {
                // The chosen source hospital is also written into info so the next editor launch
                // carries it.
                prodSourceHosId = data.getStringExtra("prodSourceHosId")
                prodSourceHosName = data.getStringExtra("prodSourceHosName")
                info?.prodSourceHosId = prodSourceHosId
                info?.prodSourceHosName = prodSourceHosName
            }

            // A missing "fromType" reads as 0; only the HISTORY and LIST values are handled.
            val fromType = data.getIntExtra("fromType", 0)
            if (fromType == Constant.TemplateFromType.HISTORY) {
                val adviseType = data.getIntExtra("adviseType", 0)
                if (adviseType == Constant.SubjectType.TCM) {
                    // A history TCM pick becomes a new item whose herbs are all marked ADD because
                    // they are new to this draft. It is appended when there are no items (a
                    // missing TCM section makes this a no-op); otherwise the whole item at
                    // selectPos is replaced.
                    val list = ArrayList(data.getSerializableExtra("data") as List<OrdMobileTcmFeeDetailDto>)
                    val dto = data.getSerializableExtra("bean") as OrdMobilePrescription
                    for (tcmFeeDetailDto in list) {
                        tcmFeeDetailDto.operType = Constant.Type.ADD
                    }
                    val tcmDto = OrdMobileTcmDto()
                    tcmDto.ordMobilePrescription = dto
                    tcmDto.prodSourceHosId = prodSourceHosId
                    tcmDto.prodSourceHosName = prodSourceHosName
                    tcmDto.tcmList = list
                    if (adviseData?.ordTcmResDto?.ordTcmFeeResDtoList == null || adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.isEmpty() == true) {
                        adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.add(tcmDto)
                    } else {
                        adviseData?.ordTcmResDto?.ordTcmFeeResDtoList!![selectPos] = tcmDto
                    }
                } else if (adviseType == Constant.SubjectType.WM) {
                    // A history WM pick keeps the item at selectPos and adds the picked rows, all
                    // marked ADD, to its wmList, creating the list when it is null.
                    val list = data.getSerializableExtra("data") as List<OrdMobileWmFeeDetailDto>
                    for (wmFeeDetailDto in list) {
                        wmFeeDetailDto.operType = Constant.Type.ADD
                    }
                    adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.prodSourceHosId = prodSourceHosId
                    adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.prodSourceHosName = prodSourceHosName
                    if (adviseData?.ordWmResDto?.ordWmFeeResDtoList!![selectPos].wmList == null) {
                        adviseData?.ordWmResDto?.ordWmFeeResDtoList!![selectPos].wmList = ArrayList(list)
                    } else {
                        adviseData?.ordWmResDto?.ordWmFeeResDtoList!![selectPos].wmList?.addAll(ArrayList(list))
                    }
                }
            } else if (fromType == Constant.TemplateFromType.LIST) {
                val adviseType = data.getIntExtra("adviseType", 0)
                if (adviseType == Constant.SubjectType.TCM) {
                    // A template TCM pick requires non-null "remark" and "prodSourceHosName"
                    // extras.
                    val list = data.getSerializableExtra("data") as List<OrdMobileTemplateProdDetailDto>
                    setTcmTemplate(data.getStringExtra("remark")!!,
                            data.getStringExtra("prodSourceHosName")!!, list)
                } else if (adviseType == Constant.SubjectType.WM) {
                    // A template WM pick replaces the rows of the item at selectPos through
                    // setWmTemplate.
                    val list = data.getSerializableExtra("data") as List<OrdMobileTemplateProdDetailDto>
                    setWmTemplate(list)
                }
            }
            // One price refresh covers both the history and the template results.
            refreshPrice()
        }
    }

    /**
     * Converts template entries into Western medicine fee details and replaces the
     * selected prescription's items with them, marking edited items as deleted.
     */
    private fun setWmTemplate(data: List<OrdMobileTemplateProdDetailDto>) {
        // Every entry becomes a row marked ADD that carries this screen's brand, inquiry, hospital
        // and user ids. Product id and type fill both the item and the product fields.
        var prodInfo = ArrayList<OrdMobileWmFeeDetailDto>()
        data.forEach {
            var item = OrdMobileWmFeeDetailDto().apply {
                ljhyCode = it.ljhyCode
                brandId = this@DoctorAdviseActivity.brandId
                inquiryOrdId = this@DoctorAdviseActivity.inquiryOrdId
                prodSourceHosId = this@DoctorAdviseActivity.prodSourceHosId
                operType = Constant.Type.ADD
                userId = this@DoctorAdviseActivity.userId
                itemId = it.prodId
                itemType = it.prodType
                prodName = it.prodName
                prodId = it.prodId
                prodType = it.prodType
                genericName = it.genericName
                // The display name is the generic name, the product name in brackets when it is
                // present, then the spec. For example, generic "A", product "B" and spec "10mg"
                // give "A (B) 10mg"; an empty product name gives "A 10mg".
                feeName = "${it.genericName}${
                    if (it.prodName.isNullOrEmpty()) "" else " (${it.prodName})"
                } ${it.prodSpec}"
                usageType = it.usageType
                frequency = it.frequency
                prodSpec = it.prodSpec
                // The template unit falls back to the product unit when it is null.
                unit = if (it.unit == null) it.prodUnit else it.unit
                splitUnit = it.splitUnit
                prodUnit = it.prodUnit
                doseUnit = it.doseUnit
                singleDose = it.singleDose
                isSplit = it.isSplit
                splitPrice = it.splitPrice
                retailPrice = it.prodPrice
                dayNum = it.dayNum
                amount = it.amount
                remark = it.remark
                // The price is multiplied by the amount converted with toInt(), and the product is
                // then converted with toInt(). The pack price is used when the template unit equals
                // prodUnit, otherwise the split price. For example, a pack price of 12 and an
                // amount of 3 give 36.
                totalPrice = ((if (it.unit == it.prodUnit) it.prodPrice else it.splitPrice).toDouble() * it.amount.toInt()).toInt()
            }
            prodInfo.add(item)
        }
        // Applies only when the WM section already has items; otherwise the built rows are
        // discarded. Saved rows of the item at selectPos move to its deleteWmList as DELETE, new
        // rows are dropped, and the template rows become the new wmList.
        if (!adviseData?.ordWmResDto?.ordWmFeeResDtoList.isNullOrEmpty()) {
            adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.prodSourceHosId =
                prodSourceHosId
            adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.prodSourceHosName =
                prodSourceHosName
            adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.wmList?.forEach {
                if (it.operType == Constant.Type.EDIT) {
                    it.operType = Constant.Type.DELETE
                    adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.deleteWmList?.add(
                        it
                    )
                }
            }
            adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.wmList = prodInfo //新增或覆盖
        }
    }

    /**
     * Builds a TCM prescription from template entries; adds it when no TCM
     * prescription exists yet, otherwise replaces the selected one.
     */
    private fun setTcmTemplate(
        remark: String?,
        prodSourceHosName: String?,
        tcmList: List<OrdMobileTemplateProdDetailDto>
    ) {
        // The prescription-level fields are assigned once per entry, so the last entry's usage,
        // frequency, day count and amount win. Entries with day counts 5 and then 7 give 7, and an
        // empty list leaves these fields unset.
        var prodInfo = ArrayList<OrdMobileTcmFeeDetailDto>()
        var prescription = OrdMobilePrescription().apply {
            tcmList.forEach {
                usageType = it.usageType
                frequency = it.frequency
                dayNum = it.dayNum
                amount = it.amount
                this.remark = remark
                prodSourceHosId = this@DoctorAdviseActivity.prodSourceHosId
                prodSourceType = this@DoctorAdviseActivity.prodSourceType
            }
        }
        tcmList.forEach {
            var item = OrdMobileTcmFeeDetailDto().apply {
                brandId = this@DoctorAdviseActivity.brandId
                userId = this@DoctorAdviseActivity.userId
                // The name follows the same format as the WM rows: generic name, optional product
                // name in brackets, then spec.
                feeName =
                    "${it.genericName}${if (it.prodName.isNullOrEmpty()) "" else " (${it.prodName})"} ${it.prodSpec}"
                genericName = it.genericName
                ljhyCode = it.ljhyCode
                operType = Constant.Type.ADD
                prodName = it.prodName
                prodSpec = it.prodSpec
                prodId = it.prodId
                prodType = it.prodType
                itemId = it.prodId
                itemType = it.prodType
                singleDose = it.singleDose
                doseUnit = it.doseUnit
                splitUnit = it.splitUnit
                prodUnit = it.prodUnit
                isSplit = it.isSplit
                splitPrice = it.splitPrice
                retailPrice = it.prodPrice
                this.remark = it.remark
                // Uses the split price when the dose unit equals the split unit and the pack price
                // otherwise, multiplies by the single dose and truncates. For example, a split
                // price of 0.5 and a dose of 9 give 4.5, stored as 4.
                totalPrice =
                    ((if (it.doseUnit == it.splitUnit) it.splitPrice else it.prodPrice).toDouble() * it.singleDose.toDouble()).toInt()
            }
            prodInfo.add(item)
        }
        var tcm = OrdMobileTcmDto().apply {
            this.ordMobilePrescription = prescription
            this.tcmList = prodInfo
            this.prodSourceHosId = this@DoctorAdviseActivity.prodSourceHosId
            this.prodSourceHosName = prodSourceHosName
        }

        // With no TCM items the new item is appended, which does nothing when the section itself
        // is missing. Otherwise the current item's saved herbs are flagged DELETE, and its delete
        // list and prescriptionOrdId move to the new item, so submit updates the same server
        // prescription and sends the old herbs as deletions.
        if (adviseData?.ordTcmResDto?.ordTcmFeeResDtoList.isNullOrEmpty()) {
            adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.add(tcm) //新增
        } else {
            adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.get(selectPos)?.tcmList?.forEach {
                if (it.operType == Constant.Type.EDIT) {
                    it.operType = Constant.Type.DELETE
                    adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.get(selectPos)?.deleteTcmList?.add(
                        it
                    )
                }
            }
            tcm.deleteTcmList = adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.get(selectPos)?.deleteTcmList ?: arrayListOf()
            tcm.prescriptionOrdId = adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.get(selectPos)?.prescriptionOrdId
            adviseData?.ordTcmResDto?.ordTcmFeeResDtoList!!.set(selectPos, tcm) //覆盖
        }
    }

	/**
	 * 计算费用
	 */
	private fun refreshPrice(){
		// The footer is replaced with a freshly computed total and a ￥0 delivery line. The adapter
		// then gets the list and the current adviseData again, because editor results may have
		// replaced sections, and a full refresh follows. An empty list skips both the footer
		// rebuild and the refresh.
		if (list.isNotEmpty()){
			val mayBeFootDto = list[list.size-1]
			if (mayBeFootDto is OrdPreviewPageDto.IndexFootDto){
				list[list.size-1] = OrdPreviewPageDto.IndexFootDto(
					PriceUtil.getAllTotalPrice(adviseData).toString(),
					arrayListOf(OrdPreviewPageDto.PriceDetail("药费","￥"+PriceUtil.getAllTotalPrice(adviseData)),
						OrdPreviewPageDto.PriceDetail("快递费","￥0")))
			}
			mAdapter!!.list = list
			mAdapter!!.adviseData = adviseData
			mAdapter!!.notifyDataSetChanged()
		}
	}

	/**
	 * Handles each presenter result by its type, which drives the post-submit chain: pre-card
	 * result, then a state update or a certificate lookup; certificate, then signing or
	 * certificate setup; sign info, then the SDK signature; the "updateSureState" string, then the
	 * final message.
	 */
	override fun showDataSuccess(data: Any) {
		if (data is OrdMobilePreCardDto){
			// processState 1 comes from btn_advise_un. The conversation list and data are told to
			// refresh and the screen closes without signing.
			if (processState == 1){
				LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
				LiveEventBus.get().with("refresh_conversation_data").postValue("refresh_conversation_data")
				CustomToast(this, "操作成功").show()
				finish()
				return
			}
			// The server's inquiryOrdId replaces the local one and is written into the diagnosis
			// object, as an empty string if absent, before the diagnosis-refresh event is posted.
			mOrdMobilePreCard = data
			inquiryOrdId = mOrdMobilePreCard?.inquiryOrdId
			adviseData?.ordMobileDiagnosisDto?.inquiryOrdId = mOrdMobilePreCard?.inquiryOrdId ?: ""
			LiveEventBus.get().with("refresh_conversation_diagnosis").postValue("")
			if (mDiagnosisSubmitBean?.mSelf != "1"){//如果类型为转诊会诊，直接更新状态，不需要提交处方
				when(mDiagnosisSubmitBean?.prescriptionAuth){
					"2"->{//需要指定主医生建议，
						// For mSelf not "1" with prescriptionAuth "2", only the confirmation state
						// is updated. The "updateSureState" result then shows the 72-hour toast
						// and closes.
						mPresenter?.updateSureState(mDiagnosisSubmitBean?.leadId ?: "",brandId ?: "0",userId ?: "0",undateType)
						return
					}
				}
			}
			// createState 4 skips signing: the fast-open success screen opens with the pre-card
			// and inquiry ids and this screen closes.
			if (mDiagnosisSubmitBean?.createState == 4){
				FastOpenPrescribeSuccessActivity.launch(this, mOrdMobilePreCard?.preCardOrdId ?: "",inquiryOrdId ?: "",mDiagnosisSubmitBean?.diagnosisType ?: 0,mDiagnosisSubmitBean!!)
				finish()
				return
			}
			// Otherwise the signing certificate of the logged-in user is requested; without a user
			// info object the id is sent as the text "null".
			mPresenter?.authCertificate(GlobalParam.getUserInfo()?.id.toString())
		}
		else if (data is CertificateInfo){
			// Signing starts directly only when a certificate exists on the device and its openId
			// matches the server's. A missing certificate or a different openId leads to the setup
			// dialog.
			mClientId = data.clientId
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
			// The flag is set to 1 by the no-reminder button in signDialog and defaults to 0,
			// which shows the dialog.
			if(flag == 1){
				signRequest(data.uniqueId?:"")
			}else{
				signDialog(data.uniqueId?:"")
			}
		}
		else if (data is String && data == "updateSureState"){
			// The status-update event is posted first. In the review case (mSelf not "1", auth
			// "2") a toast names the lead doctor and the screen closes. Otherwise the advice
			// message follows whenever undateType is not 2.
			LiveEventBus.get().with("update_status").postValue(null)
			if (mDiagnosisSubmitBean?.mSelf != "1"){//如果类型为转诊会诊，直接更新状态，不需要提交处方
				if (mDiagnosisSubmitBean?.prescriptionAuth == "2"){
					CustomToast(MyApplication.application,"已将治疗方案提交给${MyApplication.leadDoctorName}医生，若${MyApplication.leadDoctorName}医生未确认，则72小时自动失效").show()
					finish()
					return
				}
			}
			if (undateType != 2){
				sendAdvise()
			}
		}
	}

	//安全证书
	private fun downDialog(info: CertificateInfo) {
		// Only a commit button is configured, and its click is handled by a DownDialogListener
		// holding this activity and the certificate info.
		val message = "根据互联网诊疗相关规定，医师确认开方前需进行处方签字，以便您正常行使处方权，请点击下方按钮设置签名密码。"
		val builder = MessageDialog.Builder(this)
		builder.setMessage(message)
		builder.setHintCancel(true)
		builder.setCommit("设置签名密码", DownDialogListener(this, info))
		builder.show()
	}

	//签字提示
	private fun signDialog(uniqueId:String) {
		// Both buttons dismiss and start signing. The no-reminder button also stores signDialog =
		// 1, so showDataSuccess signs directly next time.
		val message = "根据互联网诊疗相关规定，医师确认开方前需进行处方签字，请输入签名密码，确认签字（您可以在[个人中心-设置-处方免密设置]开启免密签字）。"
		val builder = MessageDialog.Builder(this)
		builder.setMessage(message)
		builder.setCommit("下次继续提醒", object : MessageDialog.OnClickListener {
			override fun onClick(dialog: MessageDialog.Builder?) {
				dialog!!.dismiss()
				signRequest(uniqueId)
			}
		})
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
		// The text shown is the fixed explanation. Confirming starts certResetPin with the same
		// uniqueId and then dismisses; cancel is handled by CertResetPinDialogListener.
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
		builder.setCancel("取消",CertResetPinDialogListener())
		builder.show()
	}
	//电子签名
	fun sign(openId: String) {
		// Asks the server to sign this prescription for the given openId, using the current
		// inquiry id, which must be non-null, and the pre-card id or an empty string.
		mPresenter?.signatureRecipe(inquiryOrdId!!,mOrdMobilePreCard?.preCardOrdId ?: "",openId)
	}

	/**
	 * Signs the single uniqueId with the client id from the certificate step. The SDK answer is
	 * JSON parsed into ResultBean: status "0" continues with signNext, "002x039" opens the
	 * certificate reset dialog, and any other status shows the SDK message.
	 */
	private fun signRequest(uniqueId: String){
		BJCASDK.getInstance().sign(this, mClientId,
			arrayListOf(uniqueId), object : YWXListener {
				override fun callback(s: String?) {
					val result = Gson().fromJson(s, ResultBean::class.java)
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

    /**
     * 重置证书pin码,操作前可调用，必须传入官网用户注册/登录的uniqueId
     */
    private fun certResetPin(uniqueId: String) {
        // After a successful reset, with status "0", signing is retried with the same uniqueId;
        // any other status shows the returned message. The callback text is parsed as a JSON
        // object.
        BJCASDK.getInstance().certResetPin(
                this,
                mClientId,
                YWXListener {
                    val responseJSON = JSONObject(it)
                    if (TextUtils.equals(responseJSON.getString("status"), "0")) {
                        signRequest(uniqueId)
                    } else {
                        CustomToast(this, responseJSON.getString("message")).show()
                    }
                })
    }

    private fun signNext() {
        // createState 5 also posts the repeat-number refresh. Then diagnosisType 1 just closes, 4
        // sends the advice message directly, and any other type first updates the confirmation
        // state; the "updateSureState" result later sends the message.
        if (mDiagnosisSubmitBean?.createState == 5) {
            LiveEventBus.get().with("refresh_repeat_number").postValue(null)
        }
        if (mDiagnosisSubmitBean?.diagnosisType == 1) {
            finish()
        } else if (mDiagnosisSubmitBean?.diagnosisType == 4) {
            sendAdvise()
        } else {
            mPresenter?.updateSureState(mDiagnosisSubmitBean?.leadId
                    ?: "", brandId ?: "0", userId ?: "0", undateType)
        }
    }

    /**
     * 发送医嘱消息
     */
    private fun sendAdvise() {
        // The timestamp is formatted to the minute in the default time zone and locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val timeDate: String = sdf.format(Date())
        // The message carries patient name, sex (defaulting to "1"), age, the diagnosis names
        // joined by DataUtlis.caseLisToString, the time, and the inquiry and pre-card ids.
        val adviseMessage = CustomizeAdviseMessage.obtain(mDiagnosisSubmitBean?.userName
                ?: "", mDiagnosisSubmitBean?.userSex ?: "1", mDiagnosisSubmitBean?.age ?: "", DataUtlis.caseLisToString(mDiagnosisSubmitBean?.preDiagnosis2?.map { it.diseaseName }), timeDate, inquiryOrdId, mOrdMobilePreCard?.preCardOrdId)
        // Inserts the message into the group conversation of info.targetId with status SENT. Both
        // callbacks close the screen; only success posts the advice-state refresh and shows the
        // sent toast.
        IMCenter.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, info?.targetId, Message.SentStatus.SENT, adviseMessage, object : RongIMClient.ResultCallback<Message>() {
            override fun onSuccess(message: Message) {
                NLog.i("RC_success: $message")
                LiveEventBus.get().with("refresh_advise_state").postValue(null)
                CustomToast(this@DoctorAdviseActivity, "发送成功").show()
                finish()

            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                NLog.e("RC_success: $errorCode")
                finish()
                CustomToast(this@DoctorAdviseActivity, errorCode.message).show()

            }

        })
    }

    override fun showDataError(str: String) {
        // Every presenter error is only shown as a toast; no state is rolled back, so the user can
        // press submit again.
        CustomToast(this@DoctorAdviseActivity, str).show()
    }

    override fun onBackPressed() {
        // Back never leaves directly: a dialog warns that the advice has not been sent, and only
        // confirming closes the screen.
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

    /**
     * The toolbar's right-side text is the history-records entry whose click initListener wires
     * up.
     */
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

    /**
     * The layout must contain base_title_tv, btn_submit, btn_toolbar_right, btn_advise_un and
     * recyclerView_drug, which are looked up by id throughout.
     */
    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_doctor_advise
    }

    object OrderStatus {
        const val UPDATE = 1
        const val DELETE = 2
    }
}
