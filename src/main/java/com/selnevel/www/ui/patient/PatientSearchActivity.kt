/*
 * Hosts PatientSearchFragment inside the fl_container of its own layout, and launch starts it from
 * any Context. The remaining overrides give the base activity's toolbar its back icon, white
 * background, title and title color.
 */
package com.selnevel.www.ui.patient

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class PatientSearchActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, PatientSearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // Using replace rather than add keeps a single search fragment in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, PatientSearchFragment.newInstance())
            .commit()
    }

    override fun attachChildLayoutRes() = R.layout.activity_patient_search

    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back

    override fun getToolbarBgColor() = R.color.white

    override fun getToolbarTitle() = "搜索患者"

    override fun getToolbarTitleColor() = R.color.color_323232

}
