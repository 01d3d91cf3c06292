/*
 * Shows a paged list of visit templates for the current user, filtered by the template type passed
 * in the fragment arguments. The base list fragment's shared `page` counter and `data` list link
 * the methods. `loadListData` posts a JSON request for the current page and flattens the paged
 * reply. `isNoMoreData` classifies the reply, `addData` appends its rows to `data`, and
 * `setOrNotifyAdapter` binds or refreshes the list view. Tapping a row opens
 * `CreateVisitPlanActivity` with that row and the user id.
 */
package com.selnevel.www.ui.visit.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.visit.CreateVisitPlanActivity
import com.selnevel.www.ui.visit.adapter.VisitAdapter
import com.selnevel.www.ui.visit.bean.VisitList

import io.reactivex.Observable

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class VisitFragment : BaseListFragment<BaseBean<MutableList<VisitList>>, VisitList>() {

    companion object {

        /**
         * Both values go into the arguments bundle, so they are still there when the fragment is
         * recreated.
         */
        fun newInstance(type: Int, userId: String?): Fragment {
            val fragment = VisitFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mAdapter: VisitAdapter? = null
    /**
     * `requireArguments` throws if the fragment was built without arguments, so create it through
     * `newInstance`.
     */
    private val type: Int by lazy {
        requireArguments().getInt("type")
    }

    private var userId: String? = null

    override fun initView(view: View) {
        super.initView(view)
        this.userId = requireArguments().getString("userId")
        // Only type 0 reloads when "my_visit_refresh" is posted, and observing with `this` ends
        // the subscription with the fragment's lifecycle.
        if (type == 0)
            LiveEventBus.get()
                .with("my_visit_refresh")
                .observe(this, Observer { onRefresh() })
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<VisitList>>) {
        // A reply with null data appends nothing.
        data?.addAll(result.data ?: arrayListOf())
    }

    override fun isNoMoreData(result: BaseBean<MutableList<VisitList>>): Int {
        // For example, an empty reply on `INIT_PAGE` gives `EMPTY_DATA`, while an empty reply on a
        // later page gives `NO_MORE_DATA`.
        return when {
            page == INIT_PAGE && result.data.isNullOrEmpty() -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }
    }

    override fun loadListData(): Observable<BaseBean<MutableList<VisitList>>> {
        val params = hashMapOf<String, Any?>()
        // Sends 0 as the doctor id when no user info is loaded.
        params["doctorId"] = GlobalParam.userInfo?.id ?: 0
        params["currentPage"] = page
        params["pageSize"] = 20
        params["visitTemplateType"] = type
        return ApiManager.getApiService().listVisit(
            Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).map {
            // unwrap the paged result into a plain list
            val result = BaseBean<MutableList<VisitList>>()
            result.code = it.code
            // Only `code` and `dataList` are copied, so other fields of the paged reply are
            // dropped.
            result.data = it.data?.dataList?.toMutableList()
            result
        }
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built once over the shared `data` list, and later loads only notify it
        // because that list is changed in place.
        if (mAdapter == null) {
            mAdapter = VisitAdapter(mActivity, data) {
                CreateVisitPlanActivity.launch(mActivity, it, userId)
            }
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty(
            if (type == 0) "暂无我的随访模板\n先从模板库添加吧" else "暂无随访模板",
            R.mipmap.pic_empty_visit
        )
    }
}
