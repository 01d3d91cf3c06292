/*
 * Loads a paged list of repeat prescription applications for one state tab and hands it to the
 * BaseListFragment paging flow. loadListData reshapes each response into a BaseBean holding the
 * nested resultData list. isNoMoreData then decides whether the page is empty or the last one,
 * addData appends into the shared data list, and setOrNotifyAdapter creates the adapter once over
 * that list and only notifies it afterwards. A LiveEventBus event reloads the list.
 */
package com.selnevel.www.ui.repeat

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.repeat.adapter.RepeatPrescriptionAdapter
import com.selnevel.www.ui.repeat.bean.RepeatPrescriptionList

import io.reactivex.Observable

class RepeatPrescriptionFragment : BaseListFragment<BaseBean<List<RepeatPrescriptionList>>, RepeatPrescriptionList>() {
    companion object {
        fun newInstance(state: Int): Fragment {
            // The state goes into the arguments so it is still there when the system recreates the
            // fragment.
            var fragment = RepeatPrescriptionFragment()
            var bundle = Bundle()
            bundle.putInt("state", state)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 0待处理
     * 1已处理
     * 2已失效
     */
    private val state: Int by lazy { requireArguments().getInt("state", 0) }
    private var mAdapter: RepeatPrescriptionAdapter? = null
    override fun initView(view: View) {
        // The fragment is the lifecycle owner, so each tab's instance refreshes while it is active
        // whenever this event is posted.
        LiveEventBus.get().with("refresh_repeat_number").observe(this, Observer<Any> {
            onRefresh()
        })
    }

    override fun loadListData(): Observable<BaseBean<List<RepeatPrescriptionList>>> {
        return ApiManager.getApiService().getRepeatPrescriptionList(state, page, INIT_PAGE_SIZE)
            .map {
                // Only code and the inner resultData are copied, and a null data or resultData
                // leaves baseBean.data null, which isNoMoreData treats as empty.
                var baseBean = BaseBean<List<RepeatPrescriptionList>>()
                baseBean.code = it.code
                baseBean.data = it.data?.resultData
                baseBean
            }
    }

    override fun isNoMoreData(result: BaseBean<List<RepeatPrescriptionList>>): Int {
        // An empty first page means EMPTY_DATA and an empty later page means NO_MORE_DATA, e.g. an
        // empty list at INIT_PAGE shows the empty state, while an empty list on page two only
        // stops further loading.
        if (page == INIT_PAGE) {
            return if (result.data.isNullOrEmpty()) {
                EMPTY_DATA
            } else NORMAL
        } else {
            return if (result.data.isNullOrEmpty()) {
                NO_MORE_DATA
            } else NORMAL
        }
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter keeps the same data list reference, so rows that addData appends later
            // appear after notifyDataSetChanged.
            mAdapter = RepeatPrescriptionAdapter(mActivity, data, state)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<RepeatPrescriptionList>>) {
        // A null result.data appends nothing, and if data itself is null the whole call does
        // nothing.
        data?.addAll(result.data ?: arrayListOf())
    }
}
