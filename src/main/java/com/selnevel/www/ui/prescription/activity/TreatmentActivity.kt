/*
 * Lets the user build or edit a prescription's list of treatment items. It reads an AdviseInfo and
 * an optional OrdProjectResDto from the launching Intent and shows the items through
 * TreatmentAdapter. It searches products through TreatPresenter, whose results come back in
 * showDataSuccess and fill TreatmentSearchAdapter. getParameterSuccess settles which source
 * hospital is used, and mProdSourceHosId, prodSourceType and brandId feed every search. Clearing,
 * switching hospital or deleting turns EDIT items into DELETE entries in deleteList. On submit the
 * working list and deleteList are written into treatInfo, which either opens DoctorAdviseActivity
 * (NEW) or is returned as the activity result (ADD or EDIT).
 */
package com.selnevel.www.ui.prescription.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.presenter.prescription.ParameterPresenter
import com.selnevel.www.presenter.prescription.TreatPresenter
import com.selnevel.www.ui.prescription.adapter.TreatmentAdapter
import com.selnevel.www.ui.prescription.adapter.TreatmentSearchAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobileProjectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.ui.prescription.bean.TreatProdSearchBean
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.ClinicDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.SimpleDividerItemDecoration
import kotlinx.android.synthetic.main.activity_treatment.*
import kotlinx.android.synthetic.main.base_toolbar_medicine.*

class TreatmentActivity : BaseUiActivity(), ParameterPresenter.ParameterView {
    // Source-hospital options from getParameterSuccess. It is null until that callback, and the
    // hospital picker opens only when it holds two or more entries.
    private var mParameterList: List<ParameterBean>? = null
    // Selected source hospital. The text watcher skips searching while it is null; the other
    // search calls send "" instead.
    private var mProdSourceHosId: String? = null
    private var inquiryOrdId: String? = null
    private var userId: String? = null
    private var brandId: String? = null
    private var prodSourceType: String? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    // Prescription DTO that submit fills in and hands on. It is created empty when the Intent
    // carries none.
    private var treatInfo: OrdProjectResDto? = null
    private var info: AdviseInfo? = null
    private var data: ArrayList<OrdMobileWmFeeDetailDto>? = null
    // Its list, not data, holds the current items: submit, clear and delete all read
    // mAdapter.list.
    private var mAdapter: TreatmentAdapter? = null
    private var mSearchAdapter: TreatmentSearchAdapter? = null

    companion object {
        /**
         * Launch modes. On submit, NEW opens DoctorAdviseActivity, while ADD and EDIT return the
         * result to the caller.
         */
        val NEW = 1
        val ADD = 2
        val EDIT = 3
        val REQUEST_CODE = 6

        /**
         * fromType defaults to NEW here, but the lazy fromType below falls back to ADD if the
         * extra is absent. launch always puts the extra, so that fallback only matters for Intents
         * built some other way.
         */
        fun launch(
            context: Activity,
            fromType: Int = NEW,
            info: AdviseInfo,
            treatInfo: OrdProjectResDto? = null
        ) {
            context.startActivityForResult(
                Intent(context, TreatmentActivity::class.java)
                    .putExtra("fromType", fromType)
                    .putExtra("info", info)
                    .putExtra("treatInfo", treatInfo),
                REQUEST_CODE
            )
        }
    }

    private val fromType by lazy {
        intent.getIntExtra("fromType", ADD)
    }
    // Items first loaded with operType EDIT that the user removed or cleared. Submit appends them
    // to treatInfo.deleteProjectList so the removal reaches the caller.
    private val deleteList = ArrayList<OrdMobileWmFeeDetailDto>()

    // setBounds is required because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
    // draws nothing for a drawable whose bounds are zero.
    private val drawableRight: Drawable by lazy {
        val right = ContextCompat.getDrawable(this, R.mipmap.ic_down_arrow_black)!!
        right.setBounds(
            0,
            0,
            right.minimumWidth,
            right.minimumHeight
        )
        right
    }
    private var mPresenter: TreatPresenter? = null
    // Callbacks from this presenter arrive in getParameterSuccess, showDataSuccess and
    // showDataError below.
    override fun onViewAttach() {
        mPresenter = TreatPresenter()
        mPresenter?.attachView(this, this)
    }

    override fun onViewDetach() {
        // Assumes onViewAttach ran first; otherwise the !! throws.
        mPresenter!!.detachView()
        mPresenter = null
    }


    private fun getSerializableData() {
        // The hard cast throws if the "info" extra is missing. The brand, user, inquiry and
        // hospital fields are copied out so later code reads plain fields.
        info = intent.getSerializableExtra("info") as AdviseInfo
        brandId = info?.brandId
        userId = info?.userId
        inquiryOrdId = info?.inquiryOrdId
        mProdSourceHosId = info?.prodSourceHosId
        prodSourceType = info?.prodSourceType
        mDiagnosisSubmitBean = info?.mDiagnosisSubmitBean
        treatInfo = intent.getSerializableExtra("treatInfo") as? OrdProjectResDto ?: OrdProjectResDto()
        // Works on a copy, so treatInfo.projectList only changes on submit. A missing treatInfo
        // starts an empty one.
        data = ArrayList(treatInfo?.projectList ?: ArrayList())
    }

    // With no items, the search box stays open with the keyboard up so the first item can be
    // added. Otherwise search is hidden and edt_focus can take focus, which keeps edit_search
    // unfocused. The text watcher and getParameterSuccess only search while edit_search has focus.
    override fun initView() {
        edit_search.hint = "搜索治疗项目"
        getSerializableData()
        initAdapter(data!!)
        if (data!!.isEmpty()) {
            showSoftInputFromWindow(edit_search)
            edit_search.requestFocus()        // 申请焦点
        } else {
            layout_search.visibility = View.GONE
            edt_focus.isFocusable = true
            edt_focus.isFocusableInTouchMode = true
        }
    }

    override fun initData() {
        // initData relies on brandId having been read by getSerializableData in initView. A
        // missing leadId is sent as "".
        mPresenter!!.getParameter(
            brandId,
            mDiagnosisSubmitBean?.leadId ?: "",
            Constant.SubjectType.TREATMENT
        )
    }

    override fun initListener() {
        btn_toolbar_right.setOnClickListener {
            // The clear button does nothing when the adapter list exists and is empty. Otherwise
            // it asks before clearing, without choosing a new hospital.
            if (mAdapter != null && mAdapter?.list != null && mAdapter?.list?.size == 0) return@setOnClickListener
            initChangeHospitalDialog()
        }

        btn_clear_edit.setOnClickListener {
            edit_search.setText("")
        }

        edit_search.addTextChangedListener(object : TextWatcher {
            // Each change toggles the clear button. Once a hospital is known, and while the box
            // has focus, it sends a new search. prodSourceType falls back to "1" here but to "" in
            // the other search calls.
            override fun afterTextChanged(s: Editable?) {
                btn_clear_edit.visibility =
                    if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE

                if (mProdSourceHosId != null && edit_search.hasFocus()) {
                    mPresenter!!.searchProd(
                        edit_search.text.toString(), mProdSourceHosId ?: "",
                        prodSourceType ?: "1", brandId!!
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Submit validates the quantities, writes the working list into treatInfo, then routes by
        // fromType.
        btn_submit.setOnClickListener {
            val list = mAdapter?.list ?: ArrayList()
            // An empty list skips the quantity check, so an empty project list can be submitted.
            if (list.isNotEmpty()) {
                val isNullBean = checkNullBean(list)
                if (isNullBean) {
                    CustomToast(this, "请输入数量！").show()
                    return@setOnClickListener
                }
            }
            treatInfo?.projectList = list
            treatInfo?.prodSourceHosId = mProdSourceHosId
            // A deleteProjectList from an earlier edit is kept and extended rather than replaced.
            if (treatInfo?.deleteProjectList == null) {
                treatInfo?.deleteProjectList = deleteList
            } else {
                treatInfo?.deleteProjectList?.addAll(deleteList)
            }
            if (fromType == NEW) {
                val adviseDetail = DoctorAdviseDetail()
                adviseDetail.adviseType = Constant.SubjectType.TREATMENT
                adviseDetail.ordMobileDiagnosisDto = info?.mDiagnosisSubmitBean
                // treatInfo is never null here, because getSerializableData always assigns it.
                adviseDetail.ordProjectResDto = OrdMobileProjectResDto(arrayListOf(treatInfo!!))
                DoctorAdviseActivity.launch(this, info!!, adviseDetail)
            } else if (fromType == ADD || fromType == EDIT) {
                val intent = Intent()
                intent.putExtra("fromType", fromType)
                intent.putExtra("info", info)
                intent.putExtra("prodSourceType", prodSourceType)
                intent.putExtra("treatDto", treatInfo)
                setResult(RESULT_OK, intent)
            }
            // Every branch finishes; a fromType other than NEW, ADD or EDIT closes without setting
            // a result.
            finish()
        }

        tv_hospital_name.setOnClickListener {
            // With zero or one hospital there is nothing to switch to. getParameterSuccess also
            // disables this view when the current hospital is found.
            if ((mParameterList?.size ?: 0) <= 1) return@setOnClickListener
            showPop()
        }
    }

    // Marks every item with an empty amount by turning its quantity hint red. It keeps looping
    // after the first hit so all such items are highlighted, and returns true if any was found.
    // Each flagged item needs edtNumber set, or the !! throws.
    private fun checkNullBean(list: List<OrdMobileWmFeeDetailDto>?): Boolean {
        var isNullBean = false
        list?.forEach {
            if (it.amount.isNullOrEmpty()) {
                it.edtNumber!!.setHintTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_E73146
                    )
                )
                isNullBean = true
            }
        }

        return isNullBean
    }

    // Choosing a hospital in ClinicDialog does not switch at once; it goes through the confirm
    // dialog first.
    private fun showPop() {
        ClinicDialog(this, mParameterList ?: ArrayList()).builder().setOnClick {
            initChangeHospitalDialog(
                it
            )
        }.show()
    }

    // A null bean means clear only; a non-null bean means clear and then switch hospital. On
    // confirm, EDIT items become DELETE entries in deleteList and ADD items are simply dropped.
    // For example, [A(EDIT), B(ADD)] puts A into deleteList and discards B. On a switch, the
    // hospital id, name and type are copied into the fields, info and treatInfo, so later searches
    // and the result use the new source.
    private fun initChangeHospitalDialog(bean: ParameterBean? = null) {
        val builder = MessageDialog.Builder(this)
        builder.setMessage(if (bean == null) "是否清空？" else "切换后将清空，是否继续？")
        builder.setCommit("确认") { dialog ->
            dialog!!.dismiss()
            mAdapter?.list?.forEach {
                if (it.operType == Constant.Type.EDIT) {
                    it.operType = Constant.Type.DELETE
                    deleteList.add(it)
                }
            }
            mAdapter?.clearData()

            if (bean != null) {
                tv_hospital_name.text = bean.prodSourceHosName
                mProdSourceHosId = bean.prodSourceHosId
                prodSourceType = bean.prodSourceType
                info?.prodSourceHosId = bean.prodSourceHosId
                info?.prodSourceHosName = bean.prodSourceHosName
                info?.prodSourceType = bean.prodSourceType
                treatInfo?.prodSourceHosId = bean.prodSourceHosId
                treatInfo?.prodSourceHosName = bean.prodSourceHosName
                // Re-searches only while the results panel is open, so the shown results match the
                // new hospital.
                if (layout_search.visibility == View.VISIBLE) {
                    mPresenter!!.searchProd(
                        edit_search.text.toString(), mProdSourceHosId ?: "",
                        prodSourceType ?: "", brandId!!
                    )
                }
            }
        }

        builder.setCancel("取消") { dialog -> dialog!!.dismiss() }
        builder.show()
    }

    // Builds the adapter and RecyclerView setup once; later calls only swap the list and refresh.
    private fun initSearchAdapter(list: List<TreatProdSearchBean>) {
        if (mSearchAdapter == null) {
            mSearchAdapter =
                TreatmentSearchAdapter(this, list
                ) {
                    // Tapping a result closes the panel, reports the use through updateUseCount,
                    // and appends a new ADD item built from the result's fields.
                    closeSearch()

                    mPresenter!!.updateUseCount(
                        it.hospitalId ?: "", it.brandId ?: "",
                        it.projectId ?: "", "5"
                    )
                    // Copies the list before adding, then resetData re-flags duplicate names
                    // before the list is handed back to the adapter.
                    val newList = ArrayList(mAdapter!!.list!!)
                    val dto =
                        OrdMobileWmFeeDetailDto().apply {
                            allowDiscount = it.allowDiscount
                            feeName = it.projectName
                            operType = Constant.Type.ADD
                            unit = it.projectUnit
                            retailPrice = it.retailPrice
                            itemId = it.projectId
                            ljhyCode = it.ljhyCode
                            brandId = this@TreatmentActivity.brandId
                        }
                    newList.add(dto)
                    initAdapter(resetData(newList))
                }
            recycler_search.layoutManager = LinearLayoutManager(this)
            recycler_search.addItemDecoration(SimpleDividerItemDecoration(this))
            recycler_search.adapter = mSearchAdapter
        } else {
            mSearchAdapter?.list = list
            mSearchAdapter?.notifyDataSetChanged()
        }
    }

    // Focus moves to edt_focus before the text is cleared, so the clearing does not start a search
    // in the text watcher.
    private fun closeSearch() {
        if (layout_search.visibility == View.VISIBLE) {
            layout_search.visibility = View.GONE
            edt_focus.requestFocus()
            edit_search.setText("")
        }
    }

    // The first call builds the adapter with two callbacks. The first one focuses the search box
    // and searches; the panel is shown only when a hospital is known and focus was granted. The
    // second one asks before deleting an item. Later calls reassign the list and refresh.
    private fun initAdapter(list: ArrayList<OrdMobileWmFeeDetailDto>) {
        if (mAdapter == null) {
            mAdapter =
                TreatmentAdapter(this, list, {
                    edit_search.requestFocus()
                    if (mProdSourceHosId != null && edit_search.hasFocus()) {
                        layout_search.visibility = View.VISIBLE
                    }
                    mPresenter!!.searchProd(
                        edit_search.text.toString(), mProdSourceHosId ?: "",
                        prodSourceType ?: "", brandId!!
                    )
                }, {
                    initDeleteDialog(it)
                })
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.list = list
            mAdapter?.notifyDataSetChanged()
        }
    }

    // Sets repeat to 1 on each item whose feeName occurs more than once, and to 0 otherwise. It
    // keeps the order and mutates the same objects. For example, the names [X, Y, X] give repeat
    // [1, 0, 1]. Null names count as equal to each other, and each item scans the whole list.
    private fun resetData(list: ArrayList<OrdMobileWmFeeDetailDto>): java.util.ArrayList<OrdMobileWmFeeDetailDto> {
        val resultList = ArrayList<OrdMobileWmFeeDetailDto>()
        list.forEach {
            val tempList = ArrayList<OrdMobileWmFeeDetailDto>()
            list.forEach { dto ->
                if (dto.feeName == it.feeName) {
                    tempList.add(dto)
                }
            }
            val number = tempList.size
            NLog.i("number   : ", number.toString())
            if (number > 1) it.repeat = 1
            else it.repeat = 0
            resultList.add(it)
        }

        return resultList
    }

    private fun initDeleteDialog(item: OrdMobileWmFeeDetailDto) {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("确认删除？")
        builder.setCommit("删除") { dialog ->
            val list = mAdapter?.list ?: ArrayList()
            val newList = ArrayList(list)
            // remove uses equals and drops only the first match.
            newList.remove(item)
            initAdapter(resetData(newList))
            // Only items that came from an existing prescription (EDIT) are recorded for deletion;
            // ADD items just disappear.
            if (item.operType == Constant.Type.EDIT) {
                item.operType = Constant.Type.DELETE
                deleteList.add(item)
            }
            dialog!!.dismiss()
        }

        builder.setCancel("取消") { dialog -> dialog!!.dismiss() }
        builder.show()
    }

    override fun onBackPressed() {
        // With the results panel open, Back only closes it and restores the focus parking.
        // Otherwise the screen closes without setting a result.
        if (layout_search.visibility == View.VISIBLE) {
            layout_search.visibility = View.GONE
            edt_focus.isFocusable = true
            edt_focus.isFocusableInTouchMode = true
            edt_focus.requestFocus()
            edit_search.setText("")
            return
        }
        finish()
    }

    private fun initExitDialog() {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("确认退出？")
        builder.setCommit("确认") { dialog ->
            finish()
            dialog!!.dismiss()
        }
        builder.setCancel("取消") { dialog -> dialog!!.dismiss() }
        builder.show()
    }

    // An empty list is ignored. The arrow appears only when there are several hospitals. If the
    // preset hospital is in the list, the label is locked to it and its type is taken from the
    // list; for example, "h2" in [h1, h2] uses index 1. A preset that is not found leaves the
    // label untouched and enabled. With no preset, the first entry is chosen.
    override fun getParameterSuccess(list: List<ParameterBean>) {
        if (list.isNullOrEmpty()) return
        tv_hospital_name.visibility = View.VISIBLE
        mParameterList = list
        tv_hospital_name.setCompoundDrawables(null, null, if (list.size > 1) drawableRight else null, null)

        if (mProdSourceHosId != null) {

            val mIdList = mParameterList!!.map { it.prodSourceHosId }
            if (mIdList.contains(mProdSourceHosId!!)) {
                tv_hospital_name.setCompoundDrawables(null, null, null, null)
                tv_hospital_name.isEnabled = false
                tv_hospital_name.text = list[mIdList.indexOf(mProdSourceHosId!!)].prodSourceHosName
                prodSourceType = list[mIdList.indexOf(mProdSourceHosId!!)].prodSourceType
                treatInfo?.prodSourceHosId = mProdSourceHosId
                treatInfo?.prodSourceHosName =
                    list[mIdList.indexOf(mProdSourceHosId!!)].prodSourceHosName
            }
        } else {
            tv_hospital_name.text = list[0].prodSourceHosName
            mProdSourceHosId = list[0].prodSourceHosId
            prodSourceType = list[0].prodSourceType
            info?.prodSourceHosId = list[0].prodSourceHosId
            info?.prodSourceHosName = list[0].prodSourceHosName
            info?.prodSourceType = list[0].prodSourceType
            treatInfo?.prodSourceHosId = list[0].prodSourceHosId
            treatInfo?.prodSourceHosName = list[0].prodSourceHosName
        }

        // Reissues the search with the resolved hospital if the user is already typing.
        if (edit_search.hasFocus()) {
            mPresenter!!.searchProd(
                edit_search.text.toString(), mProdSourceHosId ?: "",
                prodSourceType ?: "", brandId!!
            )
        }
    }

    // Anything that is not a List is ignored. The panel is shown even when there are no results,
    // so the empty state is visible.
    override fun showDataSuccess(data: Any) {
        if (data is List<*>) {
            if (layout_search.visibility != View.VISIBLE) {
                layout_search.visibility = View.VISIBLE
            }

            if (data.isEmpty()) {
                searchProgressLayout.showEmpty("暂无搜索结果", 0)
                return
            }

            searchProgressLayout.showContent()
            initSearchAdapter(data as List<TreatProdSearchBean>)
        }
    }

    // Errors appear in the search progress layout, with a retry action that does nothing.
    override fun showDataError(str: String) {
        searchProgressLayout.showError(str) {}
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_treatment
    }

    override fun hintToolbarRight(): Boolean {
        return false
    }

    override fun getToolbarLayout(): Int {
        return R.layout.base_toolbar_medicine
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    // This toolbar title is the clear button wired in initListener.
    override fun getToolbarRightTitle(): String {
        return "清空"
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.color_7A8F99
    }

}
