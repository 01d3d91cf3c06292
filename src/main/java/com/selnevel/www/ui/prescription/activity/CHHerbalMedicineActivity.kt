/*
 * Builds a Chinese herbal prescription from the AdviseInfo and optional OrdMobileTcmDto passed in
 * the launching Intent. The herb lines show in a two-column ChineseMedicineAdapter, and the user
 * can search products to add more lines. The presenter fetches the source hospitals, and the
 * chosen hospital's id and type are copied into the activity fields, info, tcmInfo and its
 * ordMobilePrescription; later product searches are filtered by them. Switching hospital or
 * tapping clear empties the list after a confirm dialog, and lines whose operType is EDIT move to
 * the adapter's deleteList. On submit, doses are checked and tcmInfo is sent on to
 * DoctorAdviseActivity for NEW or returned as the activity result for ADD and EDIT.
 */
package com.selnevel.www.ui.prescription.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.presenter.prescription.ChineseMedicinePresenter
import com.selnevel.www.presenter.prescription.ParameterPresenter
import com.selnevel.www.ui.prescription.adapter.ChineseMedicineAdapter
import com.selnevel.www.ui.prescription.adapter.ChineseMedicineSearchAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.ChineseMedicineList
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdTcmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.ClinicDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.SimpleDividerItemDecoration
import com.selnevel.www.widget.SoftKeyBoardListener
import kotlinx.android.synthetic.main.activity_c_h_herbal_medicine.*
import kotlinx.android.synthetic.main.base_toolbar_medicine.*
import com.selnevel.www.http.rx.subscribeOnMain

class CHHerbalMedicineActivity : BaseUiActivity(), ParameterPresenter.ParameterView {

    /**
     * Created in onViewAttach and nulled in onViewDetach. initData and the search-item callback
     * use it with !!, so they depend on being called between those two hooks.
     */
    private var mPresenter: ChineseMedicinePresenter? = null

    private var info: AdviseInfo? = null
    private var tcmInfo: OrdMobileTcmDto? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    /**
     * A copy of the incoming tcmList, so the adapter's list is a separate ArrayList from the one
     * in tcmInfo until submit assigns it back.
     */
    private var data: ArrayList<OrdMobileTcmFeeDetailDto>? = null
    private var adapter: ChineseMedicineAdapter? = null
    private var mSearchAdapter: ChineseMedicineSearchAdapter? = null
    /**
     * brandId, userId, mProdSourceHosId and prodSourceType are copied from info in initView. The
     * last two are overwritten whenever a source hospital is picked, and every later product
     * search uses them.
     */
    private var brandId: String? = null
    private var userId: String? = null
    private var mProdSourceHosId: String? = null
    private var prodSourceType: String? = null
    /**
     * Set only by getParameterSuccess. Tapping the hospital name opens the picker only when this
     * holds more than one entry.
     */
    private var mParameterList: List<ParameterBean>? = null

    /**
     * Falls back to ADD when the extra is missing, although launch itself defaults to NEW.
     */
    private val fromType by lazy {
        intent.getIntExtra("fromType", ADD)
    }

    /**
     * Down-arrow drawable shown on the hospital name only when there is more than one hospital to
     * choose from. Its bounds are set here because setCompoundDrawables does not size the drawable
     * itself.
     */
    private val drawableRight by lazy {
        val drawableRight = ContextCompat.getDrawable(this, R.mipmap.ic_down_arrow_black)!!
        drawableRight.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
        drawableRight
    }

    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter = ChineseMedicinePresenter()
        mPresenter!!.attachView(this, this)
    }

    override fun onViewDetach() {
        super.onViewDetach()
        mPresenter!!.detachView()
        mPresenter = null
    }

    override fun initView() {
        info = intent.getSerializableExtra("info") as? AdviseInfo
        // Falls back to an empty OrdMobileTcmDto when no DTO was passed, so later writes through
        // tcmInfo have an object to land on.
        tcmInfo = intent.getSerializableExtra("tcmInfo") as? OrdMobileTcmDto ?: OrdMobileTcmDto()

        mDiagnosisSubmitBean = info?.mDiagnosisSubmitBean
        data = ArrayList(tcmInfo?.tcmList ?: ArrayList())
        brandId = info?.brandId
        userId = info?.userId
        mProdSourceHosId = info?.prodSourceHosId
        prodSourceType = info?.prodSourceType
        nestedScrollView.setNestedScrollingEnabled(false)
        initAdapter()
        // Sets view_hint to the keyboard height while the soft keyboard is open and shrinks it
        // back to 2 px when it closes. Both values are in pixels, since they are assigned straight
        // to layoutParams.height.
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {

                val layoutParams = view_hint.layoutParams
                layoutParams.height = height
                view_hint.layoutParams = layoutParams
            }

            override fun keyBoardHide(height: Int) {

                val layoutParams = view_hint.layoutParams
                layoutParams.height = 2
                view_hint.layoutParams = layoutParams
            }
        })
    }

    override fun initData() {

        // Only when isTemplate is 0 is the source-hospital list fetched. Otherwise the name from
        // info is shown with no arrow and cannot be tapped.
        if (info != null && info?.isTemplate == 0) {
            // The hospital list arrives in getParameterSuccess, or an error arrives in
            // showDataError.
            mPresenter!!.getParameter(brandId,mDiagnosisSubmitBean?.leadId
                    ?: "",Constant.SubjectType.TCM)
        } else {
            tv_hospital_name.visibility = View.VISIBLE
            tv_hospital_name.setCompoundDrawables(null, null, null, null)
            tv_hospital_name.isEnabled = false
            tv_hospital_name.text = info?.prodSourceHosName ?: ""

        }
        // For ADD, the prescription header gets the hospital, brand, user and inquiry ids from
        // info. The prescription type is stored as the string form of the TCM subject type.
        if (fromType == ADD) {
            tcmInfo?.ordMobilePrescription?.prodSourceHosId = mProdSourceHosId
            tcmInfo?.ordMobilePrescription?.brandId = brandId
            tcmInfo?.ordMobilePrescription?.userId = userId
            tcmInfo?.ordMobilePrescription?.inquiryOrdId = info?.inquiryOrdId
            tcmInfo?.ordMobilePrescription?.prescriptionType = Constant.SubjectType.TCM.toString()

        }
    }


    override fun initListener() {
        super.initListener()
        tv_hospital_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Elvis binds tighter than the comparison here, so this reads as (size ?: 0) <= 1:
                // a missing list or a single hospital leaves nothing to switch to.
                if (mParameterList?.size ?: 0 <= 1) return
                showPop()
            }
        })
        btn_toolbar_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty list has nothing to clear, so no dialog is shown. Otherwise the user
                // confirms through initClearDialog with no hospital, which only clears the lines.
                if (adapter?.list?.size == 0) {
                    return
                }
                initClearDialog(null)
            }
        })

        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // An empty prescription skips the dose check and is submitted as is.
                val list = adapter?.list ?: ArrayList()
                if (list.isNotEmpty()) {
                    if (checkNullBean(list)){
                        CustomToast(this@CHHerbalMedicineActivity,"请完善中草药剂量").show()
                        return
                    }
                }
                // Hands the adapter's current lines to the DTO and appends every line removed by
                // clearing, so the receiver gets both the kept lines and the deletions.
                tcmInfo?.tcmList = list
                tcmInfo?.deleteTcmList?.addAll(adapter?.deleteList ?: ArrayList())
                // NEW hands off to DoctorAdviseActivity and needs info to be non-null;
                // ADD and EDIT return the DTO through setResult. The screen finishes in every
                // case.
                if (fromType == NEW) {
                    val mDoctorAdviseDetail = DoctorAdviseDetail()
                    mDoctorAdviseDetail.adviseType = Constant.SubjectType.TCM
                    mDoctorAdviseDetail.ordMobileDiagnosisDto = info?.mDiagnosisSubmitBean
                    val mList = arrayListOf(tcmInfo!!)
                    // The single DTO is wrapped in a one-element list, because
                    // OrdTcmPrescriptionResDto takes a list.
                    mDoctorAdviseDetail.ordTcmResDto = OrdTcmPrescriptionResDto(mList)
                    DoctorAdviseActivity.launch(this@CHHerbalMedicineActivity, info!!, mDoctorAdviseDetail)


                } else if (fromType == ADD || fromType == EDIT) {
                    val intent = Intent()
                    intent.putExtra("info", info)
                    intent.putExtra("tcmDto", tcmInfo)
                    intent.putExtra("fromType", fromType)
                    intent.putExtra("prodSourceType",prodSourceType)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()

            }
        })
    }

    /**
     * Goes through every line, not just up to the first missing one, so every line without a
     * singleDose gets its weight hint turned red. It returns true if any line was missing a dose.
     * For example, lines with doses "10", "" and null turn two hints red and return true.
     */
    private fun checkNullBean(list: List<OrdMobileTcmFeeDetailDto>):Boolean{
        var nullData = false
        list.forEach {
            if (it.singleDose.isNullOrEmpty()){
                it.edtWeight!!.setHintTextColor(ContextCompat.getColor(this,R.color.color_E73146))
                nullData = true
            }
        }
        return nullData
    }
    /**
     * Shows the hospital picker. Choosing an entry does not switch right away; it first asks for
     * confirmation, because switching empties the current lines.
     */
    private fun showPop() {
        val listData = mParameterList ?: ArrayList()
        ClinicDialog(this, listData).builder()
                .setOnClick(object : ClinicDialog.ClickListener {
                    override fun onclick(bean: ParameterBean) {
                        initClearDialog(bean)
                    }
                }).show()
    }


    /**
     * On the first call, this builds the adapter, layout manager, padding and decoration. Later
     * calls only refresh the adapter, so the item decoration is not added twice.
     */
    private fun initAdapter() {
        if (adapter == null) {
            val list = resetData(data ?: ArrayList())
            // The adapter's callback passes the text typed for a herb name to getSearchData.
            adapter = ChineseMedicineAdapter(this, list, edt_focus, view_hint, view_content) {
                getSearchData(it)
            }
            recyclerView.layoutManager = object : GridLayoutManager(this, 2) {
                // Returning false stops the RecyclerView from scrolling by itself when a child,
                // such as a dose field taking focus, asks to be shown on screen.
                override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View,
                    rect: Rect, immediate: Boolean): Boolean {
                    return false
                }

            }
            // 2 dp of padding at the top and 48 dp at the bottom.
            recyclerView.setPadding(0, ScreenUtil.dip2px(this, 2f), 0, ScreenUtil.dip2px(this, 48f))
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                    state: RecyclerView.State) {
                    // Each cell gets 2 dp on its left and bottom. With two columns, positions 0,
                    // 2, 4 form the left column and lose the left offset, so the gap appears only
                    // between columns.
                    outRect.left = ScreenUtil.dip2px(this@CHHerbalMedicineActivity, 2f)
                    outRect.bottom = ScreenUtil.dip2px(this@CHHerbalMedicineActivity, 2f)
                    // first column has no left spacing
                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.left = 0
                    }
                }
            })
            recyclerView.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }


    }

    /**
     * Searches products by generic name, filtered by the current source hospital and its type; an
     * unset hospital or type is sent as an empty string. The result panel view_content is shown
     * either way, with either the hint or the horizontal result list visible.
     */
    private fun getSearchData(prodName: String) {
        val map = HashMap<String, Any>()
        map["genericName"] = prodName

        map["prodSourceType"] = prodSourceType ?: ""

        map["hospitalId"] = mProdSourceHosId ?: ""
        map["type"] = 2
        ApiManager.apiService.searchProd(map).subscribeOnMain(this, false, { data ->
            view_content.visibility = View.VISIBLE
            if (data.data.isNullOrEmpty()) {
                recycler_search_hint.visibility = View.VISIBLE
                recycler_search.visibility = View.GONE
            } else {
                recycler_search.visibility = View.VISIBLE
                recycler_search_hint.visibility = View.GONE
                initSearchAdapter(data.data!!)
            }
        }, onError = { message ->
            CustomToast(this, message).show()
        })
    }


    /**
     * On the first result, this creates the search adapter, a horizontal layout and a divider.
     * Later results only swap the adapter's list and refresh it.
     */
    private fun initSearchAdapter(list: List<ChineseMedicineList>) {
        if (mSearchAdapter == null) {
            mSearchAdapter = ChineseMedicineSearchAdapter(this, list) { item ->
                if (info != null && info?.isTemplate == 0) {
                    mPresenter!!.updateUseCount(item.hospitalId ?: "",
                            brandId ?: "", item.prodId ?: "", Constant.SubjectType.TCM.toString())
                }
                // Works on a copy of the adapter's list. The new line is appended, duplicate flags
                // are recomputed by resetData, and the result is pushed back through
                // refreshMedicineData.
                val mList = ArrayList(adapter!!.list!!)
                val bean = OrdMobileTcmFeeDetailDto()
                bean.brandId = brandId
                bean.userId = userId
                // For example, genericName "Name", prodName "Brand" and prodSpec "10g" give "Name
                // (Brand) 10g"; with no prodName the result is "Name 10g".
                bean.feeName =
                        item.genericName + (if (item.prodName.isNullOrEmpty()) "" else " (${item.prodName})") + " " + item.prodSpec
                bean.genericName = item.genericName
                bean.ljhyCode = item.ljhyCode
                // Marked as ADD, so clearing later just drops this line instead of moving it to
                // deleteList.
                bean.operType = Constant.Type.ADD
                bean.prodName = item.prodName ?: ""
                bean.prodSpec = item.prodSpec
                bean.prodId = item.prodId
                bean.prodType = item.prodType
                bean.itemId = item.prodId
                bean.itemType = item.prodType
                bean.singleDose = item.singleDose
                // When isSplit is "1", both dose and unit use the split unit; for any other
                // value they use the product unit.
                bean.doseUnit = if (item.isSplit == "1") item.splitUnit else item.prodUnit
                bean.unit = if (item.isSplit == "1") item.splitUnit else item.prodUnit
                bean.splitUnit = item.splitUnit
                bean.prodUnit = item.prodUnit
                bean.isSplit = item.isSplit
                bean.splitPrice = item.splitPrice
                bean.retailPrice = item.retailPrice
                mList.add(bean)
                adapter!!.refreshMedicineData(resetData(mList))
               // Scrolls to the bottom so the line just added is visible.
               nestedScrollView.fullScroll(View.FOCUS_DOWN)
            }
            val manager = LinearLayoutManager(this@CHHerbalMedicineActivity)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            recycler_search.layoutManager = manager
            recycler_search.addItemDecoration(SimpleDividerItemDecoration(this@CHHerbalMedicineActivity))
            recycler_search.adapter = mSearchAdapter
        } else {
            mSearchAdapter?.list = list
            mSearchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 数据重组
     */
    private fun resetData(dataList: ArrayList<OrdMobileTcmFeeDetailDto>): ArrayList<OrdMobileTcmFeeDetailDto> {
        val mList = ArrayList<OrdMobileTcmFeeDetailDto>()
        for (item in dataList) {
            val list = ArrayList(dataList.filter { it.genericName == item.genericName })
            val number = list.size
            NLog.i("number   : ", "$number")
            if (number > 1) {
                item.repeat = 1
            } else {
                item.repeat = 0
            }
            mList.add(item)
        }
        return mList
    }

    /**
     * An empty result leaves the hospital name hidden and mParameterList unchanged, so the picker
     * cannot open.
     */
    override fun getParameterSuccess(listData: List<ParameterBean>) {
        if (listData.isNullOrEmpty()){
            return
        }
        tv_hospital_name.visibility = View.VISIBLE
        mParameterList = listData
        tv_hospital_name.setCompoundDrawables(null, null, if (listData!!.size > 1) drawableRight else null, null)
        // With a hospital already set, its name and type are taken from the matching entry. If
        // that id is not in the list, only the visibility and arrow change.
        if (mProdSourceHosId != null) {
            val prodSourceHos = mParameterList!!.map { it.prodSourceHosId }
            if (prodSourceHos.contains(mProdSourceHosId)) {
                tv_hospital_name.text = listData[prodSourceHos.indexOf(mProdSourceHosId!!)].prodSourceHosName
                tcmInfo?.prodSourceHosId = mProdSourceHosId
                prodSourceType =
                        listData[prodSourceHos.indexOf(mProdSourceHosId!!)].prodSourceType
                info?.prodSourceType = prodSourceType
                tcmInfo?.prodSourceHosName =
                        listData[prodSourceHos.indexOf(mProdSourceHosId!!)].prodSourceHosName
                tcmInfo?.ordMobilePrescription?.prodSourceHosId = mProdSourceHosId
                tcmInfo?.ordMobilePrescription?.prodSourceType =
                        listData[prodSourceHos.indexOf(mProdSourceHosId!!)].prodSourceType
            }
        } else {
            tv_hospital_name.text = listData[0].prodSourceHosName
            mProdSourceHosId = listData[0].prodSourceHosId
            prodSourceType = listData[0].prodSourceType
            info?.prodSourceHosId = listData[0].prodSourceHosId
            info?.prodSourceHosName = listData[0].prodSourceHosName
            info?.prodSourceType = listData[0].prodSourceType
            tcmInfo?.prodSourceHosId = listData[0].prodSourceHosId
            tcmInfo?.prodSourceHosName = listData[0].prodSourceHosName
            tcmInfo?.ordMobilePrescription?.prodSourceHosId = listData[0].prodSourceHosId
            tcmInfo?.ordMobilePrescription?.prodSourceType = listData[0].prodSourceType
        }
        adapter?.hasfocus()

    }

    override fun showDataError(message: String) {
        CustomToast(this, message).show()
    }


    /**
     * A null bean means a plain clear from the toolbar; a non-null bean means switching to that
     * hospital, which also clears the lines. Both cases use the same confirm path.
     */
    private fun initClearDialog(bean: ParameterBean?) {
        val builder = MessageDialog.Builder(this)
        builder.setMessage(if (bean == null) "是否清空？" else "切换后将清空，是否继续？")
        builder.setCommit("确认", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                // Lines already stored have operType EDIT; they become DELETE and go to deleteList
                // so submit can report them. Lines added on this screen are simply dropped.
                adapter?.list?.forEach {
                    if (it.operType == Constant.Type.EDIT) {
                        it.operType = Constant.Type.DELETE
                        adapter?.deleteList?.add(it)
                    }
                }
                adapter?.clearData()
                // After the lines are cleared, the new hospital's id, name and type are copied
                // into the activity fields, info, tcmInfo and its prescription header, so later
                // searches and submit use it.
                if (bean != null) {
                    tv_hospital_name.text = bean.prodSourceHosName
                    mProdSourceHosId = bean.prodSourceHosId
                    prodSourceType =
                            bean?.prodSourceType
                    info?.prodSourceHosId = bean.prodSourceHosId
                    info?.prodSourceHosName = bean.prodSourceHosName
                    info?.prodSourceType = bean.prodSourceType
                    tcmInfo?.prodSourceHosId = bean.prodSourceHosId
                    tcmInfo?.prodSourceHosName = bean.prodSourceHosName
                    tcmInfo?.ordMobilePrescription?.prodSourceHosId = bean.prodSourceHosId
                    tcmInfo?.ordMobilePrescription?.prodSourceType = bean.prodSourceType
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

    override fun showDataSuccess(data: Any) {
    }

    /**
     * NEW, ADD and EDIT pick the submit path and whether initData fills the prescription header.
     * REQUEST_CODE is used by launch when starting this screen for a result.
     */
    companion object {

        var NEW = 1
        var ADD = 2
        var EDIT = 3

        var REQUEST_CODE = 2

        /**
         * Starts this screen for a result with REQUEST_CODE. tcmInfo may be null, in which case
         * initView builds an empty DTO.
         */
        fun launch(context: Activity, fromType: Int = NEW,
                   info: AdviseInfo, tcmInfo: OrdMobileTcmDto? = null) {
            val intent = Intent(context, CHHerbalMedicineActivity::class.java)
            intent.putExtra("fromType", fromType)
            intent.putExtra("info", info)
            intent.putExtra("tcmInfo", tcmInfo)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * Follows Activity's usual dispatch: on ACTION_DOWN it calls onUserInteraction, then offers
     * the event to the window's views and falls back to onTouchEvent if none consumes it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
            onUserInteraction()
        }
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back


    override fun attachChildLayoutRes(): Int = R.layout.activity_c_h_herbal_medicine

    override fun hintToolbarRight(): Boolean {
        return false
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarLayout(): Int {
        return R.layout.base_toolbar_medicine
    }

    override fun getToolbarRightTitle(): String {
        return "清空"
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.color_7A8F99
    }
}
