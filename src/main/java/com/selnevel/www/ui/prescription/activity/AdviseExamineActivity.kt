/*
 * Shows a two-tab pager. The titles array supplies both the tab labels and the page count, and
 * each page is an AdviseExamineFragment created from its position index. The adapter is attached
 * to view_pager first, and then the tab strip is bound to that pager.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.prescription.fragment.AdviseExamineFragment

import kotlinx.android.synthetic.main.activity_advise_examine.*

/**
 * 我的问诊
 */
class AdviseExamineActivity : BaseUiActivity() {
    // The position of each label is the index passed to AdviseExamineFragment.newInstance, so
    // label 0 sits above the page built with 0 and label 1 above the page built with 1.
    private val titles = arrayOf("待审核处方", "已处理/已失效")
    override fun attachChildLayoutRes(): Int = R.layout.activity_advise_examine
    override fun getToolbarTitle(): String = "我的问诊"
    override fun getToolbarTitleColor(): Int = R.color.color_323232
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
    override fun getToolbarBgColor(): Int = R.color.white
    override fun initView() {
        // FragmentStatePagerAdapter can destroy off-screen pages and recreate them, so getItem
        // builds a fresh fragment from the position each time it is asked.
        val adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
               return AdviseExamineFragment.newInstance(position)
            }

            override fun getCount(): Int = titles.size
        }
        view_pager.adapter = adapter
        // The same titles array labels the tabs, which keeps the tab count equal to getCount.
        tab_layout.setViewPager(view_pager, titles)
    }

    companion object {
       fun launch(context: Context) {
           context.startActivity(Intent(context, AdviseExamineActivity::class.java))
       }
    }
}
