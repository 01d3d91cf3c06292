/*
 * A follow-up management screen that only sets its layout and toolbar title; launch opens it with
 * no extras, and initView does nothing.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

//随访管理
class VisitManageActivity : BaseUiActivity() {


    companion object{
        fun launch(context: Context){
            context.startActivity(Intent(context, VisitManageActivity::class.java))
        }
    }


    override fun initView() {

    }

    override fun attachChildLayoutRes(): Int = R.layout.activity_visit_manage

    override fun getToolbarTitle(): String = "随访管理"
}
