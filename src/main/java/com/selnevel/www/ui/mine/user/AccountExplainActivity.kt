/*
 * Shows a fixed explanation screen: it gives BaseUiActivity its layout, toolbar title, colors and
 * back icon, and does no setup of its own in initView.
 */
package com.selnevel.www.ui.mine.user

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class AccountExplainActivity : BaseUiActivity() {
    override fun attachChildLayoutRes(): Int = R.layout.activity_account_explain

    override fun getToolbarTitle(): String ="说明"

    override fun getToolbarTitleColor(): Int =R.color.color_323232

    override fun getToolbarBackIcon(): Int =R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int =R.color.white

    override fun initView() {
    }
}
