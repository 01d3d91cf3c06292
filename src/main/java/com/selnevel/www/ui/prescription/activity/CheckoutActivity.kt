/*
 * Screen for building a list of lab-test items for one hospital. After the extras are read, the
 * presenter loads the hospital list into getParameterSuccess, which picks or locks the hospital.
 * Text in the search box is sent to searchProd, and the results come back through showDataSuccess
 * into the search panel. Tapping a result adds a row with operType ADD, and resetData re-flags
 * rows that share a feeName. Removed rows that came in as EDIT are kept in deleteList. Confirm
 * writes the rows, the deletions and the hospital into checkInfo, then either opens the preview
 * (NEW) or returns a result (ADD, EDIT).
 */
package com.selnevel.www.ui.prescription.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.presenter.prescription.CheckoutPresenter
import com.selnevel.www.presenter.prescription.ParameterPresenter
import com.selnevel.www.ui.prescription.adapter.CheckoutAdapter
import com.selnevel.www.ui.prescription.adapter.CheckoutSearchAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.CheckoutSearchBean
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdCheckAdviceResDto
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.ClinicDialog
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.ProgressLayout
import com.selnevel.www.widget.SimpleDividerItemDecoration

/**
 * 检验开单
 */
class CheckoutActivity : BaseUiActivity(), ParameterPresenter.ParameterView {

    /**
     * A missing extra falls back to ADD, while launch defaults to NEW. The value picks the branch
     * taken when the user confirms.
     */
    private val fromType by lazy { intent.getIntExtra("fromType", ADD) }

    /**
     * Created in onViewAttach and nulled in onViewDetach. Every mPresenter!! below depends on
     * being called between those two.
     */
    private var mPresenter: CheckoutPresenter? = null
    private var mSearchAdapter: CheckoutSearchAdapter? = null
    private var mAdapter: CheckoutAdapter? = null
    private var brandId: String? = null
    private var userId: String? = null
    private var inquiryOrdId: String? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    private var mParameterList: List<ParameterBean>? = null
    /**
     * Rows that arrived with operType EDIT and were removed, whether one at a time, by clearing or
     * by switching hospital. They are relabelled DELETE here and added to checkInfo on confirm.
     * Rows added during this session (ADD) are simply dropped when removed.
     */
    private val deleteList = ArrayList<OrdMobileWmFeeDetailDto>()
    /**
     * Null unless info carried a hospital or getParameterSuccess or a hospital switch has set it.
     * While it is null, typing in the search box sends no search.
     */
    private var mProdSourceHosId: String? = null//医院id
    private var prodSourceType: String? = null//医院类型
    /**
     * A new list holding the same item objects as checkInfo.checkList. The adapter therefore edits
     * this list, not the one inside checkInfo, until confirm writes it back.
     */
    private var data: ArrayList<OrdMobileWmFeeDetailDto>? = null
    /**
     * Hospital fields on info are overwritten when a default hospital is picked or the user
     * switches. It is then returned or forwarded in that updated state.
     */
    private var info: AdviseInfo? = null
    //处方数据
    private var checkInfo: OrdCheckResDto? = null

    companion object {
        //新增(第一次开单)
        val NEW: Int = 1
        //修改
        val ADD: Int = 2
        val EDIT: Int = 3
        /**
         * Passed to startActivityForResult by launch, so the caller can match the result that the
         * ADD and EDIT branches set.
         */
        val REQUEST_CODE: Int = 4
        /**
         * checkInfo may be null, in which case getSerializableData starts from an empty
         * OrdCheckResDto.
         */
        fun launch(context: Activity, fromType: Int = NEW, info: AdviseInfo, checkInfo: OrdCheckResDto? = null) =
            context.startActivityForResult(Intent(context, CheckoutActivity::class.java).putExtra("fromType", fromType).putExtra("info", info).putExtra("checkInfo", checkInfo), REQUEST_CODE)
    }

    override fun attachChildLayoutRes(): Int = R.layout.activity_checkout

    override fun getToolbarLayout(): Int = R.layout.base_toolbar_medicine

    override fun hintToolbarRight(): Boolean = false

    override fun getToolbarRightTitle(): String = "清空"

    override fun getToolbarRightTitleColor(): Int = R.color.color_7A8F99

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun onViewAttach() {
        mPresenter = CheckoutPresenter()
        // Binds this activity as the presenter's view. getParameterSuccess, showDataSuccess and
        // showDataError below receive its results.
        mPresenter!!.attachView(this@CheckoutActivity, this@CheckoutActivity)
    }

    override fun onViewDetach() {
        mPresenter!!.detachView()
        mPresenter = null
    }

    //获取序列化数据
    private fun getSerializableData() {
        // The info extra is required: the hard cast throws if it is absent. Without checkInfo the
        // screen starts from an empty one, as the callers pass.
        info = intent.getSerializableExtra("info") as AdviseInfo
        // These fields are copied out of info so later code can read them without going through
        // info. A hospital switch updates both copies.
        brandId = info?.brandId
        userId = info?.userId
        inquiryOrdId = info?.inquiryOrdId
        mProdSourceHosId = info?.prodSourceHosId
        prodSourceType = info?.prodSourceType
        mDiagnosisSubmitBean = info?.mDiagnosisSubmitBean

        // The safe cast gives null when the extra is absent or of another type, and an empty dto
        // is used instead.
        checkInfo = intent.getSerializableExtra("checkInfo") as? OrdCheckResDto ?: OrdCheckResDto()
        // A null checkList becomes an empty list, so data is never null once this has run.
        data = ArrayList(checkInfo?.checkList ?: ArrayList())
    }

    override fun initView() {
        findViewById<EditText>(R.id.edit_search).hint = "搜索检验项目"
        // Must run before initAdapter, because data!! is only set here.
        getSerializableData()
        initAdapter(data!!)
        //判断有无数据
        if (data!!.isEmpty()) {
            showSoftInputFromWindow(findViewById(R.id.edit_search))//打开软键盘
            findViewById<EditText>(R.id.edit_search).requestFocus()
        } else {
            findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
            findViewById<EditText>(R.id.edt_focus).isFocusable = true//设置跟布局获取焦点
            findViewById<EditText>(R.id.edt_focus).isFocusableInTouchMode = true
        }
    }

    override fun initData() {
        // leadId is sent as "" when there is no diagnosis bean. brandId and leadId come from
        // getSerializableData, so this relies on initView having run first.
        mPresenter!!.getParameter(brandId, mDiagnosisSubmitBean?.leadId ?: "", Constant.SubjectType.CHECKOUT)
    }

    override fun initListener() {
        //清空
        findViewById<BoldTextView>(R.id.btn_toolbar_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Does nothing only when the adapter list exists and is empty. Otherwise it asks
                // for confirmation with no hospital, which clears the rows without switching.
                if (mAdapter != null && mAdapter?.list != null && mAdapter?.list?.size == 0) return
                initChangeHospitalDialog()
            }
        })
        //清空输入框
        findViewById<ImageButton>(R.id.btn_clear_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<EditText>(R.id.edit_search).setText("")
            }
        })
        //搜索
        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {

            //beforeTextChanged:输入框内容改变前；onTextChanged:输入框内容改变中；afterTextChanged:输入框内容改变后

            override fun afterTextChanged(text: Editable?) {
                findViewById<ImageButton>(R.id.btn_clear_edit).visibility = if (text.toString().isNotEmpty()) View.VISIBLE else View.GONE
                // Searches only when a hospital is known and the box has focus. closeSearch and
                // onBackPressed move focus away before resetting the text, so that reset sends no
                // search. The clear button, pressed while focused, does search with "".
                if (mProdSourceHosId != null && findViewById<EditText>(R.id.edit_search).hasFocus()) {
                    mPresenter!!.searchProd(findViewById<EditText>(R.id.edit_search).text.toString(), mProdSourceHosId ?: "", prodSourceType ?: "", brandId)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        //确认
        findViewById<BoldTextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Falls back to an empty list if no adapter exists.
                val list: ArrayList<OrdMobileWmFeeDetailDto> = mAdapter?.list ?: ArrayList()
                checkInfo?.prodSourceHosId = mProdSourceHosId
                checkInfo?.checkList = list
                // Deletions are appended to whatever deleteCheckList checkInfo already holds.
                checkInfo?.deleteCheckList?.addAll(deleteList)

                // Any fromType other than the three constants skips both branches and just
                // finishes without setting a result.
                when (fromType) {

                    //判断为新增(第一次开单)
                    NEW -> {
                        //跳转处方预览
                        val mDoctorAdviseDetail = DoctorAdviseDetail().apply {
                            this.adviseType = Constant.SubjectType.CHECKOUT
                            this.ordMobileDiagnosisDto = info?.mDiagnosisSubmitBean
                            // checkInfo is never null: getSerializableData starts an empty one.
                            this.ordCheckResDto = OrdCheckAdviceResDto(arrayListOf(checkInfo!!))
                        }
                        DoctorAdviseActivity.launch(this@CheckoutActivity, info!!, mDoctorAdviseDetail)
                    }
                    //判断为修改
                    ADD, EDIT -> {
                        // The caller reads the edited dto under "checkDto", alongside the updated
                        // info and the hospital type.
                        this@CheckoutActivity.setResult(RESULT_OK, Intent().apply {
                            putExtra("info", info)
                            putExtra("fromType", fromType)
                            putExtra("prodSourceType", prodSourceType)
                            putExtra("checkDto", checkInfo)
                        })
                    }
                }

                // Runs for every branch, so in the NEW case this screen closes behind the preview.
                this@CheckoutActivity.finish()
            }
        })

        //选择医院
        findViewById<TextView>(R.id.tv_hospital_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens only when there are at least two hospitals, matching the arrow
                // that getParameterSuccess shows only in that case. If that method disabled the
                // label, it receives no clicks at all.
                if ((mParameterList?.size ?: 0) <= 1) {
                    return
                }
                showPop()
            }
        })
    }

    //显示医院
    private fun showPop() {
        // An empty list is passed if the hospitals have not loaded.
        ClinicDialog(this@CheckoutActivity, mParameterList
                ?: ArrayList<ParameterBean>()).builder().setOnClick(object : ClinicDialog.ClickListener {
            override fun onclick(item: ParameterBean) {
                initChangeHospitalDialog(item)
            }
        }).show()
    }

    //切换医院
    private fun initChangeHospitalDialog(item: ParameterBean? = null) {
        // With item null the dialog only clears the rows. With a hospital it clears them and then
        // switches. For example, rows [A as EDIT, B as ADD] leave A in deleteList marked DELETE, B
        // dropped, and the adapter empty.
        val builder = MessageDialog.Builder(this@CheckoutActivity).apply {
            setMessage(if (item == null) "是否清空？" else "切换后将清空，是否继续？")
            setCommit("确认", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                    if (mAdapter != null && mAdapter?.list != null) {
                        // This loop variable shadows the hospital parameter only inside the loop.
                        // The null check after clearData refers to the chosen ParameterBean again.
                        for (item: OrdMobileWmFeeDetailDto in mAdapter!!.list!!) {
                            if (item.operType == Constant.Type.EDIT) {
                                item.operType = Constant.Type.DELETE
                                deleteList.add(item)
                            }
                        }
                    }
                    mAdapter?.clearData()
                    if (item != null) {
                        findViewById<TextView>(R.id.tv_hospital_name).text = item.prodSourceHosName
                        mProdSourceHosId = item.prodSourceHosId
                        prodSourceType = item.prodSourceType
                        info?.prodSourceHosId = item.prodSourceHosId
                        info?.prodSourceHosName = item.prodSourceHosName
                        info?.prodSourceType = item.prodSourceType
                        //检验开单
                        checkInfo?.prodSourceHosId = item.prodSourceHosId
                        checkInfo?.prodSourceHosName = item.prodSourceHosName
                        // Re-runs the current search only while the panel is open, so the results
                        // shown belong to the new hospital.
                        if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
                            mPresenter!!.searchProd(findViewById<EditText>(R.id.edit_search).text.toString(), mProdSourceHosId ?: "", prodSourceType ?: "", brandId)
                        }
                    }
                }
            })
            setCancel("取消", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        }
        builder.show()
    }

    private fun initSearchAdapter(list: List<CheckoutSearchBean>) {
        // The first call builds the adapter and sets up the RecyclerView. Later calls only swap
        // the list, so the click handler and the divider are attached once.
        if (mSearchAdapter == null) {
            mSearchAdapter = CheckoutSearchAdapter(this@CheckoutActivity, list) { item ->
                closeSearch()
                // Reports that the tapped item was used, before the row is added.
                mPresenter!!.updateUseCount(item.hospitalId ?: "", item.brandId ?: "", item.checkAdviceId ?: "", "3")
                // mAdapter exists here because initView always creates it.
                val itemData: ArrayList<OrdMobileWmFeeDetailDto> = ArrayList(mAdapter!!.list!!)
                val ordMobileWmFeeDetailDto = OrdMobileWmFeeDetailDto()
                ordMobileWmFeeDetailDto.allowDiscount = item.allowDiscount
                ordMobileWmFeeDetailDto.ljhyCode = item.ljhyCode
                ordMobileWmFeeDetailDto.feeName = item.checkAdviceName
                ordMobileWmFeeDetailDto.operType = Constant.Type.ADD
                ordMobileWmFeeDetailDto.amount = "1"
                ordMobileWmFeeDetailDto.unit = item.checkAdviceUnit
                ordMobileWmFeeDetailDto.itemId = item.checkAdviceId
                ordMobileWmFeeDetailDto.retailPrice = item.retailPrice//单价
                // A price that is not a whole number, such as "12.5", fails parseInt. The
                // exception is caught, and totalPrice keeps the value the new dto starts with.
                try {
                    val transform = Integer.parseInt(item.retailPrice)
                    ordMobileWmFeeDetailDto.totalPrice = transform
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ordMobileWmFeeDetailDto.brandId = brandId
                itemData.add(ordMobileWmFeeDetailDto)
                // Duplicates are re-flagged over the whole list before it is shown, so adding a
                // second row with the same name marks both rows.
                initAdapter(resetData(itemData))
            }
            findViewById<RecyclerView>(R.id.recycler_search).layoutManager = LinearLayoutManager(this@CheckoutActivity)
            findViewById<RecyclerView>(R.id.recycler_search).addItemDecoration((SimpleDividerItemDecoration(this@CheckoutActivity)))
            findViewById<RecyclerView>(R.id.recycler_search).adapter = mSearchAdapter
        } else {
            mSearchAdapter!!.list = list
            mSearchAdapter!!.notifyDataSetChanged()
        }
    }

    private fun closeSearch() {
        // Acts only when the panel is open. Focus moves to edt_focus before the text is cleared,
        // so afterTextChanged sees the search box unfocused and sends no search.
        if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
            findViewById<EditText>(R.id.edt_focus).requestFocus()
            findViewById<EditText>(R.id.edit_search).setText("")
        }
    }

    private fun initAdapter(list: ArrayList<OrdMobileWmFeeDetailDto>) {
        // One callback focuses the search box, opens the panel when a hospital is known, and
        // searches with the current text. The other asks before deleting a row. Later calls reuse
        // the same adapter and only replace its list.
        if (mAdapter == null) {
            mAdapter = CheckoutAdapter(this, list,
                    {
                        findViewById<EditText>(R.id.edit_search).requestFocus()
                        if (mProdSourceHosId != null && findViewById<EditText>(R.id.edit_search).hasFocus()) {
                            findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.VISIBLE
                        }
                        mPresenter!!.searchProd(findViewById<EditText>(R.id.edit_search).text.toString(), mProdSourceHosId
                                ?: "", prodSourceType ?: "", brandId)
                    }
            ) { item ->
                initDeleteDialog(item)
            }
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        } else {
            mAdapter!!.list = list
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * For each row, counts the rows with the same feeName, itself included, and sets repeat to 1
     * when the count is more than one. For example, [X, Y, X] gives repeat 1, 0, 1. Rows are
     * flagged in place and all are kept, in the same order, in a new list. The cost grows with the
     * square of the row count.
     */
    private fun resetData(list: ArrayList<OrdMobileWmFeeDetailDto>): ArrayList<OrdMobileWmFeeDetailDto> {
        val result = ArrayList<OrdMobileWmFeeDetailDto>()
        list.forEach { item ->
            val finded = ArrayList<OrdMobileWmFeeDetailDto>()
            list.forEach { ext_item ->
                if (ext_item.feeName == item.feeName) {
                    finded.add(ext_item)
                }
            }
            val number = finded.size
            Log.i("number   : ", number.toString())
            item.repeat = if (number > 1) 1 else 0
            result.add(item)
        }
        return result
    }

    private fun initDeleteDialog(item: OrdMobileWmFeeDetailDto) {
        val builder = MessageDialog.Builder(this@CheckoutActivity).apply {
            setMessage("确认删除？")
            setCommit("删除", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    val list: ArrayList<OrdMobileWmFeeDetailDto> = ArrayList(mAdapter?.list ?: ArrayList())
                    // Removes from a copy, then re-flags, so a row that was a duplicate can go
                    // back to repeat 0.
                    list.remove(item)
                    initAdapter(resetData(list))
                    //记录删除项
                    if (item.operType == Constant.Type.EDIT) {
                        item.operType = Constant.Type.DELETE
                        deleteList.add(item)
                    }
                    builder!!.dismiss()
                }
            })
            setCancel("取消", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        }
        builder.show()
    }

    /**
     * Confirming finishes the activity without setting a result.
     */
    private fun initExitDialog() {
        val builder = MessageDialog.Builder(this@CheckoutActivity).apply {
            setMessage("确认退出？")
            setCommit("确认", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    finish()
                    builder!!.dismiss()
                }
            })
            setCancel("取消", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        }
        builder.show()
    }

    private val drawableRight by lazy {
        // Bounds are set because setCompoundDrawables draws nothing for a drawable without bounds.
        ContextCompat.getDrawable(this@CheckoutActivity, R.mipmap.ic_down_arrow_black)!!.apply {
            this.setBounds(0, 0, this.minimumWidth, this.minimumHeight)
        }
    }

    override fun getParameterSuccess(list: List<ParameterBean>) {
        // An empty list is ignored, which leaves the hospital label hidden or unchanged.
        if (list.isNullOrEmpty()) return
        findViewById<TextView>(R.id.tv_hospital_name).visibility = View.VISIBLE
        mParameterList = list
        findViewById<TextView>(R.id.tv_hospital_name).setCompoundDrawables(null, null,
                if (list.size > 1) drawableRight else null, null)
        // If info already named a hospital that is in the list, the label shows its name, loses
        // its arrow and is disabled, so the hospital cannot change. If that id is not in the list,
        // only the arrow and visibility are updated.
        if (mProdSourceHosId != null) {
            val array = mParameterList!!.map { it.prodSourceHosId }
            if (mProdSourceHosId!! in array) {
                findViewById<TextView>(R.id.tv_hospital_name).setCompoundDrawables(null, null, null, null)
                findViewById<TextView>(R.id.tv_hospital_name).isEnabled = false
                findViewById<TextView>(R.id.tv_hospital_name).text = list[array.indexOf(mProdSourceHosId!!)].prodSourceHosName
                prodSourceType = list[array.indexOf(mProdSourceHosId!!)].prodSourceType
                //检验开单
                checkInfo?.prodSourceHosId = mProdSourceHosId
                checkInfo?.prodSourceHosName = list[array.indexOf(mProdSourceHosId!!)].prodSourceHosName
            }
        } else {
            // With no hospital yet, the first entry becomes the default and is written into info
            // and checkInfo. For example, [H1, H2] selects H1 and leaves the arrow and picker
            // available.
            info?.prodSourceHosId = list[0].prodSourceHosId
            info?.prodSourceHosName = list[0].prodSourceHosName
            info?.prodSourceType = list[0].prodSourceType
            findViewById<TextView>(R.id.tv_hospital_name).text = list[0].prodSourceHosName
            mProdSourceHosId = list[0].prodSourceHosId
            prodSourceType = list[0].prodSourceType
            //检验开单
            checkInfo?.prodSourceHosId = list[0].prodSourceHosId
            checkInfo?.prodSourceHosName = list[0].prodSourceHosName
        }
        // Typing before the hospital was known sent nothing. If the box is focused, as on an empty
        // first open, the search runs now with the current text.
        if (findViewById<EditText>(R.id.edit_search).hasFocus()) {
            mPresenter!!.searchProd(findViewById<EditText>(R.id.edit_search).text.toString(), mProdSourceHosId
                    ?: "", prodSourceType ?: "", brandId)
        }
    }

    override fun showDataSuccess(data: Any) {
        // Only list results are handled. Anything else is ignored.
        if (data is List<*>) {
            if (findViewById<ConstraintLayout>(R.id.layout_search).visibility != View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.VISIBLE
            }
            if (data.isEmpty()) {
                findViewById<ProgressLayout>(R.id.searchProgressLayout).showEmpty("暂无搜索结果", 0)
                return
            }
            findViewById<ProgressLayout>(R.id.searchProgressLayout).showContent()
            // Assumes the presenter delivers CheckoutSearchBean items for search results.
            val resultData = data as List<CheckoutSearchBean>
            initSearchAdapter(resultData)
        }
    }

    override fun showDataError(msg: String) {
        findViewById<ProgressLayout>(R.id.searchProgressLayout).showError(msg, View.OnClickListener {})
    }

    /**
     * The first back press closes an open search panel and parks focus on edt_focus before
     * clearing the text, so no search is sent. A later press finishes with no result set, so the
     * caller sees RESULT_CANCELED.
     */
    override fun onBackPressed() {
        //若搜索布局展开，则收起搜索布局
        if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
            findViewById<EditText>(R.id.edt_focus).isFocusable = true//设置跟布局获取焦点
            findViewById<EditText>(R.id.edt_focus).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.edt_focus).requestFocus()
            findViewById<EditText>(R.id.edit_search).setText("")
            return
        }
        finish()
    }
}
