/*
 * Shows SetServicePackageFragment under a white toolbar whose right-hand text opens
 * ServicePackageHistoryActivity. The overrides restyle the BaseUiActivity toolbar and set its
 * right-hand title and colour. initView first loads the fragment into content_layout and then
 * wires the right-hand button.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.prescription.fragment.SetServicePackageFragment

class ServicePackageActivity : BaseUiActivity() {

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun hintToolbarRight(): Boolean = false

    override fun getToolbarRightTitle(): String = "购买记录"

    override fun getToolbarRightTitleColor(): Int = R.color.color_7A8F99

    override fun getToolbarTitle(): String = "特色服务"

    override fun attachChildLayoutRes(): Int = R.layout.activity_service_package

    override fun initView() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_layout, SetServicePackageFragment.newInstance())
                .commit()
        // The button is looked up by id as a non-null TextView, so the layout must already contain
        // btn_toolbar_right when initView runs. The click passes this activity as the context.
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener { ServicePackageHistoryActivity.launch(this) }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, ServicePackageActivity::class.java))
        }
    }

}
