/*
 * Lets a user build or edit the list of inspection items for one advice record. It reads an
 * AdviseInfo and an optional OrdInspectResDto from the launching intent, asks the presenter for
 * the available product-source hospitals, and searches items as the user types. A picked search
 * result becomes an OrdMobileWmFeeDetailDto row, sometimes after body parts are chosen in a bottom
 * dialog; each change to the rows passes through resetData and then initAdapter, so duplicate
 * names stay flagged. Removed rows that arrived with operType EDIT collect in deleteInsList, and
 * on submit both lists go into insInfo, which is either passed to DoctorAdviseActivity (NEW) or
 * returned as the activity result (ADD, EDIT).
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
import com.selnevel.www.presenter.prescription.InspectPresenter
import com.selnevel.www.presenter.prescription.ParameterPresenter
import com.selnevel.www.ui.prescription.adapter.InspectAdapter
import com.selnevel.www.ui.prescription.adapter.InspectSearchAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.InspectSearchBean
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.ui.prescription.bean.Part
import com.selnevel.www.ui.prescription.bean.PmcInspectAdvicesBean
import com.selnevel.www.ui.prescription.bean.TreatmentDetailBean
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.BottomInspectDialog
import com.selnevel.www.widget.ClinicDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.SimpleDividerItemDecoration

import kotlinx.android.synthetic.main.activity_inspect.*
import kotlinx.android.synthetic.main.base_toolbar_medicine.*

class InspectActivity : BaseUiActivity(), ParameterPresenter.ParameterView {

  // Values for the "fromType" extra, which decides what submit does with the finished insInfo.
  companion object {
    val NEW = 1
    val ADD = 2
    val EDIT = 3
    val REQUEST_CODE = 0x05
    /**
     * Starts the screen for REQUEST_CODE; passing no insInfo makes the screen start from an empty
     * OrdInspectResDto.
     */
    fun launch(
      context: Activity, fromType: Int = NEW, info: AdviseInfo,
      insInfo: OrdInspectResDto? = null
    ) {
      context.startActivityForResult(
        Intent(context, InspectActivity::class.java).putExtra("fromType", fromType)
          .putExtra("info", info).putExtra("insInfo", insInfo), REQUEST_CODE
      )
    }
  }

  var mPresenter: InspectPresenter? = null
  // Falls back to ADD when the extra is absent, even though launch itself defaults to NEW.
  private val fromType: Int by lazy { intent.getIntExtra("fromType", ADD) }
  // Rows that came in with operType EDIT and were removed or cleared, already re-flagged DELETE;
  // submit appends them to insInfo.deleteInspectList.
  private val deleteInsList = ArrayList<OrdMobileWmFeeDetailDto>()
  var mAdapter: InspectAdapter? = null
  var brandId: String? = null
  private var userId: String? = null
  private var mParameterList: List<ParameterBean>? = null
  private var mSearchAdapter: InspectSearchAdapter? = null
  private var mProdSourceHosId: String? = null
  // Bounds are set here because setCompoundDrawables draws with the drawable's own bounds and
  // shows nothing without them.
  private val drawableRight: Drawable by lazy {
    ContextCompat.getDrawable(this, R.mipmap.ic_down_arrow_black)!!
      .apply { setBounds(0, 0, minimumWidth, minimumHeight) }
  }
  private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
  private var inquiryOrdId: String? = null
  private var info: AdviseInfo? = null
  private var prodSourceType: String? = null
  private var insInfo: OrdInspectResDto? = null
  // Working copy of the incoming rows; showDataSuccess replaces it when a TreatmentDetailBean
  // arrives.
  private var insData: ArrayList<OrdMobileWmFeeDetailDto>? = null

  override fun attachChildLayoutRes(): Int = R.layout.activity_inspect
  // Every later mPresenter!! call relies on this having run and on onViewDetach not yet having
  // cleared it.
  override fun onViewAttach() {
    mPresenter = InspectPresenter()
    mPresenter!!.attachView(this, this)
  }

  override fun onViewDetach() {
    mPresenter!!.detachView()
    mPresenter = null
  }

  override fun getToolbarLayout(): Int {
    return R.layout.base_toolbar_medicine
  }

  override fun getToolbarBackIcon(): Int {
    return R.mipmap.nav_icon_back
  }

  override fun getToolbarBgColor(): Int {
    return R.color.white
  }

  private fun getSerializableData() {
    // Throws if "info" is missing; without "insInfo" the screen starts from an empty one.
    info = intent.getSerializableExtra("info") as AdviseInfo
    brandId = info!!.brandId
    userId = info!!.userId
    inquiryOrdId = info!!.inquiryOrdId
    mProdSourceHosId = info!!.prodSourceHosId
    prodSourceType = info!!.prodSourceType
    mDiagnosisSubmitBean = info!!.mDiagnosisSubmitBean
    // After this line insInfo is never null, so the insInfo!! on submit cannot fail.
    insInfo = intent.getSerializableExtra("insInfo") as? OrdInspectResDto ?: OrdInspectResDto()
    val insData = insInfo?.inspectList ?: ArrayList()
    // A new list object, so adding or removing rows does not touch insInfo.inspectList before
    // submit; the row objects themselves are shared.
    this.insData = ArrayList(insData)
  }

  // getSerializableData must come first because initAdapter reads insData; an empty list opens the
  // search field with the keyboard, otherwise the search panel is hidden and edt_focus is made
  // able to take focus.
  override fun initView() {
    edit_search.hint = "搜索检查项目"
    getSerializableData()
    initAdapter(resetData(insData!!))
    if (insData!!.isEmpty()) {
      showSoftInputFromWindow(edit_search)
      edit_search.requestFocus()
    } else {
      layout_search.visibility = View.GONE
      edt_focus.isFocusable = true
      edt_focus.isFocusableInTouchMode = true
    }
  }

  override fun initData() {
    mPresenter!!.getParameter(brandId, mDiagnosisSubmitBean?.leadId ?: "", Constant.SubjectType.INSPECT)
  }

  override fun initListener() {
    btn_toolbar_right.setOnClickListener {
      // Asks to clear unless the row list is known to be empty; a null adapter or list still
      // passes, since null != 0.
      if (mAdapter?.list?.size != 0) initChangeHospitalDialog()
    }
    btn_clear_edit.setOnClickListener { edit_search.setText("") }
    edit_search.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        btn_clear_edit.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
        // Searching needs a known hospital and a focused field, so setText("") after focus has
        // moved to edt_focus does not start a search.
        if (mProdSourceHosId != null && edit_search.hasFocus()) mPresenter!!.searchProd(
          edit_search.text.toString(), mProdSourceHosId ?: "", prodSourceType ?: "1", brandId!!
        )
      }
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
    // Rows without parts block submit; an empty list is allowed and submits as empty.
    btn_submit.setOnClickListener {
      val list = mAdapter?.list ?: ArrayList()
      if (list.isNotEmpty()) {
        if (checkNullBean(list)) {
          CustomToast(this, "请选择部位！").show()
          return@setOnClickListener
        }
      }
      insInfo?.inspectList = list
      // Deleted entries are appended to the existing deleteInspectList rather than replacing it.
      insInfo?.deleteInspectList?.addAll(deleteInsList)
      if (fromType == NEW) {
        val detail = DoctorAdviseDetail()
        detail.adviseType = Constant.SubjectType.INSPECT
        detail.ordMobileDiagnosisDto = info?.mDiagnosisSubmitBean
        detail.ordInspectResDto = OrdMobileInspectResDto(arrayListOf(insInfo!!))
        DoctorAdviseActivity.launch(this, info!!, detail)
      } else if (fromType == ADD || fromType == EDIT) {
        val intent = Intent()
        intent.putExtra("info", info)
        intent.putExtra("fromType", fromType)
        intent.putExtra("insInfo", insInfo)
        intent.putExtra("prodSourceType", prodSourceType)
        setResult(Activity.RESULT_OK, intent)
      }
      // Finishes on every branch; any other fromType closes without setting a result.
      finish()
    }
    tv_hospital_name.setOnClickListener { if ((mParameterList?.size ?: 0) > 1) showPop() }
  }

  // Walks every row instead of stopping at the first hit, so every row missing parts gets a red
  // hint; tvParts must already be set on the row, presumably by the adapter.
  private fun checkNullBean(list: List<OrdMobileWmFeeDetailDto>?): Boolean {
    var hasNull = false
    list?.forEach {
      if (it.ordInspectAdviceParts == null || it.ordInspectAdviceParts!!.isEmpty()) {
        it.tvParts!!.setHintTextColor(ContextCompat.getColor(this, R.color.color_E73146))
        hasNull = true
      }
    }
    return hasNull
  }

  // With no bean it only clears the rows; with a bean it clears and then switches hospital. EDIT
  // rows become DELETE entries first, so clearing still records them for deletion on submit.
  private fun initChangeHospitalDialog(bean: ParameterBean? = null) {
    val builder = MessageDialog.Builder(this)
    builder.setMessage(if (bean == null) "是否清空？" else "切换后将清空，是否继续？")
    builder.setCommit("确认", object : MessageDialog.OnClickListener {
      override fun onClick(builder: MessageDialog.Builder?) {
        builder!!.dismiss()
        mAdapter?.list?.forEach {
          if (it.operType == Constant.Type.EDIT) {
            it.operType = Constant.Type.DELETE
            deleteInsList.add(it)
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
          // insInfo gets the hospital id and name but, unlike info, not prodSourceType.
          insInfo?.prodSourceHosId = bean.prodSourceHosId
          insInfo?.prodSourceHosName = bean.prodSourceHosName
          // Re-runs the current query against the new hospital only while the search panel is
          // open.
          if (layout_search.visibility == View.VISIBLE) mPresenter!!.searchProd(
            edit_search.text.toString(), mProdSourceHosId ?: "", prodSourceType ?: "1", brandId!!
          )
        }
      }
    })
    builder.setCancel("取消", object : MessageDialog.OnClickListener {
      override fun onClick(builder: MessageDialog.Builder?) {
        builder!!.dismiss()
      }
    })
    builder.show()
  }

  // Reached only from the hospital label when more than one hospital is available.
  private fun showPop() {
    ClinicDialog(this, mParameterList ?: ArrayList())
      .builder()
      .setOnClick(object : ClinicDialog.ClickListener {
        override fun onclick(bean: ParameterBean) {
          initChangeHospitalDialog(bean)
        }
      })
      .show()
  }

  // The adapter and RecyclerView setup are created once; later results only swap the list and
  // notify.
  private fun initSearchAdapter(list: List<InspectSearchBean>) {
    mSearchAdapter.run {
      if (this == null) {
        mSearchAdapter = InspectSearchAdapter(this@InspectActivity, list, {
          closeSearch()
          // Records a use of the chosen item with the picked item's hospital and category ids.
          mPresenter!!.updateUseCount(it.hospitalId ?: "", brandId ?: "", it.categoryId ?: "", "4")
          // Copies the current rows so the new item is added to a fresh list that is then passed
          // through resetData.
          val list = ArrayList(mAdapter!!.list!!)
          val bean = OrdMobileWmFeeDetailDto()
          bean.run {
            allowDiscount = it.allowDiscount
            feeName = it.inspectAdviceName
            ljhyCode = it.ljhyCode
            operType = Constant.Type.ADD
            unit = it.unit
            amount = "1"
            itemId = it.inspectAdviceId
            retailPrice = it.retailPrice
            try {
              // totalPrice is filled only when retailPrice parses as an Int; "12.5" or a null
              // price throws, is caught, and leaves totalPrice unset.
              totalPrice = it.retailPrice!!.toInt()
            } catch (e: Exception) {
              e.printStackTrace()
            }
            brandId = this@InspectActivity.brandId
            selectOrdInspectAdviceParts = it.parts
          }
          // Items with no real parts are added at once with the placeholder part; otherwise the
          // parts dialog decides what is stored.
          if (partsNull(bean)) {
            list.add(bean)
            initAdapter(resetData(list))
          } else BottomInspectDialog(
            this@InspectActivity, bean.selectOrdInspectAdviceParts ?: ArrayList()
          ).builder().setCanceledOnTouchOutside(true).setOnClick(object : BottomInspectDialog.ClickListener {
            override fun onclick(str: String, data: List<Part>) {
              bean.partNames = str ?: ""
              bean.ordInspectAdviceParts = data ?: ArrayList()
              list.add(bean)
              initAdapter(resetData(list))
            }

            // Closing the dialog still adds the row with whatever parts it already had; if it has
            // none, checkNullBean flags it on submit.
            override fun onDismiss() {
              list.add(bean)
              initAdapter(resetData(list))
            }
          }).show()
        })
        recycler_search.layoutManager = LinearLayoutManager(this@InspectActivity)
        recycler_search.addItemDecoration(SimpleDividerItemDecoration(this@InspectActivity))
        recycler_search.adapter = mSearchAdapter
      } else {
        mSearchAdapter!!.list = list
        mSearchAdapter!!.notifyDataSetChanged()
      }
    }
  }

  // Returns true and sets a placeholder part when the item has no selectable parts.
  fun partsNull(bean: OrdMobileWmFeeDetailDto): Boolean {
    // A one-element list whose part id is null or empty counts as having no parts, the same as a
    // null or empty list.
    if (bean.selectOrdInspectAdviceParts.isNullOrEmpty() ||
      bean.selectOrdInspectAdviceParts!!.size == 1 && bean.selectOrdInspectAdviceParts?.get(0)?.id.isNullOrEmpty()) {
      bean.ordInspectAdviceParts = arrayListOf(Part("0", "-", "-"))
      return true
    }
    return false
  }

  // Does nothing while the panel is already hidden.
  fun closeSearch() {
    if (layout_search.visibility == View.VISIBLE) {
      layout_search.visibility = View.GONE
      // Focus moves away before the text is cleared, so the TextWatcher sees an unfocused field
      // and does not search for "".
      edt_focus.requestFocus()
      edit_search.setText("")
    }
  }

  // The first call creates the adapter with two callbacks, one for add-click and one for delete;
  // later calls replace its list and notify.
  fun initAdapter(list: ArrayList<OrdMobileWmFeeDetailDto>) {
    mAdapter.let {
      if (it == null) {
        mAdapter = InspectAdapter(this@InspectActivity, list, {
          edit_search.requestFocus()
          // The panel opens only when a hospital is known, but the search below runs either way,
          // using "" as the hospital id.
          if (mProdSourceHosId != null && edit_search.hasFocus()) layout_search.visibility = View.VISIBLE
          mPresenter!!.searchProd(
            edit_search.text.toString(), mProdSourceHosId ?: "", prodSourceType ?: "1", brandId!!
          )
        }, { bean -> initDeleteDialog(bean) })
        recyclerView.adapter = mAdapter
      } else {
        mAdapter!!.list = list
        mAdapter!!.notifyDataSetChanged()
      }
    }
  }

  // Marks items whose name occurs more than once in the list.
  fun resetData(list: ArrayList<OrdMobileWmFeeDetailDto>): ArrayList<OrdMobileWmFeeDetailDto> {
    val newList: ArrayList<OrdMobileWmFeeDetailDto> = ArrayList()
    // Compares every pair, so n rows cost n² checks. Names [A, B, A] give repeat 1, 0, 1; the same
    // objects are returned in the same order, updated in place.
    for (bean in list) {
      val divisionList: ArrayList<OrdMobileWmFeeDetailDto> = ArrayList()
      for (porBoot in list) {
        if (porBoot.feeName == bean.feeName) divisionList.add(porBoot)
      }
      val number = divisionList.size
      NLog.i("number   : ", number.toString())
      if (number > 1) bean.repeat = 1 else bean.repeat = 0
      newList.add(bean)
    }
    return newList
  }

  // Removes from a copy and re-flags duplicates; only EDIT rows are kept for deletion, while rows
  // added on this screen are simply dropped.
  private fun initDeleteDialog(proInfo: OrdMobileWmFeeDetailDto) {
    val builder = MessageDialog.Builder(this)
    builder.setMessage("确认删除？")
    builder.setCommit("删除", object : MessageDialog.OnClickListener {
      override fun onClick(builder: MessageDialog.Builder?) {
        val list = ArrayList(mAdapter?.list ?: ArrayList())
        list.remove(proInfo)
        initAdapter(resetData(list))
        if (proInfo.operType == Constant.Type.EDIT) {
          proInfo.operType = Constant.Type.DELETE
          deleteInsList.add(proInfo)
        }
        builder!!.dismiss()
      }
    })
    builder.setCancel("取消", object : MessageDialog.OnClickListener {
      override fun onClick(builder: MessageDialog.Builder?) {
        builder!!.dismiss()
      }
    })
    builder.show()
  }

  // Asks for confirmation, then finishes the activity.
  private fun initExitDialog() {
    val builder = MessageDialog.Builder(this)
    builder.setMessage("确认退出？")
    builder.setCommit("确认", object : MessageDialog.OnClickListener {
      override fun onClick(builder: MessageDialog.Builder?) {
        finish()
        builder!!.dismiss()
      }
    })
    builder.setCancel("取消", object : MessageDialog.OnClickListener {
      override fun onClick(builder: MessageDialog.Builder?) {
        builder!!.dismiss()
      }
    })
    builder.show()
  }

  override fun getParameterSuccess(list: List<ParameterBean>) {
    // With no hospitals the label stays hidden and mParameterList stays null, so the picker cannot
    // open.
    if (list.isNullOrEmpty()) return
    tv_hospital_name.visibility = View.VISIBLE
    mParameterList = list
    tv_hospital_name.setCompoundDrawables(null, null, if (list.size > 1) drawableRight else null, null)
    // An id that came in with the advice locks the picker if that id is in the list; an id missing
    // from the list leaves the label and type as they were.
    if (mProdSourceHosId != null) {
      val idList = mParameterList!!.map { it.prodSourceHosId }
      if (idList.contains(mProdSourceHosId!!)) {
        tv_hospital_name.setCompoundDrawables(null, null, null, null)
        tv_hospital_name.isEnabled = false
        // With ids [h1, h2] and mProdSourceHosId h2, indexOf gives 1, so the second entry supplies
        // the name and type.
        tv_hospital_name.text = list[idList.indexOf(mProdSourceHosId!!)].prodSourceHosName
        prodSourceType = list[idList.indexOf(mProdSourceHosId!!)].prodSourceType
        insInfo?.prodSourceHosId = mProdSourceHosId
        insInfo?.prodSourceHosName = list[idList.indexOf(mProdSourceHosId!!)].prodSourceHosName
      }
    } else {
      // With no incoming id the first hospital becomes the default and is copied into both info
      // and insInfo.
      tv_hospital_name.text = list[0].prodSourceHosName
      mProdSourceHosId = list[0].prodSourceHosId
      prodSourceType = list[0].prodSourceType
      info?.prodSourceHosId = list[0].prodSourceHosId
      info?.prodSourceHosName = list[0].prodSourceHosName
      info?.prodSourceType = list[0].prodSourceType
      insInfo?.prodSourceHosId = list[0].prodSourceHosId
      insInfo?.prodSourceHosName = list[0].prodSourceHosName
    }
    // Runs any query typed before the hospitals arrived, now with a hospital id.
    if (edit_search.hasFocus()) mPresenter!!.searchProd(
      edit_search.text.toString(), mProdSourceHosId ?: "", prodSourceType ?: "1", brandId!!
    )
  }

  // A List means search results and anything else is checked as a TreatmentDetailBean; the list
  // cast is unchecked and assumes InspectSearchBean elements.
  override fun showDataSuccess(data: Any) {
    if (data is List<*>) {
      if (layout_search.visibility != View.VISIBLE) layout_search.visibility = View.VISIBLE
      if ((data as List<InspectSearchBean>).isEmpty()) {
        // An empty result shows the empty state and leaves the previous search adapter data
        // unchanged.
        searchProgressLayout.showEmpty("暂无搜索结果", 0)
        return
      }
      searchProgressLayout.showContent()
      initSearchAdapter(data)
    } else if (data is TreatmentDetailBean) {
      if (data.ordMobileFeeDetail.isNotEmpty()) {
        for (bean in data.ordMobileFeeDetail) {
          val list: ArrayList<Part> = ArrayList()
          // Gathers the chosen parts for this fee row from every inspect row with the same
          // feeDetailOrdId, e.g. two inspect rows for f1 give f1 two parts.
          for (bean1 in data.ordMobileInspect) {
            if (bean.feeDetailOrdId == bean1.feeDetailOrdId) list.add(
              Part(bean1.partId, bean1.partName)
            )
          }
          bean.ordInspectAdviceParts = list
          val pmcInspectAdvicesBeans: List<PmcInspectAdvicesBean> = data.pmcInspectAdvices
          val map = mutableMapOf<String?, List<Part>?>()
          pmcInspectAdvicesBeans.forEach { map[it.inspectAdviceId] = it.parts }
          // Selectable parts come from the advice whose inspectAdviceId equals the row's itemId; a
          // non-empty map without that id sets them to null.
          if (map.isNotEmpty()) bean.selectOrdInspectAdviceParts = map[bean.itemId]
        }
        // Replaces the rows outright, while deleteInsList keeps whatever it already holds.
        insData = ArrayList(data.ordMobileFeeDetail)
        initAdapter(resetData(insData!!))
      }
    }
  }

  override fun showDataError(message: String) {
    // The retry listener is empty, so tapping it does nothing.
    searchProgressLayout.showError(message, View.OnClickListener {  })
  }

  // The first back press only closes an open search panel and returns focus to edt_focus;
  // otherwise the screen finishes without setting a result.
  override fun onBackPressed() {
    if (layout_search.visibility == View.VISIBLE) {
      layout_search.visibility = View.GONE
      edt_focus.isFocusable = true
      edt_focus.isFocusableInTouchMode = true
      edt_focus.requestFocus()
      edit_search.setText("")
    } else finish()
  }

  override fun getToolbarRightTitle(): String {
    return "清空"
  }

  override fun getToolbarRightTitleColor(): Int {
    return R.color.color_7A8F99
  }

  override fun hintToolbarRight(): Boolean {
    return false
  }
}
