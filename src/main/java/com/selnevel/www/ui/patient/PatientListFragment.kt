/*
 * Shows a paged list of patients fetched with selectUserList. Each paged response is reshaped into
 * the BaseBean list type that BaseListFragment expects. The first load starts from initData. An
 * empty first page shows a no-patients view whose click refreshes the list. newInstance stores an
 * Int type argument in the fragment's bundle.
 */
package com.selnevel.www.ui.patient

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.PatientListAdapter
import com.selnevel.www.ui.patient.bean.PatientListBean
import io.reactivex.Observable

class PatientListFragment : BaseListFragment<BaseBean<MutableList<PatientListBean>>, PatientListBean>() {

    companion object {
        val PATIENT_LIST = 0
        var QUICK_PATIENT_LIST = 1

        fun newInstance(type: Int): Fragment {
            val fragment = PatientListFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapter: PatientListAdapter

    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<PatientListBean>>) {
        // A null payload appends nothing, and isRefresh is not consulted here.
        data?.addAll(result.data ?: ArrayList())
    }

    override fun isNoMoreData(result: BaseBean<MutableList<PatientListBean>>) =
        when {
            // For example, a page equal to INIT_PAGE with null or empty data gives EMPTY_DATA. The
            // same empty result on a later page gives NO_MORE_DATA, which stops load-more.
            page == INIT_PAGE && result.data.isNullOrEmpty() -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }

    override fun initView(view: View) {

    }

    override fun initData() {
        getListData(true)
    }

    override fun attachLayoutRes() = R.layout.fragment_patient_list

    override fun loadListData(): Observable<BaseBean<MutableList<PatientListBean>>> {
        return ApiManager.getApiService()
            .selectUserList("", page, INIT_PAGE_SIZE)
            .map {
                val bean = BaseBean<MutableList<PatientListBean>>()
                bean.code = it.code
                bean.data = it.data?.resultData?.toMutableList()
                bean
            }
    }

    override fun setOrNotifyAdapter() {
        if (this::mAdapter.isInitialized.not()) {
            mAdapter = PatientListAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无患者", R.mipmap.empty_topic, View.OnClickListener {
            onRefresh()
        })
    }

}
