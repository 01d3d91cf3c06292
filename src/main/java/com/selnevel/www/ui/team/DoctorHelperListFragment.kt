/*
 * Shows the doctor's assistants as a single-page list and lets the user add or delete them. The
 * overrides here give the base list fragment the request, the handling of each response and the
 * adapter. Loading starts in onStart, so the list is fetched again each time the screen becomes
 * visible. isNoMoreData also shows or hides the add button bar, and when the list is empty
 * onDataEmpty offers the add action instead. Deleting goes through a confirmation dialog that the
 * adapter opens through a callback, and a successful delete refreshes the list.
 */
package com.selnevel.www.ui.team

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.team.adapter.DoctorHelperListAdapter
import com.selnevel.www.ui.team.bean.DoctorHelperList
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog

import io.reactivex.Observable

import com.selnevel.www.http.rx.subscribeOnMain

/**
 *
 * @description 医疗助理Fragment
 */
class DoctorHelperListFragment : BaseListFragment<BaseBean<List<DoctorHelperList>>, DoctorHelperList>() {

    private var mAdapter: DoctorHelperListAdapter? = null

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_list_doctor_help
    }

    override fun loadListData(): Observable<BaseBean<List<DoctorHelperList>>> {
        return ApiManager
            .getApiService()
            .getAssistantList()
    }

    override fun addData(
        refresh: Boolean,
        result: BaseBean<List<DoctorHelperList>>
    ) {
        // A null data field in the response adds nothing instead of failing.
        data?.addAll(result.data ?: mutableListOf())
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built only once, around the shared data list, with initDeleteDialog
        // passed in so a row can request deletion by id. Later loads only notify it.
        if (mAdapter == null) {
            mAdapter = DoctorHelperListAdapter(
                mActivity,
                data,
                ::initDeleteDialog
            )
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(root: View) {
        super.initView(root)

        setLoadMoreEnable(false) //禁用加载更多
        requireView().findViewById<TextView>(R.id.btn_add).isSelected = true //添加按钮设为选中状态
        progressLayout.setEmptyViewRes(R.layout.empty_doctor_team)
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.btn_add)
            .setOnClickListener {
                // 添加团队成员
                AddDoctorHelperActivity.launch(mActivity)
            }
    }

    /**
     * This is left empty on purpose: loading happens in onStart, so returning from the add screen
     * reloads the list.
     */
    override fun lazyLoad() {
    }

    override fun isNoMoreData(result: BaseBean<List<DoctorHelperList>>): Int {
        // For example, an empty or null result on the first page means there are no members at
        // all. The button bar is hidden, and EMPTY_DATA lets the empty view take over.
        if (page == INIT_PAGE) {
            if (result.data.isNullOrEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.layout_btn).visibility =
                    View.GONE
                return EMPTY_DATA
            }
        }

        // An empty later page only ends paging, but it still hides the bar.
        if (result.data.isNullOrEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.layout_btn).visibility =
                View.GONE
            return NO_MORE_DATA
        }

        // Any non-empty page shows the add button bar again.
        requireView().findViewById<FrameLayout>(R.id.layout_btn).visibility =
            View.VISIBLE
        return NORMAL
    }

    override fun onStart() {
        super.onStart()
        getListData(true)
    }


    /**
     * 删除团队成员
     */
    private fun initDeleteDialog(assistantApplyId: String) {
        val builder = MessageDialog.Builder(mActivity)
        builder.setMessage("删除后，该成员账号不可使用")
        builder.setCommit("确定", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                // The dialog closes before the request, so it does not wait on the network. On
                // success the list reloads, and on error the error value is shown as a toast.
                builder?.dismiss()
                ApiManager
                    .getApiService()
                    .deleteAssistant(assistantApplyId)
                    .subscribeOnMain(mActivity, onSuccess = {
                        onRefresh();
                    }, onError = {
                        CustomToast(mActivity, it).show()
                    })
            }
        })
        builder.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder?.dismiss()
            }
        })
        builder.show()
    }

    override fun onDataEmpty() {
        // The empty view repeats the add action because the add button bar is hidden in this
        // state.
        progressLayout
            .showEmpty {
                // 添加团队成员
                AddDoctorHelperActivity.launch(mActivity)
            }
    }
}
