/*
 * Lists the current user's own articles, and the base list fragment drives the same paging cycle
 * as ArticleListFragment. loadListData sends the page, page size and keyword as the title to
 * getMyArticle, and addData appends results to the shared data list. isNoMoreData picks the empty,
 * end or normal state, and setOrNotifyAdapter creates or refreshes the adapter. The search box
 * opens ArticleSearchActivity with isMine = 1, and an "article_refresh" event reloads the list.
 */
package com.selnevel.www.ui.home.fragment

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.activity.ArticleSearchActivity
import com.selnevel.www.ui.home.adapter.ArticleAdapter
import com.selnevel.www.ui.home.bean.ArticleListBean
import com.selnevel.www.ui.web.WebViewArticleActivity
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_article_mine.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * @des 我的文章
 */
class ArticleMyFragment: BaseListFragment<BaseBean<List<ArticleListBean>>, ArticleListBean>() {

    private var mAdapter: ArticleAdapter? = null
    /**
     * Sent as "title" on every request; nothing in this class changes it from empty.
     */
    private var keyword: String = ""

    companion object {
        fun newInstance() = ArticleMyFragment()
    }

    /**
     * An empty first page shows the empty state, an empty later page marks the end, and anything
     * else is normal.
     */
    override fun isNoMoreData(result: BaseBean<List<ArticleListBean>>): Int {
        return when {
            page == INIT_PAGE && result.data.isNullOrEmpty() -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }
    }

    override fun initView(view: View) {
        // The base setup runs before the search box and the event listener are configured.
        super.initView(view)

        // Made non-focusable so a tap opens the search screen instead of the keyboard.
        edit_search.isFocusable = false
        edit_search.hint = "请输入您感兴趣的内容"

        //刷新列表
        LiveEventBus.get().with("article_refresh").observe(this, Observer { onRefresh() })

        edit_search.setOnClickListener {
            // Passes isMine = 1 to the search screen, which ArticleFragment's search box does not.
            ArticleSearchActivity.launch(mActivity, isMine = 1)
        }
    }

    override fun attachLayoutRes(): Int = R.layout.fragment_article_mine

    override fun loadListData(): Observable<BaseBean<List<ArticleListBean>>> {
        val map = HashMap<String, Any>()
        map["currentPage"] = page
        map["pageSize"] = INIT_PAGE_SIZE
        map["title"] = keyword
        // The body has no category fields, only paging and the title filter.
        return ApiManager.getApiService().getMyArticle(Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType()))
    }

    override fun setOrNotifyAdapter() {
        // The adapter is created once over the base data list, and later calls only notify it
        // after addData has changed that list.
        if (mAdapter == null) {
            mAdapter = ArticleAdapter(mActivity, data) { bean ->
                WebViewArticleActivity.launch(mActivity, bean!!)
            }
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        }else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<ArticleListBean>>) {
        // A null data field appends an empty list, so nothing is added; isRefresh is not read.
        data?.addAll(result.data?: arrayListOf())
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无文章",R.mipmap.pic_empty_article)
    }
}
