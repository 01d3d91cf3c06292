/*
 * Pages through withdrawal records for one brand on top of BaseListFragment. loadListData fetches
 * a page and reshapes the response into a BaseBean that holds a plain list. addData appends that
 * list to the base class's data, isNoMoreData classifies the page, and setOrNotifyAdapter binds or
 * refreshes the list. The brandId comes from the arguments that newInstance sets.
 */
package com.selnevel.www.ui.mine.user

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.adapter.WithdrawalRecordAdapter
import com.selnevel.www.ui.mine.bean.RecordList

import io.reactivex.Observable

class WithdrawalRecordFragment : BaseListFragment<BaseBean<MutableList<RecordList>>, RecordList>() {

    /**
     * Read lazily on first use; requireArguments throws if the fragment has no arguments, and a
     * missing key gives an empty string.
     */
    private val brandId by lazy {
        requireArguments().getString("brandId", "")
    }

    private var mAdapter: WithdrawalRecordAdapter? = null

    override fun loadListData(): Observable<BaseBean<MutableList<RecordList>>> {
        return ApiManager.getApiService()
            .listRecord(
                brandId,
                page,
                INIT_PAGE_SIZE
            )
            .map {
                // Only code and the nested resultData list are copied over, so data is null
                // whenever resultData is missing.
                BaseBean<MutableList<RecordList>>().also { data ->
                    data.code = it.code
                    data.data = it.data?.resultData?.toMutableList()
                }
            }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<RecordList>>) {
        // isRefresh is not used here, and a null page appends nothing.
        data?.addAll(result.data ?: mutableListOf())
    }

    override fun isNoMoreData(result: BaseBean<MutableList<RecordList>>): Int {
        // An empty first page is EMPTY_DATA and an empty later page is NO_MORE_DATA. Any non-empty
        // page is NORMAL, even one shorter than INIT_PAGE_SIZE.
        return when {
            page == INIT_PAGE && result.data.isNullOrEmpty() ->
                EMPTY_DATA
            result.data.isNullOrEmpty() ->
                NO_MORE_DATA
            else ->
                NORMAL
        }
    }

    override fun setOrNotifyAdapter() {
        // The adapter wraps the same data list, so later pages only need notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = WithdrawalRecordAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        fun newInstance(
            brandId: String
        ): Fragment {
            return WithdrawalRecordFragment().apply {
                arguments = Bundle().apply {
                    // Stored with putSerializable but read back with getString; this works because
                    // the stored value is a String.
                    putSerializable("brandId", brandId)
                }
            }
        }
    }
}
