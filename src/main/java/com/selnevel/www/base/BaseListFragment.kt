/*
 * Shows a paged list on the shared list layout: a RecyclerView inside pull-to-refresh and
 * load-more, wrapped in a loading, error and empty view. Requests go through a ListPresenter that
 * is created on view attach and detached on destroy, and the presenter reports back through the
 * IListView callbacks here. The subclass supplies the Observable, sorts each result with
 * isNoMoreData, and stores and shows it through addData and setOrNotifyAdapter. page counts normal
 * successful loads from INIT_PAGE, and isCreate stays true until the first one, which decides
 * whether the full-screen loader is shown.
 */
package com.selnevel.www.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.presenter.ListPresenter
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.ProgressLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.Observable

import java.util.ArrayList

abstract class BaseListFragment<T : Any, E> : BaseFragment(), ListPresenter.IListView<T> {

    // CommonLayout
    protected lateinit var progressLayout: ProgressLayout
    // CommonList
    protected lateinit var swipeLoadLayout: SmartRefreshLayout
    protected lateinit var recyclerView: RecyclerView

    /**
     * Status codes expected from isNoMoreData; any other value is handled like NORMAL.
     */
    val NORMAL = 0
    val EMPTY_DATA = 1
    val NO_MORE_DATA = 2

    val INIT_PAGE = 1
    val INIT_PAGE_SIZE = 10
    protected var isCreate = true

    protected var page = 1

    private var mIsOpenLoadMore = true

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_list
    }

    protected var data: ArrayList<E>? = null

    private var mPresenter: ListPresenter<T>? = null

    override fun initBaseLayout(rootView: ViewGroup?) {
        super.initBaseLayout(rootView)
        // The layout from attachLayoutRes must contain all three ids, or these lookups throw.
        progressLayout = rootView!!.findViewById<ProgressLayout>(R.id.progress_layout)!!
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)!!
        swipeLoadLayout = rootView.findViewById<SmartRefreshLayout>(R.id.swipeLoadLayout)!!

        setAutoLoadMore(true)
        swipeLoadLayout.setOnRefreshListener { onRefresh() }

        // Pull-to-refresh restarts paging through onRefresh, while load-more fetches without
        // resetting page.
        swipeLoadLayout.setOnLoadMoreListener { getListData(false) }
    }

    override fun lazyLoad() {
        getListData(true)
    }

    override fun onViewAttach() {
        mPresenter = ListPresenter()
        mPresenter?.attachView(activity!!, this)
    }

    override fun onViewDetach() {
        mPresenter?.detachView()
    }

    override fun initView(view: View) {

    }

    override fun initListener() {
        super.initListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each view creation restarts first-load state, even when the root view is reused; paging
        // restarts only when no data is kept.
        isCreate = true
        if (data.isNullOrEmpty()) {
            page = INIT_PAGE
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    open fun onRefresh() {
        page = INIT_PAGE
        getListData(true)
    }

    override fun checkNeedShowProgress() {
        // The full-screen loader appears only on the first load or while the error or empty view
        // is showing, so refreshing or loading more over existing content keeps the list visible.
        if (isCreate || progressLayout.isError || progressLayout.isEmpty) {
            if (needShowProgress()) {
                progressLayout.showLoading()
            }
        }
    }

    open fun needShowProgress(): Boolean {
        return true
    }

    /**
     * 获取列表数据
     *
     * @param isRefresh
     */
    open fun getListData(isRefresh: Boolean) {
        // A fresh Observable is built from loadListData for each request, and isCreate is passed
        // along with the refresh flag.
        mPresenter?.loadListData(loadListData(), isRefresh, isCreate)
    }

    abstract fun loadListData(): Observable<T>

    fun resetData() {
        page = INIT_PAGE
        data?.clear()
    }

    override fun getDataSuccess(result: T): String {
        if (result is BaseBean<*>) {
            val t = result as BaseBean<*>
            // A BaseBean with code "00" or "0" counts as success and yields an empty string; any
            // other code yields its msg. Results of other types always give an empty string.
            return if (t.code == "00" || t.code == "0") {
                ""
            } else t.msg
        }
        return ""
    }

    override fun loadListDataSuccess(isRefresh: Boolean, result: T) {
        if (data == null) {
            data = ArrayList()
        }
        // Example: a refresh that returns NORMAL shows content, clears isCreate, resets page to
        // INIT_PAGE and clears data, then raises page to 2 before addData runs; a later load-more
        // makes it 3. EMPTY_DATA and NO_MORE_DATA skip addData and leave page unchanged.
        val status = isNoMoreData(result)
        if (status == EMPTY_DATA) {//总的数据为空
            onDataEmpty()
        } else if (status == NO_MORE_DATA) {//已无更多数据了
            swipeLoadLayout.finishLoadMoreWithNoMoreData()
        } else {
            progressLayout.showContent()
            if (isCreate) {
                isCreate = false
            }
            if (isRefresh) {//刷新，重置数据
                resetData()
            } else {
                swipeLoadLayout.finishLoadMore()
            }
            page++
            addData(isRefresh, result)
            setOrNotifyAdapter()
            // Clears a no-more-data footer left by an earlier NO_MORE_DATA load, since this
            // refresh brought new data.
            if (isRefresh && status == NORMAL && getLoadMoreEnable()) {
                //来到这里，已经获取了新的数据，需要重置加载更多状态
                swipeLoadLayout.resetNoMoreData()
            }
        }
    }

    abstract fun isNoMoreData(result: T): Int

    /**
     * 添加数据
     *
     * @param isRefresh
     * @param result
     */
    abstract fun addData(isRefresh: Boolean, result: T)

    abstract fun setOrNotifyAdapter()

    override fun firstLoadListDataError(isRefresh: Boolean, msg: String) {//第一次加载时出错
        // Retry repeats the request with the same isRefresh flag.
        progressLayout.showError(msg, View.OnClickListener { getListData(isRefresh) })
    }

    override fun loadListDataError(errMsg: String) {
        CustomToast(activity, errMsg).show()
        // false marks the load-more as failed.
        swipeLoadLayout.finishLoadMore(false)
    }

    override fun loadListDataComplete() {
        swipeLoadLayout.finishRefresh()
    }

    /**
     * 数据量为空
     */
    open fun onDataEmpty() {
        progressLayout.showEmpty()
    }

    fun setRefreshEnable(refreshEnable: Boolean) {
        swipeLoadLayout.setEnableRefresh(refreshEnable)
    }

    fun setAutoLoadMore(autoLoad: Boolean) {
        swipeLoadLayout.setEnableAutoLoadMore(autoLoad)
    }


    fun setLoadMoreEnable(loadMoreEnable: Boolean) {
        // Kept here so loadListDataSuccess can check the setting without asking the layout.
        this.mIsOpenLoadMore = loadMoreEnable
        swipeLoadLayout.setEnableLoadMore(loadMoreEnable)
    }

    fun getLoadMoreEnable(): Boolean {
        return mIsOpenLoadMore
    }

}
