/*
 * Builds and saves a prescription template of either western or patent medicines (type 2) or
 * Chinese herbal medicines (type 3). It creates a new template or edits an existing one. Intent
 * extras set by launch supply the mode, the medicine type, the source hospital, the brand and an
 * optional existing template. initData turns that template's product rows into fee-detail DTOs and
 * shows them through an adapter chosen by type. Medicines are added through the search panel and
 * WesternMedicineEditActivity, or through CHHerbalMedicineActivity, and their results arrive in
 * onActivityResult, which rebuilds the adapter from a copied list. Saving checks the name and the
 * rows, turns the adapter list into TemplateSubmitBean items, serializes them with Gson, and then
 * creates or updates the template before posting refresh_template_list and finishing.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.adapter.TemplateChineseDetailAdapter
import com.selnevel.www.ui.prescription.adapter.WestMedicineAdapter
import com.selnevel.www.ui.prescription.adapter.WestMedicineSearchAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTemplateProdDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.TemplateListBean
import com.selnevel.www.ui.prescription.bean.TemplateSubmitBean
import com.selnevel.www.ui.prescription.bean.WesternMedicineList
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.widget.BoldEditTextView
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.ProgressLayout
import java.io.Serializable
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * The toolbar getters and the initView, initData and initListener hooks are overrides of
 * BaseUiActivity. Nothing in this class calls them directly.
 */
class TemplateDetailActivity : BaseUiActivity() {

    // 0=新增，1=编辑
    private val state by lazy { intent.getIntExtra("state", ADD) }

    // 2=西/成药  3=中草药
    private val type by lazy { intent.getIntExtra("type", 0) }

    /**
     * These four values are read from the intent in initView and are null before that. They are
     * copied into every DTO and AdviseInfo built here.
     */
    private var brandId: String? = null
    private var prodSourceHosId: String? = null
    private var prodSourceHosName: String? = null
    private var prodSourceType: String? = null
    /**
     * The existing template passed as "info", or null for a new one. In EDIT mode submit
     * dereferences its templateId with !!, so an EDIT launch must pass a template.
     */
    private var mTemplateInfo: TemplateListBean? = null
    /**
     * Holds a WestMedicineAdapter for type 2 and a TemplateChineseDetailAdapter otherwise. It
     * stays null until a list is first shown, and the save handler reads null as nothing added
     * yet. initAdapter replaces it whole on every change.
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Reads the extra directly instead of the lazy state, with the same ADD default, so any state
     * other than 0 shows the edit title.
     */
    override fun getToolbarTitle(): String =
        if (intent.getIntExtra("state", ADD) == ADD) "新建模版" else "编辑模版"

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarRightTitle(): String = "保存"

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun getToolbarRightBg(): Int = R.drawable.btn_submit

    override fun attachChildLayoutRes(): Int = R.layout.activity_template_detail

    override fun hintToolbarRight(): Boolean = false

    override fun initView() {
        // ADJUST_PAN pans the window instead of resizing it, and STATE_VISIBLE asks for the
        // keyboard on entry. This pairs with focusing the name field below when there is no
        // template.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val edtSearch = findViewById<EditText>(R.id.edit_search)
        edtSearch.hint = "请输入药品名称"
        brandId = intent.getStringExtra("brandId")
        prodSourceHosId = intent.getStringExtra("prodSourceHosId")
        prodSourceHosName = intent.getStringExtra("prodSourceHosName")
        prodSourceType = intent.getStringExtra("prodSourceType")
        // This is a nullable cast, so a missing extra gives null, while an extra of another type
        // would throw ClassCastException.
        mTemplateInfo = intent.getSerializableExtra("info") as TemplateListBean?
        val edtTemplateName = findViewById<BoldEditTextView>(R.id.edt_template_name)
        edtTemplateName.setText(mTemplateInfo?.templateName ?: "")
        val tvAdd = findViewById<BoldTextView>(R.id.tv_add)
        tvAdd.text = if (type == 3) "添加中草药" else "添加西/成药"
        // Only a new template, with no info extra, gets the name field made focusable and focused,
        // so typing starts on the name.
        if (mTemplateInfo == null) {
            val edt = findViewById<BoldEditTextView>(R.id.edt_template_name)
            edt.isFocusable = true
            val edtFocus = findViewById<BoldEditTextView>(R.id.edt_template_name)
            edtFocus.isFocusableInTouchMode =true
            findViewById<BoldEditTextView>(R.id.edt_template_name).requestFocus()
        }
    }

    override fun initData() {
        // For herbs the whole template becomes one OrdMobileTcmDto wrapped in a one-element list,
        // because the Chinese adapter shows prescriptions rather than single herbs. The template
        // remark becomes the prescription remark.
        if (type == 3 && (mTemplateInfo?.ordMobileTemplateProdDetailDtoList.isNullOrEmpty().not())) {//拿到中草药模板，有值
            val list = mTemplateInfo?.ordMobileTemplateProdDetailDtoList
            val layoutEmpty = findViewById<RelativeLayout>(R.id.layout_empty)
            layoutEmpty.visibility = View.GONE
            val remark = mTemplateInfo?.remark ?: ""
            val ordTcmFeeResDtoList: ArrayList<OrdMobileTcmDto> = arrayListOf(getTcmTemplate(remark, list!!))
            initAdapter(ordTcmFeeResDtoList)
        } else if (type == 2 && (mTemplateInfo?.ordMobileTemplateProdDetailDtoList.isNullOrEmpty().not())) {//拿到西/成药模板，有值
            val list = mTemplateInfo?.ordMobileTemplateProdDetailDtoList
            val layoutEmpty = findViewById<RelativeLayout>(R.id.layout_empty)
            layoutEmpty.visibility = View.GONE
            val ordWestFeeResDtoList: ArrayList<OrdMobileWmFeeDetailDto> = getWmTemplate(list!!)
            initAdapter(ordWestFeeResDtoList)
        } else {
            val layoutEmpty = findViewById<RelativeLayout>(R.id.layout_empty)
            layoutEmpty.visibility = View.VISIBLE
        }
    }

    /**
     * 处理模板中有的西药、成药，适配数据
     */
    private fun getWmTemplate(data: List<OrdMobileTemplateProdDetailDto>): ArrayList<OrdMobileWmFeeDetailDto> {
        // Maps each template product to one fee row and marks every row as ADD. Prices are
        // recomputed instead of taken from the template.
        val list = arrayListOf<OrdMobileWmFeeDetailDto>()
        for (prod in data) {
            val dto = OrdMobileWmFeeDetailDto()
            dto.ljhyCode = prod.ljhyCode//联检互益码
            dto.prodSourceHosId = prodSourceHosId//药品来源ID
            dto.brandId = brandId//品牌key
            dto.operType = Constant.Type.ADD
            dto.itemId = prod.prodId//主项id
            dto.itemType = prod.prodType
            dto.prodName = prod.prodName
            dto.prodId = prod.prodId  //商品id
            dto.prodType = prod.prodType  //商品类型
            dto.genericName = prod.genericName  //药品通用名
            // For example, genericName "A", prodName "B" and prodSpec "10mg" give "A (B) 10mg". A
            // null or empty prodName gives "A 10mg".
            dto.feeName = prod.genericName + "${if (prod.prodName.isNullOrEmpty()) "" else " (${prod.prodName})"}" + " ${prod.prodSpec}"
            dto.usageType = prod.usageType//服药方式
            dto.frequency = prod.frequency  //频次
            dto.prodSpec = prod.prodSpec//商品规格
            // When the template has no billing unit, this falls back to prodUnit, which then
            // selects the whole-pack price below.
            dto.unit = prod.unit ?: prod.prodUnit  //计费单位
            dto.splitUnit = prod.splitUnit//拆零单位
            dto.prodUnit = prod.prodUnit  //商品单位
            dto.doseUnit = prod.doseUnit//剂量单位
            dto.singleDose = prod.singleDose  //每次剂量
            dto.isSplit = prod.isSplit//是否可拆零
            dto.splitPrice = prod.splitPrice//拆分单价
            dto.retailPrice = prod.prodPrice  //商品单价
            dto.dayNum = prod.dayNum  //天数
            dto.amount = prod.amount//数量
            dto.remark = prod.remark
            val price = if (dto.unit == prod.prodUnit) prod.prodPrice else prod.splitPrice
            // The price follows the billing unit: the whole-pack price when unit equals prodUnit,
            // otherwise the split price. Both factors are converted with toDouble() before
            // multiplying, e.g. price 12 and amount 3 give 36.
            dto.totalPrice = (price.toDouble() * prod.amount.toDouble()).toInt()
            list.add(dto)
        }
        return list
    }

    /**
     * 处理模板中有的中草药，适配数据
     */
    private fun getTcmTemplate(remark: String, list: List<OrdMobileTemplateProdDetailDto>): OrdMobileTcmDto {
        // Folds all template herbs into one prescription with one herb row per product.
        val tcmList: ArrayList<OrdMobileTcmFeeDetailDto> = arrayListOf()

        val dto = OrdMobileTcmDto()
        val prescription = OrdMobilePrescription()
        // The prescription-level fields are overwritten on every pass, so the usage, frequency,
        // days and amount of the last herb in the list are the ones kept.
        for (tcm in list) {
            prescription.brandId = brandId
            prescription.usageType = tcm.usageType
            prescription.frequency = tcm.frequency
            prescription.dayNum = tcm.dayNum
            prescription.amount = tcm.amount
            prescription.prodSourceHosId = prodSourceHosId
            prescription.prodSourceType = prodSourceType
            // This overwrites the brandId set from the intent a few lines above, so the template's
            // brandId wins even when it is null.
            prescription.brandId = mTemplateInfo?.brandId
            prescription.remark = remark
            val prod = OrdMobileTcmFeeDetailDto()
            prod.feeName = tcm.genericName + "${if (tcm.prodName.isNullOrEmpty()) "" else " (${tcm.prodName ?: ""})"}" + " ${tcm.prodSpec}"
            prod.brandId = brandId
            prod.genericName = tcm.genericName
            prod.ljhyCode = tcm.ljhyCode
            // Herb rows built from a template are marked EDIT, while western rows from
            // getWmTemplate are marked ADD.
            prod.operType = Constant.Type.EDIT
            prod.prodName = tcm.prodName
            prod.prodSpec = tcm.prodSpec
            prod.prodId = tcm.prodId
            prod.prodType = tcm.prodType
            prod.itemId = prod.prodId
            prod.itemType = prod.prodType
            prod.singleDose = tcm.singleDose
            prod.splitUnit = tcm.splitUnit
            prod.prodUnit = tcm.prodUnit
            prod.doseUnit = tcm.doseUnit
            // The billing unit falls back to doseUnit when the template has none.
            prod.unit = tcm.unit ?: tcm.doseUnit
            prod.isSplit = tcm.isSplit
            prod.splitPrice = tcm.splitPrice
            prod.retailPrice = tcm.prodPrice
            prod.remark = tcm.remark
            // The split price is used when the dose unit equals the split unit, otherwise the pack
            // price. It is multiplied by singleDose, not amount: a split price of 2 and a dose of
            // 15 give 30, truncated by toInt().
            val price = if (tcm.doseUnit == tcm.splitUnit) tcm.splitPrice else tcm.prodPrice
            prod.totalPrice = (price.toDouble() * tcm.singleDose.toDouble()).toInt()
            tcmList.add(prod)
        }

        // The hospital id is set on the outer DTO. prodSourceType is kept only on the
        // prescription.
        dto.prodSourceHosId = prodSourceHosId
        dto.ordMobilePrescription = prescription
        dto.tcmList = tcmList
        return dto
    }

    override fun initListener() {
        // Clearing the text fires afterTextChanged below, which hides this button again.
        findViewById<ImageButton>(R.id.btn_clear_edit).setOnClickListener {
            findViewById<EditText>(R.id.edit_search).setText("")
        }
        val edtSearch = findViewById<EditText>(R.id.edit_search)
        edtSearch.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every text change toggles the clear button and, when allowed, sends one search
            // request. There is no delay or merging of requests.
            override fun afterTextChanged(editable: Editable?) {
                val searchKey = editable.toString()
                val btnClearEdit = findViewById<ImageButton>(R.id.btn_clear_edit)
                btnClearEdit.visibility = if (searchKey.isNotEmpty()) View.VISIBLE else View.GONE
                //须焦点在搜索框
                if (prodSourceHosId != null && findViewById<EditText>(R.id.edit_search).hasFocus()) {
                    searchProd(searchKey.trim())
                }
            }
        })
        val btnAdd = findViewById<FrameLayout>(R.id.btn_add)
        btnAdd.setOnClickListener {
            // For western medicines this focuses the search box, opens the panel when a hospital
            // is known, and searches with the current text, even if it is empty. searchProd also
            // opens the panel on success regardless of focus.
            if(type == 2){
                findViewById<EditText>(R.id.edit_search).requestFocus()
                if (prodSourceHosId != null && findViewById<EditText>(R.id.edit_search).hasFocus()) {
                    val layoutSearch = findViewById<ConstraintLayout>(R.id.layout_search)
                    layoutSearch.visibility = View.VISIBLE
                }
                searchProd(findViewById<EditText>(R.id.edit_search).text.toString())
            }else if(type == 3){
                // For herbs this opens the herbal editor in ADD mode with an empty
                // OrdMobileTcmDto. Its answer is handled in onActivityResult under
                // CHHerbalMedicineActivity.REQUEST_CODE.
                val info = AdviseInfo(brandId, null, null, null, null, prodSourceHosId, null, null, 1, prodSourceHosName, prodSourceType)
                CHHerbalMedicineActivity.launch(this, CHHerbalMedicineActivity.ADD, info, OrdMobileTcmDto())
            }
        }
        val btnToolbarRight = findViewById<TextView>(R.id.btn_toolbar_right)
        btnToolbarRight.setOnClickListener {
            // Checks run in order: the name after CommonUtil.replaceSpace must not be empty, an
            // adapter must exist, its list must not be empty, and for herbs checkAdviseNull must
            // pass.
            val mEdtTemplateName = CommonUtil.replaceSpace(findViewById<BoldEditTextView>(R.id.edt_template_name).text.toString())
            if (mEdtTemplateName.isEmpty()) {
                CustomToast(this, "模板名称不能为空").show()
                return@setOnClickListener
            }
            if (mAdapter == null) {
                CustomToast(this, "请添加药品！").show()
                return@setOnClickListener
            }
            // mAdapter is only ever one of these two classes, so the when has no else branch.
            when (mAdapter) {
                is TemplateChineseDetailAdapter -> {
                    val chineseAdapter = mAdapter as TemplateChineseDetailAdapter
                    if (chineseAdapter.list == null || chineseAdapter.list!!.isEmpty()) {
                        CustomToast(this, "请添加中草药！").show()
                        return@setOnClickListener
                    }
                    if (checkAdviseNull(chineseAdapter.list!!)) return@setOnClickListener
                    // Only the first prescription is saved. The description joins its herbs'
                    // generic names through DataUtlis.caseLisToString2, or is "" when that returns
                    // null.
                    val tcmDesc = DataUtlis.caseLisToString2(chineseAdapter.list!!.firstOrNull()?.tcmList?.map { it.genericName }?.toList()) ?: ""

                    val ordMobilePrescription = chineseAdapter.list!!.firstOrNull()?.ordMobilePrescription
                    val array = getTcmJsonArray(ordMobilePrescription, chineseAdapter.list!!.firstOrNull()?.tcmList)
                    val remark = chineseAdapter.list!!.firstOrNull()?.ordMobilePrescription?.remark ?: ""
                    // Herbal saves send the prescription remark, while western saves below send
                    // "".
                    submit(mEdtTemplateName, tcmDesc, array, remark)
                }
                is WestMedicineAdapter -> {
                    val westAdapter = mAdapter as WestMedicineAdapter
                    if (westAdapter.list == null || westAdapter.list!!.isEmpty()) {
                        CustomToast(this, "请添加西/成药！").show()
                        return@setOnClickListener
                    }
                    val wmDesc = DataUtlis.caseLisToString2(westAdapter.list!!.map { it.genericName }.toList()) ?: ""
                    val array = getWmJsonArray(westAdapter.list)
                    submit(mEdtTemplateName, wmDesc, array, "")
                }
            }
        }

    }

    /**
     * ADD creates a template for the current user id, with prodSourceType defaulting to "1". EDIT
     * updates by templateId. Any other state sends nothing. Both success paths post
     * refresh_template_list, show a toast and finish, and errors show the returned message.
     */
    private fun submit(mEdtTemplateName: String, templateDesc: String, array: ArrayList<TemplateSubmitBean>, remark: String) {
        if (state == ADD) {
            ApiManager.getApiService().createPrescriptionTemplate(GlobalParam.getUserInfo()?.id.toString(), type.toString(),
                    mEdtTemplateName, templateDesc, prodSourceHosId ?: "", prodSourceType ?: "1",
                    Gson().toJson(array), remark).subscribeOnMain(this@TemplateDetailActivity, false, {
                LiveEventBus.get().with("refresh_template_list").postValue(null)
                // The toast uses the application context because finish() follows at once and ends
                // this activity.
                CustomToast(MyApplication.getApplication(), "保存成功").show()
                finish()
            }, null, {
                CustomToast(this@TemplateDetailActivity, it).show()
            })
        } else if (state == EDIT) {
            ApiManager.getApiService().updateTemplate(mTemplateInfo!!.templateId, type.toString(),
                    mEdtTemplateName, templateDesc, Gson().toJson(array), remark).subscribeOnMain(this@TemplateDetailActivity, false, {
                LiveEventBus.get().with("refresh_template_list").postValue(null)
                CustomToast(MyApplication.getApplication(), "保存成功").show()
                finish()
            }, null, {
                CustomToast(this@TemplateDetailActivity, it).show()
            })
        }
    }

    /**
     * Stops at the first prescription with an empty amount, then at one with empty days. It shows
     * a toast, swaps that prescription's bound EditText background to bg_edit_null_line when the
     * view is set, and returns true so the save is aborted.
     */
    private fun checkAdviseNull(ordTcmFeeResDtoList: List<OrdMobileTcmDto>): Boolean{
            for (index in ordTcmFeeResDtoList) {
                if (index.ordMobilePrescription.amount.isNullOrEmpty()) {
                    CustomToast(this, "帖数不能为空！").show()
                    index.ordMobilePrescription.edtAmount?.background =
                            ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
                    return true
                } else if (index.ordMobilePrescription.dayNum.isNullOrEmpty()) {
                    CustomToast(this, "天数不能为空！").show()
                    index.ordMobilePrescription.edtDays?.background =
                            ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
                    return true
                }
            }
        return false
    }

    /**
     * Makes one bean per herb and copies the prescription's usage, frequency, days and amount into
     * every bean. Null strings become "", except prodId and unit, which pass through as they are.
     */
    @Synchronized
    private fun getTcmJsonArray(ordMobilePrescription: OrdMobilePrescription?, list: List<OrdMobileTcmFeeDetailDto>?): ArrayList<TemplateSubmitBean> {
        val array = arrayListOf<TemplateSubmitBean>()
        list?.forEach {
            val content = TemplateSubmitBean(it.prodId, it.singleDose ?: "", it.doseUnit ?: "", ordMobilePrescription?.usageType ?: "",
                    ordMobilePrescription?.frequency ?: "", ordMobilePrescription?.dayNum ?: "", ordMobilePrescription?.amount ?: "",
                    it.unit, it.remark?: "")
            array.add(content)
        }
        return array
    }

    @Synchronized
    private fun getWmJsonArray(list: List<OrdMobileWmFeeDetailDto>?): ArrayList<TemplateSubmitBean> {
        val array = arrayListOf<TemplateSubmitBean>()
        list?.forEach {
            val content = TemplateSubmitBean(it.prodId, it.singleDose, it.doseUnit ?: "", it.usageType,
                    it.frequency, it.dayNum, it.amount, it.unit, it.remark ?: "")
            array.add(content)
        }
        return array
    }

    /**
     * The casts are unchecked, so callers must pass an ArrayList of OrdMobileWmFeeDetailDto for
     * type 2 and OrdMobileTcmDto items otherwise. The type 2 addItem callback repeats the btn_add
     * behaviour, and deleteItem asks for confirmation. Tapping a type 3 row reopens the herbal
     * editor in EDIT mode with that DTO. Other types get a row tap that does nothing.
     */
    private fun getAdapter(list: List<Any>) = when (type) {
        2 -> {
            val west = WestMedicineAdapter(this, list as ArrayList<OrdMobileWmFeeDetailDto>, addItem = {
                findViewById<EditText>(R.id.edit_search).requestFocus()
                if (prodSourceHosId != null && findViewById<EditText>(R.id.edit_search).hasFocus()) {
                    val layoutSearch = findViewById<ConstraintLayout>(R.id.layout_search)
                    layoutSearch.visibility = View.VISIBLE
                }
                searchProd(findViewById<EditText>(R.id.edit_search).text.toString())
            }, deleteItem = {
                initDeleteDialog(it)
            })
            west
        }
        3 -> TemplateChineseDetailAdapter(this, list as List<OrdMobileTcmDto>) { _, info ->
            val adviseInfo = AdviseInfo(brandId, null, null, null, null, prodSourceHosId, null, null, 1, prodSourceHosName, prodSourceType)
            CHHerbalMedicineActivity.launch(this, CHHerbalMedicineActivity.EDIT, adviseInfo, info)
        }
        else -> {
            TemplateChineseDetailAdapter(this, list as List<OrdMobileTcmDto>) { _, _ ->
            }
        }
    }

    /**
     * Each call builds a new adapter and a new layout manager, so the list starts again at the
     * top. That is why onActivityResult scrolls after adding a row.
     */
    private fun initAdapter(list: List<Any>) {
        mAdapter = getAdapter(list)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_template)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
    }

    /**
     * Sends the name, hospital id, source type and a fixed type of 1 as a query map. On success it
     * opens the search panel and shows an empty state or the results. Errors fall into an empty
     * handler and change nothing.
     */
    private fun searchProd(prodName: String) {
        val map = hashMapOf<String, Any>()
        map["genericName"] = prodName
        map["hospitalId"] = prodSourceHosId ?: "" //医院ID
        map["prodSourceType"] = prodSourceType ?: ""
        map["type"] = 1 //类型：1 西药
        ApiManager.getApiService().searchProdWest(map).subscribeOnMain(this@TemplateDetailActivity, false, {
            val searchLayout = findViewById<ConstraintLayout>(R.id.layout_search)
            if (searchLayout.visibility != View.VISIBLE) {
                val layout = findViewById<ConstraintLayout>(R.id.layout_search)
                layout.visibility = View.VISIBLE
            }
            if (it.data.isNullOrEmpty()) {
                findViewById<ProgressLayout>(R.id.searchProgressLayout).showEmpty("暂无搜索结果", 0)
            } else {
                findViewById<ProgressLayout>(R.id.searchProgressLayout).showContent()
                initSearchAdapter(it.data!!)
            }
        }, null, {
        })
    }

    /**
     * The search adapter is created on the first non-empty result and reused afterwards, taking
     * each new list and redrawing everything.
     */
    private var mSearchAdapter: WestMedicineSearchAdapter? = null
    private fun initSearchAdapter(list: List<WesternMedicineList>) {
        if (mSearchAdapter == null) {
            // Tapping a result closes the search and builds a fresh ADD row: the billing unit is
            // prodUnit unless that is empty, then splitUnit, and doseUnit comes from singleUnit.
            // It then opens WesternMedicineEditActivity. Nothing is added to the template here;
            // rows are added in onActivityResult under request code 10000.
            mSearchAdapter = WestMedicineSearchAdapter(this, list.toMutableList(), clickItem = {
                closeSearch()
                val wmInfo = OrdMobileWmFeeDetailDto()
                wmInfo.formNum = it.formNum
                wmInfo.formUnit = it.formUnit
                wmInfo.ljhyCode = it.ljhyCode //联检互益码
                wmInfo.operType = Constant.Type.ADD //数据新增：ADD；数据修改：EDIT
                wmInfo.itemId = it.prodId //主项id
                wmInfo.itemType = it.prodType  //主项类型
                wmInfo.prodName = it.prodName
                wmInfo.prodId = it.prodId  //商品id
                wmInfo.prodType = it.prodType  //商品类型
                wmInfo.genericName = it.genericName  //药品通用名
                wmInfo.feeName = it.genericName + "${if (it.prodName.isNullOrEmpty()) "" else " (${it.prodName})"}" + " ${it.prodSpec}"
                wmInfo.usageType = it.usageType//服药方式
                wmInfo.frequency = it.frequency  //频次
                wmInfo.prodSpec = it.prodSpec//商品规格
                wmInfo.unit = if (it.prodUnit.isNullOrEmpty()) it.splitUnit else it.prodUnit  //计费单位
                wmInfo.splitUnit = it.splitUnit//拆零单位
                wmInfo.prodUnit = it.prodUnit  //商品单位
                wmInfo.doseUnit = it.singleUnit//剂量单位
                wmInfo.singleDose = it.singleDose  //每次剂量
                wmInfo.isSplit = it.isSplit//是否可拆零
                wmInfo.splitPrice = it.splitPrice//拆分单价
                wmInfo.retailPrice = it.retailPrice  //商品单价
                wmInfo.remark = it.remark  //医生提醒
                WesternMedicineEditActivity.launch(this, wmInfo)
            })
            findViewById<RecyclerView>(R.id.recycler_search).layoutManager =
                    LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recycler_search).adapter = mSearchAdapter
        } else {
            mSearchAdapter?.list = list.toMutableList()
            mSearchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Acts only while the panel is visible. Focus moves to edt_focus before the text is cleared,
     * so the TextWatcher's focus check skips a search for the empty text.
     */
    private fun closeSearch() {
        val layout = findViewById<ConstraintLayout>(R.id.layout_search)
        if (layout.visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
            findViewById<EditText>(R.id.edt_focus).requestFocus()
            findViewById<EditText>(R.id.edit_search).setText("")
        }
    }

    /**
     * On confirm this copies the current list, removes the first row equal to wmInfo, and rebuilds
     * the adapter with repeat flags recomputed. The empty view comes back when no row is left.
     * mAdapter then holds an empty list, so saving asks for a western medicine.
     */
    private fun initDeleteDialog(wmInfo: OrdMobileWmFeeDetailDto) {
        val dialog = MessageDialog.Builder(this)
        dialog.setMessage("确认删除？")
        dialog.setCommit("删除", object : MessageDialog.OnClickListener {
            override fun onClick(self: MessageDialog.Builder?) {
                val list = (mAdapter as? WestMedicineAdapter)?.list ?: arrayListOf()
                val westList = ArrayList(list)
                westList.remove(wmInfo)
                initAdapter(resetData(westList))
                if (westList.size == 0) {
                    val layoutEmpty = findViewById<RelativeLayout>(R.id.layout_empty)
                    layoutEmpty.visibility = View.VISIBLE
                }
                self!!.dismiss()
            }
        })
        dialog.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(self: MessageDialog.Builder?) {
                self!!.dismiss()
            }
        })
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent, for example when an editor returns without data, leaves the list
        // unchanged.
        if (data == null) return
        when (requestCode) {
            CHHerbalMedicineActivity.REQUEST_CODE -> {
                // The safe cast is followed by info!! below, so a missing or wrongly typed extra
                // throws NullPointerException there.
                val info = data.getSerializableExtra("tcmDto") as? OrdMobileTcmDto
                val layoutEmpty = findViewById<RelativeLayout>(R.id.layout_empty)
                if (layoutEmpty.visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.layout_empty).visibility =View.GONE
                }
                // A herbal result replaces the whole list with that single prescription, matching
                // the save path that reads only the first one.
                initAdapter(arrayListOf(info!!))
            }
            // A pos of -1 appends the row. Otherwise the row at pos is replaced, and pos must lie
            // inside the current list. Rows are copied into a new list and rebuilt through
            // resetData, so duplicate flags stay current.
            10000 -> {
                // This is a hard cast, so an info extra of another type throws ClassCastException.
                val info = data.getSerializableExtra("info") as OrdMobileWmFeeDetailDto
                val pos = data.getIntExtra("pos", -1)  //-1为新增，不等于-1为编辑
                val list = (mAdapter as? WestMedicineAdapter)?.list ?: arrayListOf()
                val westList = ArrayList(list)
                if (pos == -1) {
                    westList.add(info)
                    // The scroll waits 100 ms and reads itemCount from the adapter current at that
                    // moment. With three rows, adding a fourth scrolls to index 3, and a null
                    // adapter gives index 0.
                    RxTimerUtil.postDelay(100) {
                        findViewById<RecyclerView>(R.id.recycler_template).scrollToPosition((mAdapter?.itemCount ?: 1) - 1)
                    }
                } else {
                    westList[pos] = info
                }
                val layoutEmpty =findViewById<RelativeLayout>(R.id.layout_empty)
                layoutEmpty.takeIf { it.visibility == View.VISIBLE }?.visibility = View.GONE
                initAdapter(resetData(westList))
            }
        }
    }

    /**
     * Sets repeat to 1 on every row whose genericName occurs more than once, else 0. For example,
     * [A, B, A] gives 1, 0, 1. The DTOs are changed in place and returned in a new list in the
     * same order.
     */
    private fun resetData(list: ArrayList<OrdMobileWmFeeDetailDto>): ArrayList<OrdMobileWmFeeDetailDto> {
        val tempList: ArrayList<OrdMobileWmFeeDetailDto> = arrayListOf()
        for (i in list) {
            val number = list.filter { it.genericName == i.genericName }.size
            Log.i("number   : ", number.toString())
            if (number > 1) {
                i.repeat = 1
            } else i.repeat = 0
            tempList.add(i)
        }
        return tempList
    }

    /**
     * ADD is 0 and EDIT is 1. EDIT is a var with a private setter, so only this class can change
     * it.
     */
    companion object {
        val ADD = 0
        var EDIT = 1
            private set
        /**
         * Puts every value into intent extras that initView and the lazy fields read. Passing EDIT
         * as state needs mTemplateInfo, since saving reads its templateId; a new template leaves
         * it null.
         */
        fun launch(context: Context, type: Int, state: Int, prodSourceHosId: String, prodSourceHosName: String, prodSourceType: String, brandId: String, mTemplateInfo: TemplateListBean? = null) {
            context.startActivity(Intent(context, TemplateDetailActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("info", mTemplateInfo as Serializable?)
                    .putExtra("state", state)
                    .putExtra("prodSourceHosId", prodSourceHosId)
                    .putExtra("prodSourceType", prodSourceType)
                    .putExtra("prodSourceHosName", prodSourceHosName)
                    .putExtra("brandId", brandId)
            )
        }
    }
}
