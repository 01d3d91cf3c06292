/*
 * Contact screen with two buttons: one hands a fixed number to CommonUtil.callPhone through the
 * application context, the other opens ReportActivity.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : BaseUiActivity() {

    override fun initView() {

        btn_customer_service.setOnClickListener {
            CommonUtil.callPhone(MyApplication.application, "4000000000")
        }

        btn_report.setOnClickListener {
            ReportActivity.launch(this)
        }

    }

    override fun getToolbarTitle() = "联系客服"

    override fun attachChildLayoutRes() = R.layout.activity_contact


    companion object{

        /**
         * Needs no extras; a non-activity context would need a new-task flag, which is not added
         * here.
         */
        fun launch(context: Context){
            context.startActivity(Intent(context, ContactActivity::class.java))
        }

    }
}
