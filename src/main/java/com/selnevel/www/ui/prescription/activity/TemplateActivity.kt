/*
 * Shows the prescription templates for the drug or order type passed in the "type" extra, as one
 * or two pages in a ViewPager. initView reads the source organisation, source type and brand from
 * the intent and sets the tab titles, then builds the pager. Those four values can later be
 * replaced by "TEMPLATE_HOS" events. Each page receives whatever values are current when it is
 * created, and the submit button passes the current values on to TemplateDetailActivity. titles
 * must be set before initAdapter runs, because the page count is read from it.
 */
package com.selnevel.www.ui.prescription.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.ui.prescription.fragment.HistoryTemplateFragment
import com.selnevel.www.ui.prescription.fragment.TemplateFragment
import com.selnevel.www.widget.BoldTextView

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * The single-argument FragmentStatePagerAdapter constructor used in initAdapter is deprecated.
 */
@Suppress("DEPRECATION")
class TemplateActivity : BaseUiActivity() {
    companion object {
        const val WEST_DRUG = 2//  西成药类型
        const val CHINESE_DRUG = 3//  中草药类型
        const val CHECKOUT = 4//  检验模板类型
        const val INSPECT = 5//  检查模板类型
        const val TREAT = 6//  治疗模板类型
        const val REQUEST_CODE = 9527
        /**
         * Starts the screen without expecting a result and without a userId, so it shows only the
         * template tab.
         */
        fun launch(context: Context, type: Int, isEdit: Boolean = false) {
            context.startActivity(
                Intent(context, TemplateActivity::class.java)
                .putExtra("type",type)
                .putExtra("isEdit",isEdit)
            )
        }

        /**
         * Starts the screen for a result under REQUEST_CODE. A non-empty userId adds the history
         * tab; the default "" leaves only the template tab.
         */
        fun launch(
            context: Activity, type: Int, userId: String = "", leadId: String = "", mProdSourceHosId: String,
            prodSourceHosName: String,
            prodSourceType: String,
            brandId: String
        ) {
            context.startActivityForResult(Intent(context, TemplateActivity::class.java)
                .putExtra("type", type)
                .putExtra("userId", userId)
                .putExtra("leadId", leadId)
                .putExtra("brandId", brandId)
                .putExtra("prodSourceType", prodSourceType)
                .putExtra("prodSourceHosName", prodSourceHosName)
                .putExtra("prodSourceHosId", mProdSourceHosId)
                , REQUEST_CODE
            )
        }
    }
    /**
     * A missing extra becomes "", and initView reads "" as having no history tab.
     */
    private val userId by lazy {
        intent.getStringExtra("userId") ?: ""
    }
    private val leadId by lazy {
        intent.getStringExtra("leadId") ?: ""
    }
    private val isEdit by lazy {
        intent.getBooleanExtra("isEdit", false)
    }
    /**
     * Stays null until initView runs; until then getCount treats null as zero pages.
     */
    private var titles: Array<String>? = null
    override fun getToolbarTitle(): String {
        // A missing type defaults to 0, so a missing or unknown type gives an empty title.
        return when(intent.getIntExtra("type", 0)){
            WEST_DRUG -> "西成药处方模板"
            CHINESE_DRUG -> "中草药处方模板"
            CHECKOUT -> "检验处方模板"
            INSPECT -> "检查处方模板"
            TREAT -> "治疗处方模板"
            else -> ""
        }
    }

    private var mProdSourceHosId: String? = null//  来源机构ID
    private var mProdSourceHosName: String? = null//  来源机构名称
    private var prodSourceType: String? = null//  来源类型
    private var brandId: String? = null//  品牌ID

    override fun getToolbarLayout(): Int = R.layout.tab_toolbar

    override fun getToolbarBgColor(): Int = R.color.white

    override fun initView() {
        findViewById<TextView>(R.id.btn_submit).isSelected = true
        mProdSourceHosId = intent.getStringExtra("prodSourceHosId")
        mProdSourceHosName = intent.getStringExtra("prodSourceHosName")
        prodSourceType = intent.getStringExtra("prodSourceType")
        // Only brandId falls back to ""; the other three source fields stay null when their extras
        // are absent.
        brandId = intent.getStringExtra("brandId") ?: ""
        // The bottom bar holding the submit button is shown only in edit mode.
        findViewById<FrameLayout>(R.id.fl_bottom).visibility = if(isEdit) View.VISIBLE else View.GONE
        when {
            userId.isNotEmpty() -> {  //  存在用户ID时显示历史处方
                titles = arrayOf("处方模板","历史处方")
            }
            else -> {
                titles = arrayOf("处方模板")
                // With a single page, the tab strip is hidden and the plain title text is shown in
                // its place.
                findViewById<SlidingTabLayout>(R.id.tab_layout).visibility = View.GONE
                findViewById<BoldTextView>(R.id.base_title_tv).visibility = View.VISIBLE
            }
        }
        initAdapter()
        //  接收外部发送的来源机构、来源类型和品牌参数
        LiveEventBus.get().with("TEMPLATE_HOS").observe(this, Observer {
            if (it is ParameterBean) {
                mProdSourceHosId = it.prodSourceHosId
                mProdSourceHosName = it.prodSourceHosName
                prodSourceType = it.prodSourceType
                brandId = it.brandId
            }
        })
    }

    /**
     * 根据 leadId 获取来源机构、来源类型和品牌ID，并重新设置页面
     */
    private fun getParameter() {
        // Reads element 0 of the response data, then calls initAdapter so that every page is
        // recreated with the fetched values.
        val map: HashMap<String, Any> = HashMap()
        map["leadId"] = leadId
        ApiManager.apiService.getParameter(map)
            .subscribeOnMain(this, false, onSuccess = {
                mProdSourceHosId = it.data!![0].prodSourceHosId
                mProdSourceHosName = it.data!![0].prodSourceHosName
                prodSourceType = it.data!![0].prodSourceType
                brandId = it.data!![0].brandId
                initAdapter()
            }, onError = {})
    }

    private fun initAdapter() {
        findViewById<ViewPager>(R.id.view_pager).adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager) {
                // One page or two, matching the titles that initView chose.
                override fun getCount(): Int = titles?.size ?: 0

                override fun getItem(position: Int): Fragment {
                    // Position 0 is always the template list. Any other position, which can only
                    // be 1, is the history list.
                    return when (position) {
                        0 -> TemplateFragment.newInstance(
                            intent.getIntExtra("type", 0).toString(),
                            isEdit,
                            mProdSourceHosId,
                            mProdSourceHosName,
                            prodSourceType,
                            brandId,
                            leadId
                        )
                        else -> {
                            HistoryTemplateFragment.newInstance(
                                when (intent.getIntExtra("type", 0)) {
                                    WEST_DRUG -> Constant.SubjectType.WM.toString()
                                    CHINESE_DRUG -> Constant.SubjectType.TCM.toString()
                                    else -> ""
                                },
                                userId,
                                mProdSourceHosId,
                                mProdSourceHosName,
                                brandId
                            )
                        }
                    }
                }
            }
        // The tab strip is bound after the adapter is set. Its titles array has exactly as many
        // entries as there are pages.
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(
            findViewById<ViewPager>(R.id.view_pager),
            this.titles
        )
    }

    override fun initListener() {
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // Opens the detail screen in ADD mode for the same type. Any source value that is
            // still null is sent as "".
            TemplateDetailActivity.launch(
                this,
                intent.getIntExtra("type",0),
                TemplateDetailActivity.ADD,
                mProdSourceHosId ?: "",
                mProdSourceHosName ?: "",
                prodSourceType ?: "",
                brandId ?: "",
                null
            )
        }
    }

    override fun attachChildLayoutRes(): Int  = R.layout.activity_template
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarTitleColor(): Int = R.color.color_323232
}
