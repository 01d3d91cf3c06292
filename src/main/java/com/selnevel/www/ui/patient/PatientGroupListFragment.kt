/*
 * Shows the user's patient groups from getGroupList(0) as one unpaged list that reloads each time
 * the fragment starts. Each row can be swiped, and its delete callback opens a confirmation
 * dialog. When deleteGroup succeeds, the fragment refreshes its own list and posts a
 * refresh_patient_group event, which makes PatientScanListFragment reload too. An empty result
 * shows an empty view, and clicking it opens CreatePatientGroupActivity, just as the add button
 * does.
 */
package com.selnevel.www.ui.patient

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.PatientGroupListAdapter
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.SwipeItemLayout
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain

class PatientGroupListFragment : BaseListFragment<BaseBean<List<PatientGroupBean>>, PatientGroupBean>() {

    private lateinit var mAdapter: PatientGroupListAdapter

    override fun addData(isRefresh: Boolean, result: BaseBean<List<PatientGroupBean>>) {
        data?.addAll(result.data ?: ArrayList())
    }

    /**
     * An empty result on the first page means the user has no groups, so EMPTY_DATA sends control
     * to onDataEmpty. An empty result on any later page only ends paging.
     */
    override fun isNoMoreData(result: BaseBean<List<PatientGroupBean>>) =
        when {
            page == INIT_PAGE && result.data.isNullOrEmpty() -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }

    override fun initView(view: View) {
        super.initView(view)
        // Paging is off because loadListData never passes page, so every load asks for the same
        // list.
        setLoadMoreEnable(false)
        progressLayout.setEmptyViewRes(R.layout.empty_patient_group)

        requireView().findViewById<TextView>(R.id.btn_add).isSelected = true
        requireView().findViewById<TextView>(R.id.btn_add).setOnClickListener {
            CreatePatientGroupActivity.launch(mActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloading in onStart also picks up a group created in CreatePatientGroupActivity once
        // the user comes back to this screen.
        onRefresh()
    }

    override fun attachLayoutRes() = R.layout.fragment_patient_group_list

    /**
     * Left empty because onStart already starts every load.
     */
    override fun lazyLoad() {

    }

    override fun loadListData(): Observable<BaseBean<List<PatientGroupBean>>> {
        return ApiManager.getApiService()
            .getGroupList(0)
    }

    override fun setOrNotifyAdapter() {
        // The first call builds the adapter and wires up the RecyclerView. Later calls only notify
        // it, so the swipe touch listener is added once instead of piling up on each refresh.
        if (this::mAdapter.isInitialized.not()) {
            mAdapter = PatientGroupListAdapter(mActivity, data) {
                deleteDialog(it)
            }
            recyclerView.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(mActivity))
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun deleteDialog(groupId: String) {
        val builder = MessageDialog.Builder(mActivity)
        builder.setSubmitBg(R.color.color_FF6933)
            .setMessage("删除该分组后，原有患者将不再属于该分组")
            .setCommit("确认删除") { dialog ->
                dialog!!.dismiss()
                ApiManager.getApiService()
                    .deleteGroup(groupId)
                    .subscribeOnMain(
                        mActivity,
                        onSuccess = {
                            onRefresh()
                            LiveEventBus.get().with("refresh_patient_group").postValue(null)
                            CustomToast(mActivity, "删除成功").show()
                        },
                        onError = {
                            CustomToast(mActivity, it).show()
                        }
                    )
            }
            .setCancel("取消") { dialog -> dialog!!.dismiss() }.show()
    }

    companion object {
        fun newInstance(): PatientGroupListFragment {
            return PatientGroupListFragment()
        }
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty(View.OnClickListener {
            CreatePatientGroupActivity.launch(mActivity)
        })
    }
}
