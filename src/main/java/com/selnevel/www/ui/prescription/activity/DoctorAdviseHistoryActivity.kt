/*
 * Opens a screen whose container view holds a single DoctorAdviseHistoryFragment. launch passes no
 * extras, so the fragment is created without any input from the intent.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.prescription.fragment.DoctorAdviseHistoryFragment

/**
 * 医生开具历史处方
 */
class DoctorAdviseHistoryActivity : BaseUiActivity() {
    override fun attachChildLayoutRes(): Int = R.layout.activity_doctor_advise_history
    override fun getToolbarTitle(): String = "开方记录"
    override fun getToolbarTitleColor(): Int = R.color.color_323232
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
    override fun getToolbarBgColor(): Int = R.color.white

    companion object {
        fun launch(context: Context) {
            context.startActivity(
                Intent(context, DoctorAdviseHistoryActivity::class.java)
            )
        }
    }

    override fun initView() {
        val oneFragment: Fragment = DoctorAdviseHistoryFragment.newInstance()
        // replace removes whatever fragment already occupies R.id.container before adding this
        // one, and initView does this every time it runs.
        supportFragmentManager.beginTransaction().replace(R.id.container, oneFragment).commit()
    }
}
