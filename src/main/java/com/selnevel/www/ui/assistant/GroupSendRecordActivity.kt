/*
 * Hosts the group-send record list. It supplies the toolbar title, colours and back icon to
 * BaseUiActivity, and during initView it places a GroupSendRecordFragment into main_layout, which
 * loads and displays the records.
 */
package com.selnevel.www.ui.assistant

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class GroupSendRecordActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, GroupSendRecordActivity::class.java))
        }
    }

    override fun getToolbarTitle(): String {
        return "发送记录"
    }

    override fun getToolbarBgColor(): Int {
        return R.color.bg_color
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_group_send_record
    }

    override fun initView() {
       // replace, not add, so running this again swaps in a fresh fragment instead of stacking a
       // second one.
       supportFragmentManager.beginTransaction().replace(
           R.id.main_layout,
           GroupSendRecordFragment.newInstance()
       ).commit()
    }
}
