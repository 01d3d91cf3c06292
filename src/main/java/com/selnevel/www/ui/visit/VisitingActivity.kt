/*
 * Lists follow-ups in progress with a VisitTaskFragment built by its no-argument factory, and sets
 * up a toolbar right button labelled 历史随访 on a transparent background whose click opens
 * VisitHistoryActivity.
 */
package com.selnevel.www.ui.visit

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.visit.fragment.VisitTaskFragment

/**
 * 功能：进行中的随访
 */
class VisitingActivity : BaseUiActivity() {
    companion object{
        fun launch(context: Context){
            context.startActivity(Intent(context,VisitingActivity::class.java))
        }
    }


    override fun attachChildLayoutRes(): Int = R.layout.activity_visiting

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.bg_color

    override fun getToolbarTitle(): String = "进行中的随访"

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun getToolbarRightBg(): Int = R.color.color_00000000

    override fun getToolbarRightTitle(): String = "历史随访"

    override fun getToolbarRightTitleColor(): Int = R.color.color_636363

    override fun hintToolbarRight(): Boolean = false

    override fun initView() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, VisitTaskFragment.newInstance())
            .commit()

        // btn_toolbar_right must exist in the inflated hierarchy, otherwise calling
        // setOnClickListener on the lookup result throws; each press starts a new
        // VisitHistoryActivity.
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener {
            VisitHistoryActivity.launch(this@VisitingActivity)
        }
    }
}
