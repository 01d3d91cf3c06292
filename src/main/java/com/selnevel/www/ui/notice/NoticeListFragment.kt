/*
 * Shows a paged list of the user's notices, with a confirmed delete per item and a button that
 * opens the publishing screen. loadListData, isNoMoreData, addData and setOrNotifyAdapter fill
 * BaseListFragment hooks and share its page counter and data list. This class supplies the
 * request, the end-of-data rule and the adapter. The list reloads through onRefresh on each
 * onStart and after each successful delete.
 */
package com.selnevel.www.ui.notice

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.notice.adapter.NoticeListAdapter
import com.selnevel.www.ui.notice.bean.MyNoticeBean
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain

class NoticeListFragment : BaseListFragment<BaseBean<List<MyNoticeBean>>, MyNoticeBean>() {

    /**
     * Nothing is loaded here; onStart starts the refresh instead.
     */
    override fun lazyLoad() {
    }

    companion object {

        fun newInstance(): NoticeListFragment {
            return NoticeListFragment()
        }

    }

    private var mAdapter: NoticeListAdapter? = null

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_my_notice
    }

    override fun initView(view: View) {
        super.initView(view)
        progressLayout.setEmptyViewRes(R.layout.empty_my_notice)
        view.findViewById<TextView>(R.id.btn_add).isSelected = true
        view.findViewById<TextView>(R.id.btn_add).setOnClickListener {
            PublishNoticeActivity.launch(mActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshing on each start also reloads the list when the user comes back from
        // PublishNoticeActivity.
        onRefresh()
    }

    override fun loadListData(): Observable<BaseBean<List<MyNoticeBean>>> {
        // Copies code and the inner resultData list into a plain list BaseBean, the type this
        // fragment is parameterized with; a null data yields a null list.
        return ApiManager.apiService.listNotice(page, INIT_PAGE_SIZE).map {
            // unwrap the paged result into a plain list result
            val transferResult = BaseBean<List<MyNoticeBean>>()
            transferResult.code = it.code
            transferResult.data = it.data?.resultData
            transferResult
        }
    }

    override fun isNoMoreData(result: BaseBean<List<MyNoticeBean>>): Int {
        if (page == INIT_PAGE) {
            // On the first page, a null or empty list means the user has no notices, so the result
            // is EMPTY_DATA. On any later page, the same result only means paging has ended, so it
            // is NO_MORE_DATA.
            if (result.data == null || result.data!!.isEmpty()) return EMPTY_DATA
        }
        return if (result.data == null || result.data!!.isEmpty()) NO_MORE_DATA
        else NORMAL
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {

            // The adapter is built once over the shared data list with a delete callback, so later
            // calls only need to notify it.
            mAdapter = NoticeListAdapter(mActivity, data) { item -> initDeleteDialog(item.noticeId) }
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<MyNoticeBean>>) {
        // isRefresh is not used here, and a null result appends nothing.
        data?.addAll(result.data ?: ArrayList())
    }

    private fun initDeleteDialog(noticeId: String) {
        MessageDialog.Builder(mActivity).run {
            setMessage("确认删除？")
            setCommit("确定") {
                it!!.dismiss()
                delete(noticeId)
            }
            setCancel("取消") { it!!.dismiss() }
            show()
        }
    }

    private fun delete(noticeId: String) {
        // On success this reloads the whole list rather than removing the item locally; the
        // trailing lambda shows the error text as a toast.
        ApiManager.apiService.deleteNotice(noticeId).subscribeOnMain(mActivity, onSuccess = {
            CustomToast(mActivity, "删除成功").show()
            onRefresh()
        }) {
            CustomToast(mActivity, it).show()
        }
    }

    override fun onDataEmpty() {
        // The empty view's action also opens the publishing screen.
        progressLayout.showEmpty {
            PublishNoticeActivity.launch(mActivity)
        }
    }
}
