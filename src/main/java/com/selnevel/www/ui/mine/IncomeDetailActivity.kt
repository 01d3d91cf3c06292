/*
 * Hosts IncomeDetailFragment in fl_income_detail_container and passes it the brandId and date
 * extras that launch puts on the intent. The activity only sets up the toolbar, while loading and
 * paging happen in the fragment.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class IncomeDetailActivity : BaseUiActivity() {

    override fun getToolbarTitle() = "收入明细"

    override fun attachChildLayoutRes() = R.layout.activity_income_detail

    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back

    override fun getToolbarTitleColor() = R.color.color_323232

    override fun getToolbarBgColor() = R.color.white

    override fun initView() {
        // Using replace means a recreated activity swaps in a fresh fragment instead of stacking a
        // second one.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fl_income_detail_container,
                IncomeDetailFragment.newInstance(
                    intent.getStringExtra("brandId"),
                    intent.getStringExtra("date")
                )
            ).commit()
    }

    companion object {

        /**
         * date must follow the year-month pattern that the fragment parses in initView, or that
         * parse throws.
         */
        fun launch(context: Context, brandId: String, date: String) {
            context.startActivity(
                Intent(context, IncomeDetailActivity::class.java)
                    .putExtra("brandId", brandId)
                    .putExtra("date", date)
            )
        }

    }
}
