/*
 * Shows a paged list of articles and picks one of three requests: articles for a label, the user's
 * own articles, or all articles filtered by a search keyword. BaseListFragment drives the cycle.
 * It asks loadListData for the current page, classifies the reply with isNoMoreData, appends the
 * rows through addData and shows them with setOrNotifyAdapter. LiveEventBus events restart the
 * cycle. "article_search" first replaces the keyword and then reloads, while "article_refresh"
 * reloads with the current keyword.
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
 * @ClassName:      ArticleSearchFragment
 * @Description:   文章界面搜索框类
 */
class ArticleSearchFragment : BaseListFragment<BaseBean<List<ArticleListBean>>, ArticleListBean>() {
    private var mAdapter: ArticleAdapter? = null
    /**
     * Read lazily from the arguments set by newInstance, so requireArguments throws if the
     * fragment was built without arguments. An empty value selects the keyword requests.
     */
    private val label by lazy { requireArguments().getString("label", "") }
    /**
     * Only the value 1 selects the user's own articles, and only when label is empty.
     */
    private  val isMine by lazy { requireArguments().getInt("isMine", 0) }
    private var keyword = ""

    override fun initView(view: View) {
        super.initView(view)

        LiveEventBus.get().with("article_search").observe(this, Observer {
           // Payloads that are not a String are ignored, leaving both the keyword and the list
           // unchanged.
           if (it is String){
               keyword=it
               progressLayout.showLoading()
               // The keyword must be stored before onRefresh, because loadListData copies it into
               // checkStr.
               onRefresh()
           }
        })
        LiveEventBus.get().with("article_refresh").observe(this, Observer {
           onRefresh()
        })
    }

    override fun loadListData(): Observable<BaseBean<List<ArticleListBean>>> {
        val map = HashMap<String, Any>()
        map["currentPage"] = page
        map["pageSize"] = INIT_PAGE_SIZE
        map["checkStr"]=keyword
        // A non-empty label takes precedence over isMine and ignores page, pageSize and keyword.
        // For example, label "x" with isMine 1 still calls listByLabel("x").
        return if (label.isEmpty()) {
            if(isMine==1){
                ApiManager.getApiService().getMyArticle(
                    Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
                )
            }else{
                ApiManager.getApiService().getArticle(
                    Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
                )
            }

        } else {
            ApiManager.getApiService().listByLabel(label)
        }
    }


    override fun isNoMoreData(result: BaseBean<List<ArticleListBean>>): Int {
        return when {
            // A first page with null or empty data gives EMPTY_DATA. An empty later page gives
            // NO_MORE_DATA.
            page == INIT_PAGE && (result.data.isNullOrEmpty()) -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            // The label request is not paged, so any page after the first is the end of the list.
            label.isNotEmpty() && page != INIT_PAGE -> NO_MORE_DATA
            else -> NORMAL
        }
    }


    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter keeps the data list it was given, so rows appended later by addData
            // appear through notifyDataSetChanged. A click opens the tapped item in
            // WebViewArticleActivity, with the item asserted non-null.
            mAdapter = ArticleAdapter(mActivity!!, data) {
                WebViewArticleActivity.launch(mActivity!!, it!!)
            }
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<ArticleListBean>>) {
        // Null data from the server appends nothing.
        data?.addAll(result.data ?: ArrayList())
    }


    override fun onDataEmpty() {
        progressLayout.showEmpty("没有找到你搜索的文章",R.mipmap.pic_empty_article)
    }

    companion object {
        /**
         * Passing an empty label with isMine 0 gives the keyword search over all articles.
         */
        fun newInstance(label: String,isMine:Int): Fragment {
            return ArticleSearchFragment().apply {
                arguments = Bundle().apply {
                    putString("label", label)
                    putInt("isMine", isMine)
                }
            }
        }
    }
}
