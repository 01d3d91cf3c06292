/*
 * Hosts an advice-detail screen: launch packs two order ids into the intent, and initView reads
 * them back under the same keys and places the AdviceDetailFragment built from them into the
 * layout's parent container. The ids have to be supplied through launch, because initView asserts
 * that both extras are present.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.prescription.fragment.AdviceDetailFragment

/**
 * 医嘱详情页
 */
class AdviceDetailActivity : BaseUiActivity() {
    override fun attachChildLayoutRes(): Int = R.layout.activity_historical_cases_detail
    override fun getToolbarTitle(): String = "医嘱"
    override fun getToolbarTitleColor(): Int = R.color.color_323232
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
    override fun getToolbarBgColor(): Int = R.color.white
    override fun getToolbarRightTitle(): String = "历史病历"
    override fun getToolbarRightTitleColor() = R.color.color_333333

    companion object {
        /**
         * Both ids travel as string extras keyed "preCardOrdId" and "inquiryOrdId", and initView
         * reads them back with exactly these keys.
         */
        fun launch(context: Context, preCardOrdId: String, inquiryOrdId : String) {
            context.startActivity(Intent(context, AdviceDetailActivity::class.java).apply {
                putExtra("preCardOrdId", preCardOrdId)
                putExtra("inquiryOrdId", inquiryOrdId)
            })
        }
    }

    override fun initView() {
        // The !! assertions mean that starting this activity without either extra throws a
        // NullPointerException here.
        val preCardOrdId = intent.getStringExtra("preCardOrdId")!!
        val inquiryOrdId = intent.getStringExtra("inquiryOrdId")!!
        val fragment = AdviceDetailFragment.newInstance(preCardOrdId, inquiryOrdId)
        // newInstance is treated as possibly returning null, and in that case no fragment is
        // placed and the container stays empty.
        fragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.parent, it)
                .commit()
        }
    }
}
