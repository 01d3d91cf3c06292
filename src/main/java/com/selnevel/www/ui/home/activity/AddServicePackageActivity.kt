/*
 * Lets the user create a new service package or edit an existing one; which of the two it does
 * depends on whether a servicePackageId extra was passed. initView asks the presenter for brands
 * and then for either the package detail or the selectable items. The results come back through
 * getBrandsSuccess and showDataSuccess, which fill the brand label, the form fields and the item
 * adapter. The add button checks the form in a fixed order, builds a JSON body and hands it to the
 * presenter's save. A String result, from save or delete, posts a refresh event and closes the
 * screen.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.presenter.home.SetServicePackagePresenter
import com.selnevel.www.ui.home.adapter.ServicePackageItemAdapter
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.ui.prescription.bean.ServicePackageItem
import com.selnevel.www.ui.prescription.bean.ServicePackageListBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.BrandsDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.MoneyTextWatcher

import kotlinx.android.synthetic.main.activity_add_service_package.*
import kotlinx.android.synthetic.main.toolbar_choose_mechanism.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class AddServicePackageActivity : BaseUiActivity(), SetServicePackagePresenter.BrandsView {
    private var mItemAdapter: ServicePackageItemAdapter? = null

    private var mPresenter: SetServicePackagePresenter? = null
    private var brandList: MutableList<BrandBean>? = null
    /**
     * Selected brand; 0 means none known yet. It is set from the first brand, from package detail,
     * or from the brand dialog, and is sent as brandId on save.
     */
    private var brandId = 0
    /**
     * Null means add mode. When set, it blocks brand selection, triggers the detail load and is
     * included in the save body.
     */
    private var servicePackageId: String? = null

    companion object {
        /**
         * Omitting servicePackageId puts a null extra, which opens the screen in add mode.
         */
        fun launch(context: Context, servicePackageId: String? = null) {
            context.startActivity(
                Intent(context, AddServicePackageActivity::class.java)
                    .putExtra("servicePackageId", servicePackageId)
            )
        }
    }

    override fun onViewAttach() {
        mPresenter = SetServicePackagePresenter()
        mPresenter?.attachView(this, this)
    }

    override fun onViewDetach() {
        mPresenter?.detachView()
        mPresenter = null
    }

    override fun initView() {
        btn_add.isSelected = true
        // Read before any presenter call so that the branch below and the brand callbacks know the
        // mode.
        servicePackageId = intent?.getStringExtra("servicePackageId")
        edt_service_price.addTextChangedListener(MoneyTextWatcher(edt_service_price))
        //获取品牌
        mPresenter?.getBrands()

        // With an id the package detail is loaded; otherwise the list of items the user can choose
        // is loaded.
        servicePackageId?.run {
            mPresenter?.getPackageDetail(this)
        } ?: mPresenter?.getAvailableItems()
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_add_service_package
    }

    override fun initListener() {

        btn_toolbar_right.setOnClickListener {
            //删除弹窗
            initDeleteDialog()
        }

        tv_hospital_name.setOnClickListener {

            // The brand is fixed once a package exists, so picking is only allowed in add mode.
            if (servicePackageId != null) return@setOnClickListener
            // The elvis operator binds tighter than <=, so a null list counts as 0. With zero or
            // one brand there is nothing to choose from.
            if (brandList?.size ?: 0 <= 1) return@setOnClickListener
            //选择所属机构
            showPop()
        }


        btn_add.setOnClickListener {

            //服务名称
            val serviceName = CommonUtil.replaceSpace(edt_service_name.text.toString().trim())
            if (serviceName.isEmpty()) {
                CustomToast(this, "服务名称不能为空").show()
                return@setOnClickListener
            }
            //服务项目
            val list = mItemAdapter?.list?.filter { it.inUse }
            if (list?.size ?: 0 < 1) {
                CustomToast(this, "请选择服务项目").show()
                return@setOnClickListener
            }
            // Immutable items skip the count checks, so their count may be empty or zero.
            val items = list?.filter { !it.immutable }
            val incompleteItem = items?.filter { it.count.isNullOrEmpty() }
            if (incompleteItem?.size ?: 0 > 0) {
                CustomToast(this, "请完善服务项目").show()
                return@setOnClickListener
            }

            // This compares the string exactly, so only the text "0" is rejected here.
            val zeroItem = items?.filter { it.count == "0" }
            if (zeroItem?.size ?: 0 > 0) {
                CustomToast(this, "次数/天数不允许输入0").show()
                return@setOnClickListener
            }

            // The validity period must be present and at least 1 before it is compared with the
            // day counts of the items.
            if (edit_service_days.text.toString().trim().isEmpty()) {
                CustomToast(this, "服务有效期不能为空").show()
                return@setOnClickListener
            }
            //校验服务有效期
            if (edit_service_days.text.toString().trim().toInt() < 1) {
                CustomToast(this, "服务有效期不能为0").show()
                return@setOnClickListener
            }
            val serviceDays = edit_service_days.text.toString().trim().toInt()
            // Items with unit 2 are counted in days, so their count is capped by the validity
            // period. For example, 30 days with an item count of 45 stops the save.
            val unit2Items = list?.filter { it.unit == 2 && !it.immutable }?: arrayListOf()
            // checkDays has already shown its own toast when it returns true.
            if (checkDays(unit2Items, serviceDays)) {
                return@setOnClickListener
            }

            //服务价格
            if (edt_service_price.text.toString().trim().isEmpty()) {
                CustomToast(this, "服务价格不能为空").show()
                return@setOnClickListener
            }
            val float = edt_service_price.text.toString().toFloat()
            if (float == 0f) {
                CustomToast(this, "服务价格不能为0").show()
                return@setOnClickListener
            }
            // Prices above 200000 are rejected. Zero was rejected just above, so the accepted
            // range is greater than 0 and up to 200000.
            if (float > 200000f) {
                CustomToast(this, "服务价格不能大于20万").show()
                return@setOnClickListener
            }

            // One body serves both modes; servicePackageId is only added when editing.
            val params = HashMap<String, Any?>().also {
                servicePackageId?.let { id ->
                    it["servicePackageId"] = id
                }
                // The entered price is sent scaled by 10000; for example, 12.5 becomes 125000.0.
                it["amount"] = float * 10000
                it["days"] = edit_service_days.text.toString().trim()
                it["brandId"] = brandId
                it["name"] = serviceName
                // list cannot be null here, because a null list counts as size 0 and returned
                // above.
                it["items"] = list!!
                it["introduction"] = edt_service_des.text.toString().trim()
            }
            mPresenter?.save(Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType()))
        }
    }

    /**
     * Returns true at the first item whose count is larger than serviceDays and names that item in
     * the toast. count.toInt() relies on the earlier check that counts of non-immutable items are
     * not empty.
     */
    private fun checkDays(items: List<ServicePackageItem>, serviceDays: Int): Boolean {
        for (it in items) {
            if (it.count.toInt() > serviceDays) {
                CustomToast(this, "${it.itemName}的天数不能大于服务有效期").show()
                return true
            }
        }
        return false
    }

    private fun initDeleteDialog() {
        val messageDialog = MessageDialog.Builder(this)
        messageDialog.setMessage("是否删除该服务包？")
        messageDialog.setCommit("确定",
            object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                    // A successful delete comes back as a String in showDataSuccess, which
                    // refreshes the list and closes the screen.
                    mPresenter?.deletePackage(servicePackageId?:"")
                }
            })
        messageDialog.setCancel("取消",
            object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        messageDialog.show()
    }

    override fun getToolbarLayout(): Int {
        return R.layout.toolbar_choose_mechanism
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarRightTitle(): String {
        return "删除"
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.color_7A8F99
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    /**
     * An empty brand list leaves the label as it was and brandList null, so the brand picker stays
     * disabled.
     */
    override fun getBrandsSuccess(brands: MutableList<BrandBean>) {
        if (brands.isNotEmpty()) {
            brandList = brands
            tv_hospital_name.visibility = View.VISIBLE

            if (servicePackageId == null) {
                // In add mode the first brand is preselected, so a save without opening the dialog
                // still sends a brand.
                brandId = brands[0].brandId
                tv_hospital_name.text = brands[0].brandName
            } else{
                // The brand name is only looked up once the detail has set brandId. If the detail
                // arrives later, showDataSuccess does the lookup, so the label is filled in
                // whichever order the two results arrive.
                if(brandId!= 0){
                    tv_hospital_name.text = brandList!!.associateBy ({it.brandId},{it.brandName})[brandId]
                }
            }
        }
    }

    override fun showDataSuccess(data: Any) {
        // A String result reports a finished save or delete. The application context is used for
        // the toast because this screen closes right after.
        if (data is String) {
            LiveEventBus.get().with("refresh_service_package").postValue(null)
            CustomToast(MyApplication.application, data).show()
            onBackPressed()
        } else if (data is ServicePackageListBean) {
            brandId = data.brandId
            brandList?.run {
                tv_hospital_name.text = associateBy ({it.brandId},{it.brandName})[brandId]
            }
            // examineState 0 makes the package read-only: delete and save are hidden, a hint is
            // shown, and the fields are disabled and greyed.
            btn_toolbar_right.visibility = if (data.examineState == 0) View.GONE else View.VISIBLE
            layout_package_hint.visibility = if (data.examineState == 0) View.VISIBLE else View.GONE
            btn_add.visibility = if (data.examineState == 0) View.GONE else View.VISIBLE
            // The 70dp bottom padding leaves room for the save button, which is only visible when
            // the package is editable.
            nestedScrollView.setPadding(
                0,
                0,
                0,
                if (data.examineState == 0) 0 else ScreenUtil.dip2px(this, 70f)
            )
            //禁用
            edt_service_name.isEnabled = data.examineState != 0
            edit_service_days.isEnabled = data.examineState != 0
            edt_service_price.isEnabled = data.examineState != 0
            edt_service_des.isEnabled = data.examineState != 0

            //颜色

            edt_service_name.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (data.examineState == 0) R.color.color_C8CBCC else R.color.color_333333
                )
            )

            edt_service_price.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (data.examineState == 0) R.color.color_C8CBCC else R.color.color_333333
                )
            )
            edit_service_days.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (data.examineState == 0) R.color.color_C8CBCC else R.color.color_333333
                )
            )

            edt_service_des.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (data.examineState == 0) R.color.color_C8CBCC else R.color.color_333333
                )
            )

            edt_service_price.background = ContextCompat.getDrawable(
                this,
                if (data.examineState == 0) R.drawable.bg_edit_service_package_un else R.drawable.bg_edit_service_package
            )
            edit_service_days.background = ContextCompat.getDrawable(
                this,
                if (data.examineState == 0) R.drawable.bg_edit_service_package_un else R.drawable.bg_edit_service_package
            )

            edt_service_name.setText(data.name ?: "")
            edit_service_days.setText(data.days ?: "")
            // amount is shown through DataUtlis.showPrice rather than as the raw stored value.
            edt_service_price.setText(DataUtlis.showPrice(data.amount.toString()))
            edt_service_des.setText(data.introduction ?: "")

            val items = data.items ?: arrayListOf()
            // Passes 2 for edit mode; the list of available items passes 1 for add mode.
            initItemAdapter(items, 2)
            // The adapter receives the same examineState so the item rows can follow the read-only
            // state.
            mItemAdapter?.setState(data.examineState)


        } else if (data is List<*>) {
            // A List result is the selectable items for a new package and is cast to
            // ServicePackageItem without checking.
            initItemAdapter(data as List<ServicePackageItem>, 1)
        }
    }

    override fun showDataError(str: String) {
        CustomToast(MyApplication.application, str).show()
    }

    /**
     * The first call creates the adapter with isAdd. Later calls only replace the list and refresh
     * it, so the isAdd value given on those calls is ignored.
     */
    private fun initItemAdapter(list: List<ServicePackageItem>, isAdd: Int) {
        if (mItemAdapter == null) {
            mItemAdapter = ServicePackageItemAdapter(this, isAdd, list)
            recycler_project.adapter = mItemAdapter
        } else {
            mItemAdapter?.apply {
                this.list = list
                notifyDataSetChanged()
            }
        }
    }

    /**
     * 显示选择机构弹窗
     */
    private fun showPop() {
        BrandsDialog(this, brandList ?: arrayListOf())
            .builder()
            .setOnClick(object : BrandsDialog.ClickListener {
                override fun onclick(it: BrandBean) {
                    // The chosen brand replaces both the id sent on save and the label text.
                    brandId = it?.brandId ?: 0
                    tv_hospital_name.text = it?.brandName ?: ""
                }
            })
            .show()
    }

}
