/*
 * Builds the list of western and patent medicine items for an advise. It reads an AdviseInfo and
 * an optional OrdMobileWmDto from the launching intent and shows the existing items in
 * WestMedicineAdapter. As the search text changes, WestMedicinePresenter searches products limited
 * to the chosen source hospital. A chosen result opens WesternMedicineEditActivity, and the edited
 * item that comes back is merged into the list. Removed items that had operType EDIT are marked
 * DELETE and kept in deleteWmList until submit. Submit then either opens DoctorAdviseActivity or
 * returns the result to the caller, depending on fromType.
 */
package com.selnevel.www.ui.prescription.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.presenter.prescription.ParameterPresenter
import com.selnevel.www.presenter.prescription.WestMedicinePresenter
import com.selnevel.www.ui.prescription.adapter.WestMedicineAdapter
import com.selnevel.www.ui.prescription.adapter.WestMedicineSearchAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdWmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.ui.prescription.bean.WesternMedicineList
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.widget.ClinicDialog
import com.selnevel.www.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_western_medicine.*
import kotlinx.android.synthetic.main.base_toolbar_medicine.*

class WesternMedicineActivity : BaseUiActivity(), ParameterPresenter.ParameterView {

    // Arrow shown at the right of the hospital label only when more than one source hospital
    // exists. Bounds are set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
    // draws nothing without them.
    private val drawableRight by lazy {
        ContextCompat.getDrawable(this, R.mipmap.ic_down_arrow_black)!!.apply {
            setBounds(0,0, minimumWidth, minimumHeight)
        }
    }

    // Created in onViewAttach and cleared in onViewDetach. Every other use dereferences it with
    // !!, so those calls rely on it being attached.
    private var mPresenter: WestMedicinePresenter? = null
    // Source hospitals from getParameterSuccess; stays null until that callback receives a
    // non-empty list.
    private var mParameterList: List<ParameterBean>? = null

    override fun onViewAttach() {
        mPresenter = WestMedicinePresenter()
        mPresenter!!.attachView(this, this)
    }

    override fun onViewDetach() {
        mPresenter!!.detachView()
        mPresenter = null
    }

    // The "info" extra is cast with as, so a missing or wrong-typed extra throws. The "wmInfo"
    // extra uses as?, so it may be null, and data then falls back to an empty list. data is a new
    // ArrayList, so changes to the list reach wmInfo.wmList only on submit, although the item
    // objects are shared.
    private fun getSerializableData() {
        info = intent.getSerializableExtra("info") as AdviseInfo
        targetId = info?.targetId
        brandId = info?.brandId
        userId = info?.userId
        inquiryOrdId = info?.inquiryOrdId
        mProdSourceHosId = info?.prodSourceHosId
        prodSourceType = info?.prodSourceType
        mDiagnosisSubmitBean = info?.mDiagnosisSubmitBean
        wmInfo = intent.getSerializableExtra("wmInfo") as? OrdMobileWmDto
        data = ArrayList(wmInfo?.wmList ?: ArrayList())
    }

    // Falls back to CHHerbalMedicineActivity.ADD when the extra is absent. Submit acts only on NEW
    // or EDIT; any other value just finishes.
    private val fromType: Int by lazy { intent.getIntExtra("fromType", CHHerbalMedicineActivity.ADD) }

    private var info: AdviseInfo? = null
    private var targetId: String? = null
    private var brandId: String? = null
    private var userId: String? = null
    private var inquiryOrdId: String? = null
    private var mProdSourceHosId: String? = null
    private var prodSourceType: String? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    private var wmInfo: OrdMobileWmDto? = null
    // Set by getSerializableData. initView dereferences it with !!, so that call must come first.
    private var data: ArrayList<OrdMobileWmFeeDetailDto>? = null
    private var mAdapter: WestMedicineAdapter? = null
    private var mSearchAdapter: WestMedicineSearchAdapter? = null
    // Items from this session that were already saved (operType EDIT) and then removed or cleared,
    // each flipped to DELETE. They are merged into wmInfo.deleteWmList on submit.
    private val deleteWmList = arrayListOf<OrdMobileWmFeeDetailDto>()

    // With an empty list the keyboard opens on the search box. Otherwise the search panel is
    // hidden and edt_focus is made focusable, so focus can park there instead of in the search
    // box, where a text change would start a search.
    override fun initView() {
        edit_search.hint = "请选择西/成药"
        edit_search.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        edit_search.imeOptions = EditorInfo.IME_ACTION_DONE
        edit_search.maxLines = 1
        getSerializableData()
        initAdapter(resetData(data!!))
        if (data!!.isEmpty()) {
            showSoftInputFromWindow(edit_search)
            edit_search.requestFocus() //初始获取焦点
        } else {
            layout_search.visibility = View.GONE
            edt_focus.isFocusable = true
            edt_focus.isFocusableInTouchMode = true
        }
    }

    // Loads the source hospitals for the brand and the diagnosis lead; the answer arrives in
    // getParameterSuccess.
    override fun initData() = mPresenter!!.getParameter(brandId,mDiagnosisSubmitBean?.leadId ?: "", Constant.SubjectType.WM)

    override fun initListener() {
        btn_toolbar_right.setOnClickListener {
            // The clear button does nothing on an empty list. Otherwise it opens the confirmation
            // without a bean, which clears the list but keeps the hospital.
            if (mAdapter?.list?.size == 0) return@setOnClickListener
            initChangeHospitalDialog()
        }
        btn_clear_edit.setOnClickListener {
            edit_search.setText("")
        }
        edit_search.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                btn_clear_edit.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
                // Searches only once a hospital is known and while the box has focus. closeSearch
                // and onBackPressed move focus away before setText(""), so their clearing does not
                // fire a search.
                if(mProdSourceHosId != null && edit_search.hasFocus()){
                    mPresenter!!.searchProd(
                        edit_search.text.toString(),
                            mProdSourceHosId ?: "",
                            prodSourceType ?: "1"
                        )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        btn_submit.setOnClickListener {
            // The adapter list becomes the submitted wmList. This session's deletions are appended
            // to any deleteWmList already carried in, so earlier deletions are not lost.
            wmInfo?.wmList = mAdapter?.list ?: arrayListOf()
            if(wmInfo?.deleteWmList == null){
                wmInfo?.deleteWmList = deleteWmList
            }else{
                wmInfo?.deleteWmList?.addAll(deleteWmList)
            }
            // NEW wraps wmInfo in a DoctorAdviseDetail and opens DoctorAdviseActivity. EDIT
            // returns info, prodSourceType and wmInfo to the caller as RESULT_OK. Both paths
            // finish this screen.
            if(fromType == NEW){
                val detailBean = DoctorAdviseDetail().apply {
                    adviseType = Constant.SubjectType.WM
                    ordMobileDiagnosisDto = info?.mDiagnosisSubmitBean
                    ordWmResDto = OrdWmPrescriptionResDto(arrayListOf(wmInfo!!))
                }
                DoctorAdviseActivity.launch(this, info!!, detailBean)
            }else if(fromType == EDIT){
                val intent = Intent().apply {
                    putExtra("info", info)
                    putExtra("prodSourceType", prodSourceType)
                    putExtra("wmInfo", wmInfo)
                }
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
        tv_hospital_name.setOnClickListener {
            // With a single hospital the label stays static, matching the missing arrow drawable.
            if((mParameterList?.size ?: 0) > 1){
                showPop()
            }

        }
    }

    private fun showPop() {
        ClinicDialog(this, mParameterList ?: arrayListOf()).builder()
            .setOnClick(object : ClinicDialog.ClickListener {
                override fun onclick(it: ParameterBean) = initChangeHospitalDialog(it)
            }).show()
    }

    // A null bean means clear only; a bean means clear and then switch to that hospital. On
    // confirm, EDIT items are recorded as DELETE and every other item is simply dropped. The new
    // hospital is written into the activity fields, info and wmInfo so that submit carries it. If
    // the search panel is open, the search is rerun so its results match the new hospital.
    private fun initChangeHospitalDialog(bean: ParameterBean? = null){
        val builder = MessageDialog.Builder(this)
        builder.setMessage(if(bean == null) "是否清空？" else "切换后将清空，是否继续？")
        builder.setCommit("确认", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                mAdapter?.list?.forEach {
                    if (it.operType == Constant.Type.EDIT) {
                        it.operType = Constant.Type.DELETE
                        deleteWmList.add(it)
                    }
                }
                mAdapter?.clearData()
                bean?.let {
                    tv_hospital_name.text = it.prodSourceHosName
                    mProdSourceHosId = it.prodSourceHosId
                    prodSourceType = it.prodSourceType
                    info?.apply {
                        prodSourceHosId = it.prodSourceHosId
                        prodSourceHosName = it.prodSourceHosName
                        prodSourceType = it.prodSourceType
                    }
                    wmInfo?.apply {
                        prodSourceHosId = it.prodSourceHosId
                        prodSourceHosName = it.prodSourceHosName
                    }
                    if (layout_search.visibility == View.VISIBLE) {
                        mPresenter!!.searchProd(edit_search.text.toString(),
                            mProdSourceHosId ?: "",
                            prodSourceType ?: "1")
                    }
                }
            }
        })
        builder.setCancel("取消",
            object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        builder.show()
    }

    // The adapter is created on the first call; later calls only swap its list. Tapping a result
    // reports a use count, builds a new ADD item from the product and opens the edit screen. The
    // edited item comes back through onActivityResult.
    private fun initSearchAdapter(list: MutableList<WesternMedicineList>){
        if(mSearchAdapter == null){
            mSearchAdapter = WestMedicineSearchAdapter(this,list) {
                //add
                mPresenter!!.updateUseCount(it.hospitalId, brandId ?: "", it.prodId, "10")
                val dto = OrdMobileWmFeeDetailDto().apply {
                    formNum = it.formNum
                    inquiryOrdId = this@WesternMedicineActivity.inquiryOrdId
                    formUnit = it.formUnit
                    ljhyCode = it.ljhyCode
                    brandId = this@WesternMedicineActivity.brandId
                    operType = Constant.Type.ADD
                    userId = this@WesternMedicineActivity.userId
                    itemId = it.prodId
                    itemType = it.prodType
                    prodName = it.prodName
                    prodId = it.prodId
                    prodType = it.prodType
                    genericName = it.genericName
                    // For genericName "A", prodName "B" and prodSpec "10mg" this gives "A (B)
                    // 10mg". If prodName is null or empty, it gives "A 10mg".
                    feeName = "${it.genericName}${it.prodName?.let { name -> if (name.isEmpty()) "" else " ($name)" } ?: ""} ${it.prodSpec}"
                    usageType = it.usageType
                    frequency = it.frequency
                    prodSpec = it.prodSpec
                    // A split product is priced and counted in its split unit, so isSplit "1"
                    // picks splitUnit; any other value picks prodUnit.
                    unit = if(it.isSplit == "1") it.splitUnit else it.prodUnit
                    splitUnit = it.splitUnit
                    prodUnit = it.prodUnit
                    doseUnit = it.singleUnit
                    singleDose = it.singleDose
                    isSplit = it.isSplit
                    splitPrice = it.splitPrice
                    retailPrice = it.retailPrice
                    remark = it.remark
                }
                WesternMedicineEditActivity.launch(this, dto)
            }
            recycler_search.layoutManager = LinearLayoutManager(this)
            recycler_search.adapter = mSearchAdapter
        }else{
            mSearchAdapter!!.list = list
            mSearchAdapter!!.notifyDataSetChanged()
        }
    }

    // Moves focus to edt_focus before clearing the text, so the text watcher's focus check skips a
    // search for the empty string.
    private fun closeSearch() {
        if (layout_search.visibility == View.VISIBLE) {
            layout_search.visibility = View.GONE
            edt_focus.requestFocus()
            edit_search.setText("")
        }
    }

    // The adapter is created once, with two callbacks. The first focuses the search box, shows the
    // panel only when a hospital is known and focus was taken, and then searches. The second asks
    // to confirm a deletion. Later calls replace the list and refresh the view.
    private fun initAdapter(list: ArrayList<OrdMobileWmFeeDetailDto>) {
        if(mAdapter == null){
            mAdapter = WestMedicineAdapter(this, list, {
                edit_search.requestFocus()
                if (mProdSourceHosId != null) {
                    if (edit_search.hasFocus())layout_search.visibility = View.VISIBLE
                }
                mPresenter!!.searchProd(edit_search.text.toString(), mProdSourceHosId ?: "",prodSourceType ?: "1")
            }, {
                initDeleteDialog(it)
            })
            recyclerView.adapter = mAdapter
        }else{
            mAdapter!!.list = list
            mAdapter!!.notifyDataSetChanged()
        }
    }

    // Builds a copy without the item and passes it through resetData, so the repeat flags are
    // recomputed over the remaining items. Only an item that was already saved (EDIT) is recorded
    // for deletion.
    private fun initDeleteDialog(tcmInfo: OrdMobileWmFeeDetailDto) {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("确认删除？")
        builder.setCommit("删除", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                val tempList = arrayListOf<OrdMobileWmFeeDetailDto>().apply {
                    mAdapter?.list?.let {
                        addAll(it)
                    }
                    remove(tcmInfo)
                }
                initAdapter(resetData(tempList))
                if (tcmInfo.operType == Constant.Type.EDIT){
                    tcmInfo.operType = Constant.Type.DELETE
                    deleteWmList.add(tcmInfo)
                }
                builder!!.dismiss()
            }
        })
        builder.setCancel("取消",
            object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        builder.show()
    }

    // Sets repeat to 1 on each item whose genericName appears more than once in the list, else 0,
    // by comparing every pair. For example, generic names [A, B, A] give flags 1, 0, 1. Two null
    // names count as equal. The items are changed in place and returned in a new list in the same
    // order.
    private fun resetData(list: ArrayList<OrdMobileWmFeeDetailDto>): ArrayList<OrdMobileWmFeeDetailDto> {
        val resultList = arrayListOf<OrdMobileWmFeeDetailDto>()
        var temp: Int
        list.forEach {
            temp = 0
            val sameList = arrayListOf<OrdMobileWmFeeDetailDto>()
            list.forEach { map2 ->
                if (map2.genericName == it.genericName) {
                    sameList.add(map2)
                }
            }
            Log.i("number   : ", "${sameList.size}")
            if (sameList.size > 1) {
                temp = 1
            }
            it.repeat = temp
            resultList.add(it)
        }
        return resultList
    }

    // The first back press closes an open search panel and parks focus on edt_focus; the next one
    // finishes.
    override fun onBackPressed() {
        if (layout_search.visibility == View.VISIBLE) {
            layout_search.visibility = View.GONE
            edt_focus.isFocusable = true
            edt_focus.isFocusableInTouchMode = true
            edt_focus.requestFocus()
            edit_search.setText("")
        } else {
            finish()
        }
    }

    // Ignores an empty answer. If a hospital was already chosen and appears in the list, it is
    // kept and its name and type are refreshed. If it does not appear, nothing changes. With no
    // chosen hospital, the first entry is selected. After that, a search runs if the box has
    // focus.
    override fun getParameterSuccess(list: List<ParameterBean>) {
        if(list.isNullOrEmpty())return
        tv_hospital_name.visibility = View.VISIBLE
        mParameterList = list
        tv_hospital_name.setCompoundDrawables(null,null,if(list.size > 1) drawableRight else null,null)
        if(mProdSourceHosId != null){
            // 沿用已选的来源医院
            val equals = mParameterList!!.map { it.prodSourceHosId }.toList()
            val use = mProdSourceHosId!!
            if(equals.contains(use)){
                tv_hospital_name.text = list[equals.indexOf(use)].prodSourceHosName
                wmInfo?.apply {
                    prodSourceHosId = use
                    prodSourceHosName = list[equals.indexOf(use)].prodSourceHosName
                }
                prodSourceType = list[equals.indexOf(use)].prodSourceType
                info?.prodSourceType = prodSourceType
            }
        }else{
            // 默认选第一个
            info?.apply {
                prodSourceHosId = list[0].prodSourceHosId
                prodSourceHosName = list[0].prodSourceHosName
                prodSourceType = list[0].prodSourceType
            }
            tv_hospital_name.text = list[0].prodSourceHosName
            mProdSourceHosId = list[0].prodSourceHosId
            prodSourceType = list[0].prodSourceType
            wmInfo?.apply {
                prodSourceHosId = list[0].prodSourceHosId
                prodSourceHosName = list[0].prodSourceHosName
            }
        }
        if (edit_search.hasFocus()) mPresenter!!.searchProd(edit_search.text.toString(),
                mProdSourceHosId ?: "",
                prodSourceType ?: "")
    }

    // Only list results are handled, and any list opens the search panel. An empty list shows the
    // empty state; otherwise the results are shown.
    override fun showDataSuccess(data: Any) {
        if(data is List<*>){
            if (layout_search.visibility != View.VISIBLE) layout_search.visibility = View.VISIBLE
            if (data.isEmpty()) {
                searchProgressLayout.showEmpty("暂无搜索结果", 0)
            } else {
                searchProgressLayout.showContent()
                // Unchecked cast: the element type is taken on trust from the presenter's search
                // result.
                initSearchAdapter(data as MutableList<WesternMedicineList>)
            }
        }
    }

    override fun showDataError(str: String) {
        searchProgressLayout.showError(str){}
    }

    // Handles results that carry request code 10000. A pos of -1 appends the returned item; any
    // other pos replaces the item at that index. For example, with 3 items, pos -1 gives 4 items
    // and a scroll to index 3.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        if (requestCode == 10000) {
            closeSearch()
            val selectWm = data.getSerializableExtra("info") as OrdMobileWmFeeDetailDto
            val pos = data.getIntExtra("pos", -1)
            val tempList = arrayListOf<OrdMobileWmFeeDetailDto>().apply {
                mAdapter?.list?.let {
                    addAll(it)
                }
                if (pos == -1) {
                    add(selectWm)
                }else{
                    set(pos, selectWm)
                }
            }
            initAdapter(resetData(tempList))
            // The scroll waits 100 ms so the refreshed list is laid out first. With no adapter it
            // scrolls to index 0.
            RxTimerUtil.postDelay(100){
                recyclerView.scrollToPosition((mAdapter?.itemCount ?: 1) - 1)
            }
        }
    }

    // These have private setters, so callers read them as fixed values. REQUEST_CODE 3 is the
    // request code launch uses, so the caller's onActivityResult receives the EDIT result under
    // it.
    companion object {
        var NEW = 1
            private set
        var EDIT = 2
            private set
        var REQUEST_CODE = 3
            private set

        fun launch(context: Activity, fromType: Int = NEW, info: AdviseInfo, wmInfo: OrdMobileWmDto) = context.startActivityForResult(
            Intent(context, WesternMedicineActivity::class.java)
                .putExtra("fromType", fromType)
                .putExtra("info", info)
                .putExtra("wmInfo", wmInfo),REQUEST_CODE)
    }

    // Hooks read by BaseUiActivity to build the toolbar; the right title labels the clear button
    // handled in initListener.
    override fun getToolbarRightTitleColor(): Int = R.color.color_7A8F99
    override fun hintToolbarRight(): Boolean = false
    override fun getToolbarRightTitle(): String = "清空"
    override fun attachChildLayoutRes(): Int = R.layout.activity_western_medicine
    override fun getToolbarLayout(): Int = R.layout.base_toolbar_medicine
    override fun getToolbarBgColor(): Int = R.color.white
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
}
