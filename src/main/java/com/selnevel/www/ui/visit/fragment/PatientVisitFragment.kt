/*
 * Shows a paged list of one patient's visit records; the patient id, display name and an isSelf
 * flag come from the fragment arguments set by newInstance. The overridden hooks turn each paged
 * server response into a plain list, decide from the page number and item count whether the list
 * is empty or finished, and build or refresh the adapter over the shared data list. An empty first
 * page shows a placeholder whose tap either opens VisitActivity for this patient or shows a toast.
 */
package com.selnevel.www.ui.visit.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.visit.VisitActivity
import com.selnevel.www.ui.visit.adapter.PatientVisitAdapter
import com.selnevel.www.ui.visit.bean.PatientVisitInfo
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.CustomToast
import io.reactivex.Observable

class PatientVisitFragment : BaseListFragment<BaseBean<List<PatientVisitInfo>>, PatientVisitInfo>() {
    private var mAdapter: PatientVisitAdapter? = null

    private val userName: String by lazy {
        requireArguments().getString("userName", "")
    }

    /**
     * Any value other than "1" blocks adding a visit from the empty view; a missing argument
     * counts as "1".
     */
    private val isSelf: String by lazy {
        requireArguments().getString("isSelf", "1")
    }

    override fun lazyLoad() {

    }

    override fun initView(view: View) {
        super.initView(view)
        progressLayout.setEmptyViewRes(R.layout.empty_patient_visit)
    }

    /**
     * Reloads on every start, including after returning from VisitActivity, not only on first
     * display.
     */
    override fun onStart() {
        super.onStart()
        onRefresh()
    }

    override fun loadListData(): Observable<BaseBean<List<PatientVisitInfo>>> {
        // Asks for 20 items of the current page for this patient.
        return ApiManager.getApiService().getPatientVisit(requireArguments().getString("userId", ""), page, 20)
            .map {
                // Unwrap the paged result into a plain list result
                return@map BaseBean<List<PatientVisitInfo>>().run {
                    this.code = it.code
                    this.data = it.data?.dataList
                    return@run this
                }
            }
    }

    override fun isNoMoreData(result: BaseBean<List<PatientVisitInfo>>): Int {
        // Example: a null or empty list on INIT_PAGE gives EMPTY_DATA, the same on a later page
        // gives NO_MORE_DATA, and any items give NORMAL.
        return if (page == INIT_PAGE && (result.data == null || result.data!!.isEmpty())) {
            EMPTY_DATA
        } else if (result.data == null || result.data!!.isEmpty()) {
            NO_MORE_DATA
        } else {
            NORMAL
        }
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built once over the shared data list, so later calls only notify it after
        // addData has changed that list in place.
        if (mAdapter == null) {
            mAdapter = PatientVisitAdapter(mActivity, userName, data)
            recyclerView.setPadding(0, 0, 0, ScreenUtil.dip2px(context, 12f))
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<PatientVisitInfo>>) {
        // A null page list adds nothing.
        data?.addAll(result.data ?: arrayListOf())
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty(View.OnClickListener {
            if (isSelf != "1") {
                CustomToast(MyApplication.application, "暂无该权限！").show()

            } else {
                VisitActivity.launch(mActivity, requireArguments().getString("userId", ""))
            }
        })
    }

    companion object {
        /**
         * isSelf defaults to "1", which lets the empty view open VisitActivity.
         */
        fun newInstance(userId: String, userName: String, isSelf: String = "1"): Fragment {
            val fragment = PatientVisitFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            bundle.putString("userName", userName)
            bundle.putString("isSelf", isSelf)
            fragment.arguments = bundle
            return fragment
        }
    }
}
