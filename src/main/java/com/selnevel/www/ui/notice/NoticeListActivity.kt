/*
 * Hosts the notice list screen. launch starts it from any Context, and initView places a new
 * NoticeListFragment in container_notice. The other overrides give the base activity its layout,
 * toolbar back icon, colors and title.
 */
package com.selnevel.www.ui.notice

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class NoticeListActivity : BaseUiActivity() {

    companion object {

        fun launch(context: Context) {
            context.startActivity(Intent(context, NoticeListActivity::class.java))
        }

    }

    override fun initView() {
        // Using replace rather than add means each call leaves one list fragment in the container
        // instead of stacking another.
        supportFragmentManager.beginTransaction().replace(R.id.container_notice, NoticeListFragment.newInstance()).commit()
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_notice_list
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarTitle(): String {
        return "我的公告"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

}
