/*
 * Hosts the team member screen: the base activity builds the toolbar from the title, colours and
 * back icon returned here, and this class fills the child layout's container with the assistant
 * list fragment.
 */
package com.selnevel.www.ui.team

import android.content.Context
import android.content.Intent

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

/**
 *
 * @description 医生助理列表
 */
class DoctorHelperListActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, DoctorHelperListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_doctor_helper_list
    }

    override fun getToolbarTitle(): String {
        return "团队成员"
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    /**
     * replace rather than add keeps a single list fragment in the container even if initView runs
     * again.
     */
    override fun initView() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, DoctorHelperListFragment())
            .commit()
    }

}
