/*
 * Shows article categories as swipeable tabs, each tab hosting an ArticleListFragment for one
 * category. initView requests the tab list from the API; on success it stores the beans and their
 * names and only then calls initAdapter, so the pager is wired up only after the response arrives.
 * A failed request shows the error in a toast. The search box works as a button that opens
 * ArticleSearchActivity.
 */
package com.selnevel.www.ui.home.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.selnevel.www.R
import com.selnevel.www.base.BaseFragment
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.activity.ArticleSearchActivity
import com.selnevel.www.ui.home.bean.ArticleTabBean
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.fragment_article.*
import com.selnevel.www.http.rx.subscribeOnMain

class ArticleFragment: BaseFragment() {

    companion object {
        fun newInstance() = ArticleFragment()
    }

    /**
     * tabList and titles are filled from the same response, so titles[i] is the name of
     * tabList[i], and both are indexed by pager position.
     */
    private var tabList: List<ArticleTabBean>? = null
    private var titles: Array<String> = arrayOf()

    override fun attachLayoutRes(): Int = R.layout.fragment_article

    override fun initView(view: View) {
        // Made non-focusable so a tap does not start typing; the click listener below opens the
        // search screen instead.
        edit_search.isFocusable = false
        edit_search.hint = "请输入您感兴趣的内容"

        ApiManager.getApiService().getArticleTab().subscribeOnMain(mActivity, onSuccess = {
            this@ArticleFragment.tabList = it.data
            this@ArticleFragment.titles = tabList?.map { bean -> bean.name }!!.toList().toTypedArray()
            initAdapter()
        }, onError = {
            CustomToast(mActivity, it).show()
        })

        edit_search.setOnClickListener {
            ArticleSearchActivity.launch(mActivity)
        }
    }

    private fun initAdapter() {
        // The limit equals the page count, so with 5 tabs every tab stays within the retained
        // range and its list is not rebuilt when the user swipes away.
        view_pager.offscreenPageLimit = titles.size
        view_pager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // If no bean exists at this position, the page gets category id 0 and an empty
                // name.
                return ArticleListFragment.newInstance(tabList?.get(position)?.articleCategoryId?: 0, tabList?.get(position)?.name?: "")
            }

            override fun getCount(): Int {
                return titles.size
            }
        }
        // Binds the tab strip to the pager using the same titles array that getCount reads.
        tab_layout.setViewPager(view_pager, titles)
    }
}
