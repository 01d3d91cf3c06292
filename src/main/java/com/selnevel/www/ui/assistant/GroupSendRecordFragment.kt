/*
 * Shows the paged list of past group sends by filling in BaseListFragment hooks. loadListData
 * fetches the current page and repackages it, and isNoMoreData classifies the result. addData
 * appends rows to the base class's shared data list, and setOrNotifyAdapter binds or refreshes an
 * adapter over that same list. When nothing is found, onDataEmpty shows an empty-state message and
 * image.
 */
package com.selnevel.www.ui.assistant

import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.assistant.adapter.GroupSendRecordAdapter
import com.selnevel.www.ui.assistant.bean.GroupSendRecordList
import io.reactivex.Observable

class GroupSendRecordFragment : BaseListFragment<BaseBean<List<GroupSendRecordList>>, GroupSendRecordList>() {

    /**
     * Created on the first setOrNotifyAdapter call; later calls only notify it.
     */
    private var mAdapter: GroupSendRecordAdapter? = null

    companion object {
        fun newInstance(): GroupSendRecordFragment {
            return GroupSendRecordFragment()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<GroupSendRecordList>>) {
        // isRefresh is not used here; rows are always appended, a null result list adds nothing,
        // and a null data list skips the append.
        data?.addAll(result.data.orEmpty())
    }

    override fun isNoMoreData(result: BaseBean<List<GroupSendRecordList>>): Int {
        // E.g. an empty first page gives EMPTY_DATA and an empty later page gives NO_MORE_DATA.
        // Any non-empty page gives NORMAL, even one shorter than INIT_PAGE_SIZE.
        if (page == INIT_PAGE) {
            if (result.data.isNullOrEmpty()) {
                return EMPTY_DATA
            }
        }
        return if (result.data.isNullOrEmpty()) {
            NO_MORE_DATA
        } else {
            NORMAL
        }
    }

    override fun loadListData(): Observable<BaseBean<List<GroupSendRecordList>>> {
        // The response nests rows under resultData. The map copies code and msg and unwraps those
        // rows into the BaseBean shape the base list expects, so missing data becomes null rows.
        return ApiManager.getApiService().getGroupSendList(page, INIT_PAGE_SIZE).map {
            val t = BaseBean<List<GroupSendRecordList>>()
            t.code = it.code
            t.msg = it.msg
            t.data = it.data?.resultData
            return@map t
        }
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter is given the data list itself, so rows added in addData show up after
            // notifyDataSetChanged.
            mAdapter = GroupSendRecordAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDataEmpty() {
        // The empty-state click callback does nothing.
        progressLayout.showEmpty("暂无发送记录", R.mipmap.pic_empty_group_send_record){

        }
    }

}
