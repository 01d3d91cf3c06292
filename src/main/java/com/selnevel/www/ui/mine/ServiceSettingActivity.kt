/*
 * Lets a user switch four consultation services on or off and set their prices and discount terms
 * for one brand at a time, saving after every change. initData asks the presenter for the first
 * brand's settings and for the brand list, and both replies come back through showDataSuccess. A
 * ServerSetBean reply becomes the shared bean, and a list reply becomes brandList. Every listener
 * edits bean, redraws its section through a show*State method, and sends the whole bean with
 * setServerData. Picking another brand clears bean and reloads it.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.Constant
import com.selnevel.www.app.MyApplication
import com.selnevel.www.presenter.user.ServerSetPresenter
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.ui.mine.bean.ServerSetBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.BrandsDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.ServiceSetDialog
import com.selnevel.www.widget.ServiceSetDialog2
import kotlinx.android.synthetic.main.activity_service_setting.*
import kotlinx.android.synthetic.main.base_toolbar.*

class ServiceSettingActivity : BaseUiActivity(), IView<Any> {
    // Brands from the selectByBrandIds reply; the brand picker opens only when this holds more
    // than one entry.
    private var brandList: List<BrandBean>? = null
    // Settings of the selected brand, edited in place by each listener and sent whole on every
    // save; null after a brand switch until the reply arrives.
    private var bean: ServerSetBean? = null
    private var mPresenter: ServerSetPresenter? = null
    // Brand whose settings are shown: it starts as the first launch id, follows each picker
    // choice, and fills a missing brandId in a loaded bean.
    private var brandId: String? = null
    // Read on first use in initView, so the launch intent must carry this list with at least one
    // entry.
    private val brandIds by lazy { intent.getStringArrayListExtra("brandIds") }
    // Id string passed to selectByBrandIds to fetch the brand list; an absent extra is sent as an
    // empty string.
    private var sBrandIds: String? = null
    override fun onViewAttach() {
        mPresenter = ServerSetPresenter()
        // Every later call reaches the presenter through mPresenter!!, so it must be attached here
        // before initData or any listener runs.
        mPresenter!!.attachView(this, this)
    }

    override fun initView() {
        sBrandIds = intent.getStringExtra("sBrandIds")
        // A blank bean that stands until the first settings reply replaces it in showDataSuccess.
        bean = ServerSetBean()
        brandId = brandIds[0]
    }

    override fun initData() {
        // Two requests, one for the first brand's settings and one for the brand list;
        // showDataSuccess tells their replies apart by type.
        mPresenter!!.selectData(brandIds[0])
        mPresenter!!.selectByBrandIds(sBrandIds ?: "")
    }

    override fun initListener() {
        super.initListener()
        // The handler flips the button, stores the new state in bean, then redraws from bean. The
        // redraw sets the button again from bean, so with no bean loaded the toggle falls back to
        // unselected. Video, text and phone store "0" for on and "1" for off.
        btn_show_video_price.setOnClickListener {
            btn_show_video_price.isSelected = !btn_show_video_price.isSelected
            bean?.let { it.videoStatus = if (btn_show_video_price.isSelected) "0" else "1" }
            showVideoState()
            // Sends the whole bean, not only the field that changed.
            mPresenter!!.setServerData(bean)
        }

        //重复开通处方
        btn_show_repeat_price.setOnClickListener {
            btn_show_repeat_price.isSelected = !btn_show_repeat_price.isSelected
            bean?.let {
                // Unlike the other three switches, repeat prescription stores an Int, with 1 for
                // on and 0 for off.
                it.repeatPrescriptionStatus = if (btn_show_repeat_price.isSelected) 1 else 0
            }
            showRepeatState()
            mPresenter!!.setServerData(bean)
        }

        //图文问诊
        btn_show_text_price.setOnClickListener {
            btn_show_text_price.isSelected = !btn_show_text_price.isSelected
            bean?.let { it.graphicStatus = if (btn_show_text_price.isSelected) "0" else "1" }
            showTextState()
            mPresenter!!.setServerData(bean)
        }

        //电话问诊
        btn_show_tel_price.setOnClickListener {
            btn_show_tel_price.isSelected = !btn_show_tel_price.isSelected
            bean?.let { it.phoneStatus = if (btn_show_tel_price.isSelected) "0" else "1" }
            showTelState()
            mPresenter!!.setServerData(bean)
        }
        tv_repeat_interrogation.setOnClickListener {
            // Prices are kept as integers scaled by 10000, so entering 12.5 stores 125000. The
            // dialog is seeded with DataUtlis.showPriceEdit of the stored value.
            ServiceSetDialog.Builder(this@ServiceSettingActivity).setTitle("请输入复诊价格")
                .setMessage(DataUtlis.showPriceEdit(bean?.repeatPrescriptionPrice ?: 0).toString())
                .setCommit { context, dialog ->
                    val priceValue = context!!.toFloat() * 10000
                    NLog.i(priceValue.toString())
                    bean?.let {
                        it.repeatPrescriptionPrice = priceValue.toInt()
                    }
                    // The label shows the typed text as entered, not the stored value formatted
                    // again.
                    tv_repeat_interrogation.text = "¥${context}"
                    dialog?.dismiss()
                    mPresenter!!.setServerData(bean)
                }
                .setCancel { dialog -> dialog?.dismiss() }
                .show()
        }
        // Same flow as the repeat price dialog, writing videoPrice instead.
        tv_video_interrogation.setOnClickListener {
            ServiceSetDialog.Builder(this@ServiceSettingActivity).setTitle("请输入视频问诊价格")
                .setMessage(DataUtlis.showPriceEdit(bean?.videoPrice ?: 0).toString())
                .setCommit { context, dialog ->
                    val priceValue = context!!.toFloat() * 10000
                    NLog.i(priceValue.toString())
                    bean?.let {
                        it.videoPrice = priceValue.toInt()
                    }
                    tv_video_interrogation.text = "¥${context}"
                    dialog?.dismiss()
                    mPresenter!!.setServerData(bean)
                }
                .setCancel { dialog -> dialog?.dismiss() }
                .show()
        }
        tv_text_price_interrogation.setOnClickListener {
            // The discount dialog returns its status, and its days and price as text. Text that
            // does not parse becomes 0, so days of "abc" store 0, while a price of "3" stores
            // 30000.
            ServiceSetDialog2.Builder(this, Constant.ServiceSetType.TEXT, bean)

                .setCommit { leavingStatus, days, price, dialog ->
                    bean?.let {
                        it.graphicDiscountStatus = leavingStatus
                    }
                    bean?.let {
                        it.graphicDiscountPrice = ((price.toFloatOrNull() ?: 0f) * 10000).toInt()
                    }
                    bean?.let {
                        it.graphicDiscountDays = days.toIntOrNull() ?: 0
                    }
                    // showTextState shows the discount price only when graphicDiscountStatus is 1,
                    // so the status decides whether the stored discount appears.
                    showTextState()
                    dialog?.dismiss()
                    mPresenter!!.setServerData(bean)
                }.setCancel { dialog -> dialog?.dismiss() }
                .show()
        }
        // Same flow as the repeat price dialog, writing graphicPrice.
        tv_text_interrogation.setOnClickListener {
            ServiceSetDialog.Builder(this).setTitle("请输入问诊价格")
                .setMessage(DataUtlis.showPriceEdit(bean?.graphicPrice ?: 0).toString())
                .setCommit { context, dialog ->
                    val priceValue = context!!.toFloat() * 10000
                    NLog.i(priceValue.toString())
                    bean?.let {
                        it.graphicPrice = priceValue.toInt()
                    }
                    tv_text_interrogation.text = "¥${context}"
                    dialog?.dismiss()
                    mPresenter!!.setServerData(bean)
                }
                .setCancel { dialog -> dialog?.dismiss() }
                .show()
        }

        tv_tel_price_interrogation.setOnClickListener {
            // Same flow as the text discount, writing the phone discount fields and redrawing the
            // phone section.
            ServiceSetDialog2.Builder(this, Constant.ServiceSetType.TEL, bean)
                .setCommit { leavingStatus, days, price, dialog ->
                    bean?.let {
                        it.phoneDiscountStatus = leavingStatus
                    }
                    bean?.let {
                        it.phoneDiscountPrice = ((price.toFloatOrNull() ?: 0f) * 10000).toInt()
                    }
                    bean?.let {
                        it.phoneDiscountDays = days.toIntOrNull() ?: 0
                    }
                    showTelState()
                    dialog?.dismiss()
                    mPresenter!!.setServerData(bean)
                }.setCancel { dialog -> dialog?.dismiss() }
                .show()
        }
        // Same flow as the repeat price dialog, writing phonePrice.
        tv_tel_interrogation.setOnClickListener {
            ServiceSetDialog.Builder(this).setTitle("请输入问诊价格")
                .setMessage(DataUtlis.showPriceEdit(bean?.phonePrice ?: 0).toString())
                .setCommit { context, dialog ->
                    val priceValue = context!!.toFloat() * 10000
                    NLog.i(priceValue.toString())
                    bean?.let {
                        it.phonePrice = priceValue.toInt()
                    }
                    tv_tel_interrogation.text = "¥${context}"
                    dialog?.dismiss()
                    mPresenter!!.setServerData(bean)
                }
                .setCancel { dialog -> dialog?.dismiss() }
                .show()
        }
        btn_toolbar_right.setOnClickListener {
            CommonUtil.callPhone(MyApplication.getApplication(), "0000000000")
        }
        tv_brand_name.setOnClickListener {
            // A null list counts as size 0, so with zero or one brand the tap does nothing.
            if ((brandList?.size
                    ?: 0) <= 1) return@setOnClickListener
            showPop()
        }
    }

    private fun showPop() {
        // A null brandList is passed to the dialog as an empty list.
        BrandsDialog(this@ServiceSettingActivity, brandList ?: ArrayList()).builder()
            .setOnClick(object : BrandsDialog.ClickListener {
                override fun onclick(it: BrandBean) {
                    tv_brand_name.text = it?.brandName
                    // Switching brand reloads that brand's settings, and the reply replaces bean
                    // in showDataSuccess. Until then, the old brand's prices stay on screen, but
                    // there is no bean, so no change is saved under the new brand.
                    bean = null
                    brandId = it?.brandId.toString()
                    // The reply reaches showDataSuccess as a ServerSetBean; if it lacks a brandId,
                    // it takes the brandId set just above.
                    mPresenter!!.selectData(it?.brandId.toString())
                }
            }).show()
    }

    // Rebuilds the text section from bean alone. The switch is on when graphicStatus is "0", and
    // the price row shows only then. With discount status 1, the discount price appears in the
    // darker color along with its days; otherwise the not-set label appears in the other color
    // with "--" days. A null bean reads as off with a price of 0.
    fun showTextState() {
        btn_show_text_price.isSelected = bean?.graphicStatus == "0"
        layout_text.visibility = if (btn_show_text_price.isSelected) View.VISIBLE else View.GONE
        view_line_1.visibility = if (btn_show_text_price.isSelected) View.VISIBLE else View.INVISIBLE
        tv_text_interrogation.text = "¥${DataUtlis.showPriceEdit(bean?.graphicPrice ?: 0)}"
        tv_text_price_interrogation.setTextColor(ContextCompat.getColor(this, if (bean != null && bean!!.graphicDiscountStatus == 1) R.color.color_333333 else R.color.color_1CB8BA))
        tv_text_price_interrogation.text = if (bean != null && bean!!.graphicDiscountStatus == 1) ("¥${DataUtlis.showPriceEdit(bean?.graphicDiscountPrice ?: 0)}") else "未设置"
        tv_set_text_days_discount.text = "线下结束就诊后  ${if (bean != null && bean!!.graphicDiscountStatus == 1) bean?.graphicDiscountDays else "--"} 天内"
    }

    // Mirrors showTextState for the phone status, prices, discount fields and views.
    fun showTelState() {
        btn_show_tel_price.isSelected = bean?.phoneStatus == "0"
        layout_tel.visibility = if (btn_show_tel_price.isSelected) View.VISIBLE else View.GONE
        view_line_2.visibility = if (btn_show_tel_price.isSelected) View.VISIBLE else View.INVISIBLE
        tv_tel_interrogation.text = "¥${DataUtlis.showPriceEdit(bean?.phonePrice ?: 0)}"
        tv_tel_price_interrogation.setTextColor(ContextCompat.getColor(this, if (bean != null && bean!!.phoneDiscountStatus == 1) R.color.color_333333 else R.color.color_1CB8BA))
        tv_tel_price_interrogation.text = if (bean != null && bean!!.phoneDiscountStatus == 1) ("¥${DataUtlis.showPriceEdit(bean?.phoneDiscountPrice ?: 0)}") else "未设置"
        tv_set_tel_days_discount.text = "线下结束就诊后  ${if (bean != null && bean!!.phoneDiscountStatus == 1) bean?.phoneDiscountDays else "--"} 天内"
    }

    // Same pattern for repeat prescription, except that on means repeatPrescriptionStatus == 1 and
    // there is no discount row.
    private fun showRepeatState() {
        btn_show_repeat_price.isSelected = bean != null && bean!!.repeatPrescriptionStatus == 1
        layout_repeat.visibility = if (btn_show_repeat_price.isSelected) View.VISIBLE else View.GONE
        view_line_3.visibility = if (btn_show_repeat_price.isSelected) View.VISIBLE else View.INVISIBLE
        tv_repeat_interrogation.text = "¥${DataUtlis.showPriceEdit(bean?.repeatPrescriptionPrice ?: 0)}"
    }


    // Same pattern for video, with on meaning videoStatus is "0" and no discount row.
    private fun showVideoState() {
        btn_show_video_price.isSelected = bean?.videoStatus == "0"
        layout_video.visibility = if (btn_show_video_price.isSelected) View.VISIBLE else View.GONE
        view_line_5.visibility = if (btn_show_video_price.isSelected) View.VISIBLE else View.INVISIBLE
        tv_video_interrogation.text = "¥${DataUtlis.showPriceEdit(bean?.videoPrice ?: 0)}"
    }

    // Replies are told apart by type. A ServerSetBean replaces bean and redraws all four sections,
    // a list becomes brandList and names its first brand, and any other data shows the success
    // toast.
    override fun showDataSuccess(data: Any) {
        if (data is ServerSetBean) {
            bean = data
            // When the reply leaves brandId empty, this ties the loaded bean to the brand
            // currently selected, so later saves carry that brand.
            if (bean?.brandId == null) bean?.let { it.brandId = brandId }
            showTextState()
            showTelState()
            showRepeatState()
            showVideoState()
        } else if (data is List<*>) {
            brandList = data as List<BrandBean>?
            if (brandList!!.isNotEmpty()) tv_brand_name.text = brandList!![0].brandName
        } else {
            CustomToast(this, "设置成功").show()
        }
    }

    override fun showDataError(str: String) {
        // Error text is shown as given; bean and the views keep their current state.
        CustomToast(this, str).show()
    }

    companion object {
        /**
         * Builds the intent that brandIds and initView read back; the list must not be empty,
         * because initView and initData both read its first entry.
         */
        fun launch(context: Context, brandIds: ArrayList<String>, sBrandIds: String) {
            context.startActivity(
                Intent(
                    context,
                    ServiceSettingActivity::class.java
                ).putStringArrayListExtra("brandIds", brandIds).putExtra("sBrandIds", sBrandIds)
            )
        }
    }

    // Layout for the screen body; the toolbar overrides below supply the title, colors and back
    // icon.
    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_service_setting
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarTitle(): String {
        return "服务设置"
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }
}
