/*
 * Shows one patient's follow-up plan: launch packs the patient id, name and an isSelf flag into
 * the intent, the toolbar title is built from the name, and initView hands all three extras to a
 * PatientVisitFragment placed in fl_container.
 */
package com.selnevel.www.ui.visit

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.visit.fragment.PatientVisitFragment

/**
 * 功能：患者随访计划
 */
class PatientVisitActivity : BaseUiActivity() {
    companion object{
        /**
         * isSelf defaults to "1" when the caller omits it; every extra read later is written here,
         * so starting this activity any other way leaves them null.
         */
        fun launch(context: Context,userId:String,userName:String,isSelf:String="1"){
            context.startActivity(Intent(context,PatientVisitActivity::class.java)
                .putExtra("userId",userId)
                .putExtra("userName",userName)
                .putExtra("isSelf",isSelf))
        }
    }
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
    override fun attachChildLayoutRes(): Int = R.layout.activity_visiting

    override fun getToolbarBgColor(): Int = R.color.bg_color

    override fun getToolbarTitle(): String = intent.getStringExtra("userName")+"随访计划"

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun initView() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container,PatientVisitFragment.newInstance(intent.getStringExtra("userId"),intent.getStringExtra("userName"),intent.getStringExtra("isSelf")))
            .commit()
    }
}
