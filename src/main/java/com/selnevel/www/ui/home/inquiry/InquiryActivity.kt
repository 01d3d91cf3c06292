/*
 * Shows a two-page swipeable screen in which each page is an InquiryFragment created from its page
 * index, with the tab strip bound to the same pager and labelled from titles. Page changes swap
 * the backgrounds of tab_1 and tab_2 so that only the selected tab looks highlighted.
 */
package com.selnevel.www.ui.home.inquiry

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.selnevel.www.R
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.utils.StatusBarUtil

import kotlinx.android.synthetic.main.activity_inquiry.*

/**
 * 问诊单-界面
 */
class InquiryActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    // The array's length sets the page count, so adding a title here also adds a page whose index
    // is passed to InquiryFragment.newInstance.
    private var titles = arrayOf("我的问诊单", "问诊单库")

    override fun attachLayoutRes(): Int {
        return R.layout.activity_inquiry
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, base_toolbar)

        view_pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return InquiryFragment.newInstance(position)
            }

            override fun getCount(): Int {
                return titles.size
            }
        }
        tab_layout.setViewPager(view_pager, titles)

        view_pager.setOnPageChangeListener(this)

        toolbar_back.setOnClickListener { onBackPressed() }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Only index 0 is checked, so any other position, such as 1, highlights tab_2 and resets
    // tab_1.
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            tab_1.background = ContextCompat.getDrawable(this, R.drawable.bg_tab_select)
            tab_2.background = ContextCompat.getDrawable(this, R.drawable.bg_tab_select_un)
        } else {
            tab_2.background = ContextCompat.getDrawable(this, R.drawable.bg_tab_select)
            tab_1.background = ContextCompat.getDrawable(this, R.drawable.bg_tab_select_un)
        }
    }

    companion object {

        /**
         * Starts the screen with no extras, so the pages depend only on their index.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, InquiryActivity::class.java))
        }

    }

}
