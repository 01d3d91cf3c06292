/*
 * Hub screen for group sending. Three buttons open the message composer, the inquiry screen and
 * the article screen, and the toolbar's right-hand text opens the send record list. The toolbar
 * look comes from the overrides that BaseUiActivity reads: title, background and title colours,
 * back icon, and the right-hand label with its colours. The child layout, which holds the three
 * buttons, is supplied separately through attachChildLayoutRes.
 */
package com.selnevel.www.ui.assistant

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.home.activity.ArticleActivity
import com.selnevel.www.ui.home.inquiry.InquiryActivity
import kotlinx.android.synthetic.main.activity_group_push_assistant.*
import kotlinx.android.synthetic.main.base_toolbar.*

class GroupPushAssistantActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, GroupPushAssistantActivity::class.java))
        }
    }

    // Answers false here, while this screen also supplies a right-hand title, colours and a click
    // handler for btn_toolbar_right.
    override fun hintToolbarRight(): Boolean {
        return false
    }

    override fun getToolbarTitle(): String {
        return "群发助手"
    }

    override fun getToolbarBgColor(): Int {
        return R.color.bg_color
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_333333
    }

    override fun getToolbarRightBg(): Int {
        return R.color.color_00000000
    }

    // This label sits on the right-hand toolbar item wired in initView, and it matches the title
    // of the screen that item opens.
    override fun getToolbarRightTitle(): String {
        return "发送记录"
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.color_7A8F99
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_group_push_assistant
    }

    override fun initView() {
        btn_message.setOnClickListener { GroupSendNewsActivity.launch(this) }

        btn_consultation.setOnClickListener { InquiryActivity.launch(this) }

        btn_article.setOnClickListener { ArticleActivity.launch(this) }

        // The right-hand toolbar item is looked up by id from the activity's view hierarchy, and
        // tapping it opens the send record list.
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener { GroupSendRecordActivity.launch(this) }

    }
}
