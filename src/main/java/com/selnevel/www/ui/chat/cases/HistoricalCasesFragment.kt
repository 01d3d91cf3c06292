/*
 * Lists a user's past records for a brand, fetched once with refresh and load-more both off. The
 * type argument picks one of two endpoints in loadListData. For good codes both endpoints pass
 * their data through unchanged. Rows are appended to the inherited data list and shown by
 * HistoricalCasesAdapter, and a dedicated layout appears when nothing comes back.
 */
package com.selnevel.www.ui.chat.cases

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.adapter.HistoricalCasesAdapter
import com.selnevel.www.utils.ScreenUtil

import io.reactivex.Observable

class HistoricalCasesFragment : BaseListFragment<BaseBean<List<Any>>, Any>() {
    /**
     * These lazy reads need the Bundle set by newInstance, and without it the !! throws. Missing
     * keys fall back to 0 or "".
     */
    private val type: Int by lazy {
        arguments!!.getInt("type", 0);
    }
    private val brandId: String by lazy {
        arguments!!.getString("brandId", "");
    };
    private val userId: String by lazy {
        arguments!!.getString("userId", "");
    };
    private var mAdapter: HistoricalCasesAdapter? = null

    companion object {
        fun newInstance(type: Int, brandId: String, userId: String): Fragment? {
            val fragment = HistoricalCasesFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            bundle.putSerializable("brandId", brandId)
            bundle.putSerializable("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun loadListData(): Observable<BaseBean<List<Any>>> {
        val history: Observable<BaseBean<List<Any>>>
        // Any non-zero type uses getHistoryMedicals, while 0, the default, uses
        // getHistoricalCasesList.
        if (type != 0) {
            history = ApiManager.getApiService().getHistoryMedicals(brandId, userId).map { bean ->
                val result = BaseBean<List<Any>>()
                result.code = bean.code
                if (result.code == "00" || result.code == "0") {
                    result.data = bean.data
                }
                result
            }
        } else {
            history = ApiManager.getApiService().getHistoricalCasesList(brandId, userId).map { bean ->
                val result = BaseBean<List<Any>>()
                result.code = bean.code
                if (result.code == "00" || result.code == "0") {
                    result.data = bean.data
                } else if (bean.code == "99") {
                    result.code = "00"
                    result.data = ArrayList()
                }
                result
            }
        }
        return history
    }

    /**
     * isRefresh is ignored here: rows are always appended, and a null result adds nothing.
     */
    override fun addData(isRefresh: Boolean, result: BaseBean<List<Any>>) {
        data?.addAll(
            result.data ?: ArrayList()
        )
    }

    override fun isNoMoreData(result: BaseBean<List<Any>>): Int {
        if (page == INIT_PAGE && result.data.isNullOrEmpty()) {
            return EMPTY_DATA
        }
        if (result.data.isNullOrEmpty()) {
            return NO_MORE_DATA
        }
        return NORMAL
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            mAdapter = HistoricalCasesAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            // Leaves 12dp above the list and 120dp below it.
            recyclerView.setPadding(0, ScreenUtil.dip2px(context, 12f), 0, ScreenUtil.dip2px(context, 120f))
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }

    }

    override fun initView(view: View) {
        // The empty layout is set here, before any data arrives.
        progressLayout.setEmptyViewRes(R.layout.empty_historical_cases)
        setRefreshEnable(false)
        setLoadMoreEnable(false)
    }
}
