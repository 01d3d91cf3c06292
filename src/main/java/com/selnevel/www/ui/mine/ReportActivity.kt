/*
 * Shows the report screen from activity_report with the white toolbar and back icon. Its single
 * button leads to a phone call.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.utils.CommonUtil

/**
 * 举报: the server takes no reports, so a report is made to customer service by phone.
 */
class ReportActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, ReportActivity::class.java))
        }
    }

    override fun getToolbarTitle() = "举报"
    override fun getToolbarBgColor() = R.color.white
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarTitleColor() = R.color.color_323232

    override fun attachChildLayoutRes() = R.layout.activity_report

    override fun initListener() {
        findViewById<TextView>(R.id.btn_customer_service).setOnClickListener {
            // The number comes from the service_tel string resource; how the call is placed is
            // left to CommonUtil.callPhone.
            CommonUtil.callPhone(this, getString(R.string.service_tel))
        }
    }
}
