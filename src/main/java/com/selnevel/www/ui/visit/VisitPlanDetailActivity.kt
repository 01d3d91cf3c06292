/*
 * Shows the detail of one follow-up task: launch sends the task id and an origin code, and
 * initView forwards both to VisitPlanDetailFragment in fl_container.
 */
package com.selnevel.www.ui.visit

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.visit.fragment.VisitPlanDetailFragment

/**
 * 功能：随访计划详情
 */
class VisitPlanDetailActivity : BaseUiActivity() {
    companion object{
        /**
         * from should be one of PATIENT, TASK or HISTORY; it defaults to PATIENT here and in
         * initView's fallback, so a missing extra reads as PATIENT.
         */
        fun launch(context: Context,visitTaskId:String,from:Int= PATIENT){
            context.startActivity(Intent(context,VisitPlanDetailActivity::class.java)
                .putExtra("visitTaskId",visitTaskId)
                .putExtra("from",from))
        }
        val PATIENT = 0//我的患者随访计划
        /**
         * TASK and HISTORY can only be reassigned inside this companion.
         */
        var TASK = 1//进行中的随访
            private set
        var HISTORY = 2//历史随访
            private set
    }


    override fun attachChildLayoutRes(): Int = R.layout.activity_visit_plan_detail

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitle(): String = "随访计划详情"

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun initView() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container,VisitPlanDetailFragment.newInstance(intent.getStringExtra("visitTaskId"),intent.getIntExtra("from", PATIENT)))
            .commit()
    }
}
