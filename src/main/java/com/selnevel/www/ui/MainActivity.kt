/*
 * Builds a bottom tab bar of TextViews, one per entry in tabs. Pages are swapped in
 * fl_main_content by hiding every created fragment and then showing or adding the chosen one. Each
 * page is created on its first selection and kept in fragments afterwards, so its state lasts as
 * long as the activity. An unread count arriving on "refresh_conversation_number" relabels the 消息
 * tab.
 */
package com.selnevel.www.ui

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.ui.chat.ChatFragment
import com.selnevel.www.ui.home.HomeFragment
import com.selnevel.www.ui.mine.MineFragment
import com.selnevel.www.ui.patient.PatientScanListFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen: the top-level pages as bottom tabs.
 */
class MainActivity : BaseActivity() {

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // NEW_TASK allows a non-activity context. CLEAR_TOP removes any screens above an
            // existing MainActivity in the task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    /** Each tab's title and the page it shows. */
    private val tabs: List<Pair<String, () -> Fragment>> = listOf(
        "首页" to { HomeFragment() },
        "消息" to { ChatFragment() },
        "患者" to { PatientScanListFragment.newInstance() },
        "个人中心" to { MineFragment() }
    )

    // Maps a tab index to its fragment once created; an index missing here means the page was
    // never opened.
    private val fragments = HashMap<Int, Fragment>()

    override fun attachLayoutRes(): Int = R.layout.activity_main

    override fun initView() {
        tabs.forEachIndexed { index, tab ->
            val tv = TextView(this)
            tv.text = tab.first
            tv.gravity = Gravity.CENTER
            tv.textSize = 14f
            tv.setOnClickListener { selectTab(index) }
            layout_tabs.addView(tv, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        if (tabs.isNotEmpty()) selectTab(0)
        // The chat tab carries the unread count of the group conversations.
        LiveEventBus.get().with("refresh_conversation_number").observe(this, Observer { count ->
            val index = tabs.indexOfFirst { it.first == "消息" }
            // Any non-Int value counts as zero: 3 gives "消息(3)", while 0 or null gives "消息".
            val unread = (count as? Int) ?: 0
            (layout_tabs.getChildAt(index) as TextView).text = if (unread > 0) "消息($unread)" else "消息"
        })
    }

    fun selectTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // This hides every page created so far, including the chosen one, which show() then makes
        // visible again.
        fragments.values.forEach { transaction.hide(it) }
        val fragment = fragments[index]
        if (fragment == null) {
            val created = tabs[index].second()
            fragments[index] = created
            transaction.add(R.id.fl_main_content, created)
        } else {
            transaction.show(fragment)
        }
        // The transaction is committed now, not queued, so the page is attached before its
        // visibility hint is set. Allowing state loss lets a tap after onSaveInstanceState still
        // switch tabs.
        transaction.commitNowAllowingStateLoss()
        fragments[index]?.userVisibleHint = true
        for (i in 0 until layout_tabs.childCount) {
            (layout_tabs.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == index) R.color.color_20B8BA else R.color.color_999999)
            )
        }
    }
}
