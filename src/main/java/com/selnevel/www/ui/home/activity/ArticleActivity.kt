/*
 * Hosts a two-page tabbed pager of article fragments, which other screens open through launch with
 * the starting tab as the "currentItem" extra. initView pads the app bar for the status bar,
 * builds the pager and wires the back button. initAdapter sets the adapter before linking the tab
 * layout and then picks the page, so the tabs and the first page shown match the pager.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.selnevel.www.R
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.ui.home.fragment.ArticleFragment
import com.selnevel.www.ui.home.fragment.ArticleMyFragment
import com.selnevel.www.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_article.*

class ArticleActivity : BaseActivity() {

    // These labels also set the page count, so adding a title adds a page, and getItem would fill
    // it with ArticleFragment.
    private val titles = arrayOf("我的文章", "科普文章库")

    override fun attachLayoutRes(): Int = R.layout.activity_article

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, app_bar_layout)
        initAdapter()
        toolbar_back.setOnClickListener { onBackPressed() }
    }

    private fun initAdapter() {
        view_pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Page 0 is ArticleMyFragment, and every other position gets ArticleFragment.
                return if (position == 0) ArticleMyFragment.newInstance() else ArticleFragment.newInstance()
            }

            override fun getCount(): Int {
                return titles.size
            }
        }
        tab_layout.setViewPager(view_pager, titles)
        // The first tab opens when the extra is missing, and launch(context, 1) opens the second
        // tab.
        view_pager.currentItem = intent.getIntExtra("currentItem", 0)
    }

    companion object {
        fun launch(context: Context, currentItem: Int = 0) {
            val intent = Intent(context, ArticleActivity::class.java)
            intent.putExtra("currentItem", currentItem)
            context.startActivity(intent)
        }
    }

}
