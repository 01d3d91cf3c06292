/*
 * Pages through the articles of one category for a tab in ArticleFragment. newInstance puts the
 * category id and name into the fragment arguments, and they are read lazily when first used. The
 * base list fragment drives the cycle: loadListData builds a JSON request for the current page,
 * addData appends the results to the shared data list, isNoMoreData picks the empty, end or normal
 * state, and setOrNotifyAdapter shows or refreshes the list. An "article_refresh" event triggers
 * onRefresh.
 */
package com.selnevel.www.ui.home.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.adapter.ArticleAdapter
import com.selnevel.www.ui.home.bean.ArticleListBean
import com.selnevel.www.ui.web.WebViewArticleActivity
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * @des 文章
 */
class ArticleListFragment: BaseListFragment<BaseBean<List<ArticleListBean>>, ArticleListBean>() {

    private var mAdapter: ArticleAdapter? = null
    /**
     * Lazy, so the arguments are read only after newInstance has attached them; requireArguments
     * throws if the fragment was created without arguments.
     */
    private val articleCategoryId: Int by lazy { requireArguments().getInt("articleCategoryId") }
    /**
     * The default applies only when the key is absent; newInstance always stores a value, so an
     * empty name passed there stays empty.
     */
    private val categoryName: String by lazy { requireArguments().getString("categoryName", "全部") }

    companion object {
        fun newInstance(articleCategoryId: Int, categoryName: String): Fragment {
            val fragment = ArticleListFragment()
            val bundle = Bundle()
            bundle.putInt("articleCategoryId", articleCategoryId)
            bundle.putString("categoryName", categoryName)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
        //刷新列表
        LiveEventBus.get().with("article_refresh").observe(this, Observer { onRefresh() })
    }

    /**
     * An empty result on the first page means there is nothing to show. An empty result on a later
     * page, say page 3, means the end has been reached. Any other result is treated as normal.
     */
    override fun isNoMoreData(result: BaseBean<List<ArticleListBean>>): Int {
        return when {
            page == INIT_PAGE && result.data.isNullOrEmpty() -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }
    }

    override fun setOrNotifyAdapter() {
        // The first call builds the adapter over the base data list and attaches it. Later calls
        // only notify the adapter, because addData has already changed that same list.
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
        // isRefresh is not read here; a null data field appends an empty list, so nothing is
        // added.
        data?.addAll(result.data?: arrayListOf())
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无文章",R.mipmap.pic_empty_article)
    }

    override fun loadListData(): Observable<BaseBean<List<ArticleListBean>>> {
        val map = HashMap<String, Any>()
        map["currentPage"] = page
        map["pageSize"] = INIT_PAGE_SIZE
        map["articleCategoryId"] = articleCategoryId
        map["categoryName"] = categoryName
        // Gson turns the map into a UTF-8 JSON body holding the page, page size, category id and
        // category name.
        return ApiManager.getApiService().getArticle(Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType()))
    }

}
