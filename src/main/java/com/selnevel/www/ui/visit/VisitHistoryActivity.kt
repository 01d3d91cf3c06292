/*
 * Shows past follow-ups by placing VisitTaskFragment.newInstance(0) in fl_container, reusing the
 * activity_visiting layout that VisitingActivity also uses; that screen's toolbar button opens it.
 */
package com.selnevel.www.ui.visit

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.visit.fragment.VisitTaskFragment

/**
 * 功能：历史随访
 */
class VisitHistoryActivity : BaseUiActivity() {

    companion object{
        fun launch(context: Context){
            context.startActivity(Intent(context,VisitHistoryActivity::class.java))
        }
    }


    override fun attachChildLayoutRes(): Int = R.layout.activity_visiting

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.bg_color

    override fun getToolbarTitle(): String = "历史随访"

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun initView() {
        // The only difference from VisitingActivity's fragment setup is this explicit 0, where
        // VisitingActivity calls the factory with no argument.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, VisitTaskFragment.newInstance(0))
            .commit()
    }
}
