/*
 * Hosts the patient picker: launch stores a serializable VisitInfo and a start-time string, and
 * initView passes both to a SelectPatientFragment in fl_container, under a fixed white toolbar.
 */
package com.selnevel.www.ui.visit

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.visit.bean.VisitInfo
import com.selnevel.www.ui.visit.fragment.SelectPatientFragment

/**
 * 功能：选择患者
 */
class SelectPatientActivity : BaseUiActivity() {
    companion object{
        fun launch(context: Context,startTime:String, info: VisitInfo){
            context.startActivity(Intent(context,SelectPatientActivity::class.java)
                .putExtra("visitInfo",info)
                .putExtra("startTime",startTime))
        }
    }
    /**
     * Read lazily, so the extra is only unpacked when initView first uses it; the cast fails if
     * the activity was started without a VisitInfo under this key.
     */
    private val visitInfo:VisitInfo by lazy { intent.getSerializableExtra("visitInfo") as VisitInfo }
    override fun initView() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container,SelectPatientFragment.newInstance(intent.getStringExtra("startTime"),visitInfo=visitInfo))
            .commit()
    }

    override fun attachChildLayoutRes(): Int = R.layout.activity_select_patient

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitle(): String = "选择患者"

    override fun getToolbarTitleColor(): Int = R.color.color_323232
}
