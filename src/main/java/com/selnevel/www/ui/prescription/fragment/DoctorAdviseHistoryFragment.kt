/*
 * Shows the doctor advice history as a paged, scrolling list by filling in the hooks of
 * BaseListFragment, which supplies page, data, recyclerView and the result constants. loadListData
 * fetches one page and rewraps the response into the BaseBean shape the base class expects.
 * isNoMoreData classifies that page, addData appends it to the shared data list, and
 * setOrNotifyAdapter builds the adapter on the first call and only refreshes it after that.
 */
package com.selnevel.www.ui.prescription.fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.adapter.DoctorAdviseHistoryAdapter
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.utils.ScreenUtil
import io.reactivex.Observable

class DoctorAdviseHistoryFragment : BaseListFragment<BaseBean<List<DoctorAdviseDetailBean>>, DoctorAdviseDetailBean>() {

    companion object {
        fun newInstance(): Fragment {
            return DoctorAdviseHistoryFragment()
        }
    }

    private var mAdapter: DoctorAdviseHistoryAdapter? = null
    override fun loadListData(): Observable<BaseBean<List<DoctorAdviseDetailBean>>> {

        // Asks for the current page with the fixed page size; the map keeps only the code and the
        // nested resultData list, so a null data gives a null list.
        return ApiManager.getApiService().getMobileMedicalList(page, INIT_PAGE_SIZE)
            .map { it ->
                val baseBean = BaseBean<List<DoctorAdviseDetailBean>>()
                baseBean.code = it.code
                //异常 返回值为空
                baseBean.data = it.data?.resultData
                baseBean
            }
    }

    /**
     * Example: on INIT_PAGE with a null or empty list the result is EMPTY_DATA; the same on a
     * later page gives NO_MORE_DATA; any non-empty list gives NORMAL.
     */
    override fun isNoMoreData(result: BaseBean<List<DoctorAdviseDetailBean>>): Int {
        return if (page == INIT_PAGE && (result.data == null || result.data!!.isEmpty()))
            EMPTY_DATA
        else if (result.data == null || result.data!!.isEmpty())
            NO_MORE_DATA
        else
            NORMAL
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<DoctorAdviseDetailBean>>) {

        // isRefresh is not read here; the page is appended, and a null list adds nothing.
        data?.addAll(result.data ?: ArrayList())
    }

    override fun setOrNotifyAdapter() {
        // The adapter wraps the same data list that addData appends to, so later pages only need
        // notifyDataSetChanged; the layout manager and 14dp bottom padding are set only on this
        // first call.
        if (mAdapter == null) {
            mAdapter = DoctorAdviseHistoryAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.setPadding(0, 0, 0, ScreenUtil.dip2px(context, 14f))
            recyclerView.adapter = mAdapter

        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }
}
