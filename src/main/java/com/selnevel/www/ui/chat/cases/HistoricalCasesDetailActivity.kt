/*
 * Shows one historical case, picked by an inquiry order id passed as an Intent extra. It puts
 * HistoricalCasesDetailFragment into the layout's parent container, under a white toolbar titled
 * "病历详情".
 */
package com.selnevel.www.ui.chat.cases

import android.content.Context
import android.content.Intent

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class HistoricalCasesDetailActivity : BaseUiActivity() {
    companion object {
        /**
         * Starts the activity with the id under the key "inquiryOrdId", which is the same key
         * initView reads back.
         */
        fun launch(context: Context, inquiryOrdId: String) {
            context.startActivity(Intent(context, HistoricalCasesDetailActivity::class.java).putExtra("inquiryOrdId", inquiryOrdId))
        }

    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun initView() {
        // The extra must be present because the next line throws on null, and launch always sets
        // it.
        val inquiryOrdId = intent.getStringExtra("inquiryOrdId")
        val fragment = HistoricalCasesDetailFragment.newInstance(inquiryOrdId!!)
        fragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.parent,it).commit()
        }
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_historical_cases_detail
    }

    override fun getToolbarTitle(): String {
        return "病历详情"
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }
}
