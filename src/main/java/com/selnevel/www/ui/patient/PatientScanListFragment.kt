/*
 * Lists patient groups from getGroupList(1) without paging. It reloads whenever the
 * refresh_patient_group event fires, as it does after PatientGroupListFragment deletes a group. An
 * empty result shows a no-groups view whose click refreshes the list.
 */
package com.selnevel.www.ui.patient

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.PatientGroupScanAdapter
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import io.reactivex.Observable

class PatientScanListFragment : BaseListFragment<BaseBean<List<PatientGroupBean>>, PatientGroupBean>() {

    companion object {
        fun newInstance(): Fragment {
            return PatientScanListFragment()
        }
    }

    private lateinit var mAdapter: PatientGroupScanAdapter

    override fun addData(isRefresh: Boolean, result: BaseBean<List<PatientGroupBean>>) {
        // Appends the payload, or nothing when the payload is null.
        data?.addAll(result.data ?: ArrayList())
    }

    override fun isNoMoreData(result: BaseBean<List<PatientGroupBean>>) =
        when {
            page == INIT_PAGE && result.data.isNullOrEmpty() -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }

    override fun initView(view: View) {
        super.initView(view)
        setLoadMoreEnable(false)
        // The observer is bound to this fragment's lifecycle, so it stops receiving refresh events
        // once the fragment is destroyed.
        LiveEventBus.get().with("refresh_patient_group").observe(this, Observer<Any> {
            onRefresh()
        })
    }

    override fun loadListData(): Observable<BaseBean<List<PatientGroupBean>>> {
        return ApiManager.getApiService()
            .getGroupList(1)
    }

    override fun setOrNotifyAdapter() {
        // A new adapter is built and attached on every call rather than notified. Each load
        // therefore rebinds the RecyclerView from scratch over the current data list.
        mAdapter = PatientGroupScanAdapter(mActivity, data)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = mAdapter
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无分组", R.mipmap.empty_topic, View.OnClickListener {
            onRefresh()
        })
    }

}
