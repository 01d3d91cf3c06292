/*
 * Shows a preview of Chinese herbal prescriptions before they are sent. The rows are an optional
 * diagnosis row, one row holding every prescription, and a footer with the total and one price
 * line per prescription. Prescriptions come in three ways: the launch intent, onNewIntent (which
 * appends one), and a result from CHHerbalMedicineActivity (which replaces the entry at editPos).
 * After each change the prescription and footer rows are rebuilt from ordTcmFeeResDtoList and
 * pushed to the adapter. The submit button checks the agreement box, the diagnosis, and each
 * prescription's amount and day count, then hands a request map to the presenter.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.presenter.prescription.ChineseMedicinePresenter
import com.selnevel.www.presenter.prescription.ParameterPresenter
import com.selnevel.www.ui.prescription.DiagnosisEditActivity
import com.selnevel.www.ui.prescription.adapter.WmDrugAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.OrdMobilePreCardDto
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.ui.prescription.bean.OrdTcmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.NumberToCH
import com.selnevel.www.utils.PriceUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_chinese_medicine.*

class ChineseMedicineActivity : BaseUiActivity(), ParameterPresenter.ParameterView {

    // getData fills these from the AdviseInfo extra. The submit handler asserts inquiryOrdId,
    // brandId and userId with !!, so they must be set by then.
    private var inquiryOrdId: String? = null
    private var mPresenter: ChineseMedicinePresenter? = null
    private var brandId: String? = null
    private var targetId: String? = null
    private var userId: String? = null
    private var info: AdviseInfo? = null
    private var preCardOrdId: String? = null

    // Read once, on first access, from the "isTemplate" extra, with false as the default.
    private val templateFlag: Boolean by lazy { intent.getBooleanExtra("isTemplate", false) }
    val deleteList: ArrayList<OrdMobileWmFeeDetailDto> by lazy { arrayListOf() }
    private var mAdapter: WmDrugAdapter? = null
    // The screen's own copy of the rows. initAdapter gives the adapter a new ArrayList, so each
    // later edit changes this list and then pushes it back with setList.
    val list: ArrayList<Any> = ArrayList()

    private var mProdSourceHosId: String? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null

    companion object {
        /**
         * initView and onNewIntent both assert tcmDto with !!, so every launch that reaches them
         * must pass a non-null tcmDto.
         */
        fun launch(context: Context, info: AdviseInfo, tcmDto: OrdMobileTcmDto? = null) {
            context.startActivity(
                Intent(context, ChineseMedicineActivity::class.java)
                    .putExtra("info", info)
                    .putExtra("tcmDto", tcmDto)
            )
        }
    }

    // The presenter uses this screen as its view. onViewDetach sets it to null, so
    // mPresenter?.submit does nothing after detach.
    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter = ChineseMedicinePresenter()
        mPresenter!!.attachView(this@ChineseMedicineActivity, this)
    }

    override fun onViewDetach() {
        super.onViewDetach()
        mPresenter!!.detachView()
        mPresenter = null
    }

    override fun hintToolbarRight() = false

    override fun getToolbarRightTitle(): String {
        return "历史病历"
    }

    override fun getToolbarRightTitleColor() = R.color.color_333333

    override fun getToolbarTitleColor() = R.color.color_323232


    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back

    override fun getToolbarBgColor() = R.color.white

    override fun getToolbarTitle() = "中草药处方"


    override fun attachChildLayoutRes() = R.layout.activity_chinese_medicine

    override fun initView() {

        btn_submit.isSelected = true
        getData(intent)
        // mSelf "1" always gives the send-to-patient label. Otherwise prescriptionAuth "2"
        // switches it to the review label. A null bean falls into the first branch and is then
        // checked against prescriptionAuth.
        if (mDiagnosisSubmitBean?.mSelf != "1") {
            if (mDiagnosisSubmitBean?.prescriptionAuth == "2") {//如果是审方
                btn_submit.text = "提交审核"
            } else {
                btn_submit.text = "发送给患者"
            }
        } else {
            btn_submit.text = "发送给患者"
        }
        // The first prescription in the list comes from the launch intent.
        ordTcmFeeResDtoList.add(tcmDto!!)

        // The diagnosis row is added only when the bean exists. Without it the prescription row
        // sits at index 0 and the footer at index 1.
        mDiagnosisSubmitBean?.let {
            list.add(OrdPreviewPageDto.IndexOrdMobileDiagnosisDto(mDiagnosisSubmitBean!!))
        }
        list.add(OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto(OrdTcmPrescriptionResDto(ordTcmFeeResDtoList)))
        list.add(
            OrdPreviewPageDto.IndexFootDto(PriceUtil.getTcmTotalPrice(ordTcmFeeResDtoList),getTotalPriceList())
        )

        initAdapter(list)
    }

    // Adds one line per prescription, labelled with NumberToCH.numberToCH(index + 1), so the first
    // prescription uses 1. A fixed courier line of "￥0" always comes last. For example, two
    // prescriptions give three lines.
    private fun getTotalPriceList(): ArrayList<OrdPreviewPageDto.PriceDetail> {
        val priceDetailList = ArrayList<OrdPreviewPageDto.PriceDetail>()
        ordTcmFeeResDtoList.forEachIndexed { index, item ->
            priceDetailList.add(
                OrdPreviewPageDto.PriceDetail(
                    "药费(处方${NumberToCH.numberToCH(index + 1)})",
                    "￥${DataUtlis.showPrice(PriceUtil.getTcmTotalPriceText(item.ordMobilePrescription, item.tcmList ?: arrayListOf()).toString())}"
                )
            )
        }
        priceDetailList.add(OrdPreviewPageDto.PriceDetail("快递费", "￥0"))
        return priceDetailList
    }

    // tcmDto holds only the prescription from the latest intent or result. ordTcmFeeResDtoList
    // keeps every prescription in display order.
    private var tcmDto: OrdMobileTcmDto? = null
    private val ordTcmFeeResDtoList: ArrayList<OrdMobileTcmDto> = ArrayList()
    // getData also overwrites info and the diagnosis bean from the new intent before the
    // prescription is appended.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        getData(intent!!)
        ordTcmFeeResDtoList.add(tcmDto!!)
        if (list.isNotEmpty()) {
            // Rows are diagnosis, prescriptions, footer in that order, and the diagnosis row may be
            // absent, so the rows are found by type.
            val tcmIndex = list.indexOfFirst { it is OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto }
            if (tcmIndex >= 0) {
                list[tcmIndex] = OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto(OrdTcmPrescriptionResDto(ordTcmFeeResDtoList))
            }
            val footIndex = list.indexOfFirst { it is OrdPreviewPageDto.IndexFootDto }
            if (footIndex >= 0) {
                list[footIndex] = OrdPreviewPageDto.IndexFootDto(PriceUtil.getTcmTotalPrice(ordTcmFeeResDtoList),getTotalPriceList())
            }
        }
        // A full refresh is used because both the prescription row and the footer row can change.
        mAdapter!!.setList(list)
        mAdapter!!.notifyDataSetChanged()
    }

    // info is cast without ?, so a missing extra throws. tcmDto uses as?, so it becomes null when
    // absent.
    private fun getData(intent: Intent) {
        info = intent.getSerializableExtra("info") as AdviseInfo
        info?.let {
            targetId = info!!.targetId
            brandId = info!!.brandId
            userId = info!!.userId
            inquiryOrdId = info!!.inquiryOrdId
            mProdSourceHosId = info!!.prodSourceHosId
            preCardOrdId = info!!.preCardOrdId
            mDiagnosisSubmitBean = info!!.mDiagnosisSubmitBean
        }
        tcmDto = intent.getSerializableExtra("tcmDto") as? OrdMobileTcmDto
    }

    override fun initListener() {
        btn_submit.setOnClickListener {
            // The checks run in order (agreement, then diagnosis, then amounts and days) and stop
            // at the first failure.
            val mList = mAdapter?.list ?: throw NullPointerException()
            // The footer's isSelect stores the agreement checkbox. It is checked only when the
            // last row is a footer.
            if (mList.lastOrNull() is OrdPreviewPageDto.IndexFootDto) {
                val footDto = mList.last() as OrdPreviewPageDto.IndexFootDto
                if (!footDto.isSelect) {
                    CustomToast(context = this@ChineseMedicineActivity, message = "请先勾选协议信息！").show()
                    return@setOnClickListener
                }
            }
            // If row 0 is not a diagnosis row, the cast gives null. Submission then stops with the
            // empty-diagnosis toast and scrolls to the top.
            val advise1 = mList[0] as? OrdPreviewPageDto.IndexOrdMobileDiagnosisDto
            val ordMobileDiagnosisDto = advise1?.ordMobileDiagnosisDto
            //判断诊断是否为空
            if (ordMobileDiagnosisDto == null || ordMobileDiagnosisDto.preDiagnosis2.isNullOrEmpty()) {
                CustomToast(context = this@ChineseMedicineActivity, message = "诊断不能为空！").show()
                recyclerView_drug.scrollToPosition(0)
                return@setOnClickListener
            }
            val submitOrdPrescription: ArrayList<OrdMobilePrescription> = ArrayList()
            // This hard cast assumes the prescription row sits at index 1.
            val tcm = mList[1] as OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto
            if (checkAdviseNull(tcm)){
                return@setOnClickListener
            }
            // The prescriptions are changed in place. Each one gets its tcmList as its fee detail
            // list, and a blank decoction or service fee becomes "0" before being added to the
            // request.
            tcm.ordTcmPrescriptionResDto.ordTcmFeeResDtoList.forEach {
                it.ordMobilePrescription.ordMobileTcmFeeDetailDtoList = it.tcmList
                if (it.ordMobilePrescription.decoctionFee.isNullOrEmpty()) {
                    it.ordMobilePrescription.decoctionFee = "0"
                }
                if (it.ordMobilePrescription.serviceFee.isNullOrEmpty()) {
                    it.ordMobilePrescription.serviceFee = "0"
                }
                submitOrdPrescription.add(it.ordMobilePrescription)
            }

            // The map is the request body given to the presenter. Every !! here throws if that
            // field was never filled.
            val map = HashMap<String, Any>()
            map["inquiryOrdId"] = inquiryOrdId!!
            map["leadId"] = ordMobileDiagnosisDto.leadId!!
            map["brandId"] = brandId!!
            map["userId"] = userId!!
            map["createState"] = if (ordMobileDiagnosisDto.diagnosisType == 3) 4 else 0
            map["prescriptionType"] = 11
            map["ordMobileDiagnosisDto"] = ordMobileDiagnosisDto
            map["ordMobilePrescriptionDtoList"] = submitOrdPrescription
            // Logs the whole request as JSON before sending it.
            NLog.e("==========" + Gson().toJson(map))
            mPresenter?.submit(map)
        }
    }

    // Returns true at the first prescription with an empty amount or day count. It shows a toast
    // and gives that prescription's edit field the empty-field background. When every entry has
    // both values it returns false.
    private fun checkAdviseNull(advise: OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto): Boolean {
        advise.ordTcmPrescriptionResDto.ordTcmFeeResDtoList.forEach { dto->
            val amount = dto.ordMobilePrescription.amount
            if (amount.isNullOrEmpty()) {
                CustomToast(context = this, message = "帖数不能为空！").show()

                val drawable = ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
                dto.ordMobilePrescription.edtAmount?.background = drawable
                return true
            }
            val dayNum = dto.ordMobilePrescription.dayNum
            if (dayNum.isNullOrEmpty()) {
                CustomToast(context = this, message = "天数不能为空！").show()

                val drawable = ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
                dto.ordMobilePrescription.edtDays?.background = drawable
                return true
            }
        }
        return false
    }

    private fun isTemplate() = templateFlag

    // editPos is reset so that only an explicit edit sets it. The adapter callbacks route add to
    // addItem and edit to editItem. The third callback does nothing.
    private fun initAdapter(list: List<Any>) {
        editPos = -1
        mAdapter = WmDrugAdapter(this, ArrayList(list),
            { addItem() }, { position, chineseMedicineBean ->
                editItem(position, chineseMedicineBean)
            }, {
            }
        )
        recyclerView_drug.layoutManager = LinearLayoutManager(this)
        recyclerView_drug.adapter = mAdapter
    }

    //新增中草药处方
    private fun addItem() {
        // An empty OrdMobileTcmDto is passed so the herbal screen starts with a blank
        // prescription.
        CHHerbalMedicineActivity.launch(this,CHHerbalMedicineActivity.ADD,info!!,OrdMobileTcmDto())
    }

    // The index into ordTcmFeeResDtoList that the next herbal result replaces. It holds -1 until
    // editItem runs.
    private var editPos = -1
    //编辑中草药处方
    private fun editItem(position: Int, tcmDto: OrdMobileTcmDto) {
        // The adapter's position is stored as is and later used directly as an index into
        // ordTcmFeeResDtoList.
        editPos = position
        CHHerbalMedicineActivity.launch(this,CHHerbalMedicineActivity.EDIT,info!!,tcmDto)
    }

    // Back does not close the screen directly. The dialog's confirm button is the only way out
    // through it.
    override fun onBackPressed() {
        initExitDialog()
    }

    //点击退出后的弹窗
    private fun initExitDialog() {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("确认退出？")
        // The dialog calls finish before dismiss.
        builder.setCommit("确认") { dialog: MessageDialog.Builder? ->
            finish()
            dialog!!.dismiss()
        }
        builder.setCancel(
            "取消"
        ) { dialog: MessageDialog.Builder? ->
            dialog!!.dismiss()
        }
        builder.show()
    }

    override fun showDataSuccess(data: Any) {
        val isSubmit = data is OrdMobilePreCardDto
    }

    override fun showDataError(str: String) {
        CustomToast(this, str).show()
    }

    // A result with no data is ignored for both request codes.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null)
            return
        if (requestCode == CHHerbalMedicineActivity.REQUEST_CODE) {//中草药处方
            // Unlike onNewIntent, this path replaces the entry at editPos rather than appending.
            // It then rewrites rows 1 and 2 by fixed index, and only when their types match.
            getData(data)
            ordTcmFeeResDtoList[editPos] = tcmDto!!
            if (list.isNotEmpty()){
                if (list[1] is OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto) {
                    list[1] = OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto(OrdTcmPrescriptionResDto(ordTcmFeeResDtoList))
                }
                if (list[2] is OrdPreviewPageDto.IndexFootDto) {
                    list[2] = OrdPreviewPageDto.IndexFootDto(PriceUtil.getTcmTotalPrice(ordTcmFeeResDtoList),getTotalPriceList())
                }
                mAdapter!!.setList(list)
                mAdapter!!.notifyDataSetChanged()
            }

        } else if (requestCode == DiagnosisEditActivity.REQUEST_CODE) {//诊断
            // A missing or wrongly typed extra becomes null and clears preDiagnosis2 on the bean.
            // Only row 0 is rebuilt and refreshed, because the prices do not depend on the
            // diagnosis.
            val preDiagnosis: ArrayList<DiagnosisBean>? = data.getSerializableExtra("preDiagnosis2") as? ArrayList<DiagnosisBean>
            mDiagnosisSubmitBean?.preDiagnosis2 = preDiagnosis
            if (list.isNotEmpty()) {
                if (list[0] is OrdPreviewPageDto.IndexOrdMobileDiagnosisDto) {
                    list[0] = OrdPreviewPageDto.IndexOrdMobileDiagnosisDto(mDiagnosisSubmitBean)
                    mAdapter!!.setList(list)
                    mAdapter!!.notifyItemChanged(0)
                }
            }

        }
    }

    override fun getParameterSuccess(list: List<ParameterBean>) {}
}
