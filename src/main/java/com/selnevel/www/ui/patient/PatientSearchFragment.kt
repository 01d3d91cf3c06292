/*
 * Searches patients by a typed keyword and shows them in a paged list built on BaseListFragment.
 * Each edit of the search box stores the text in keyword and calls onRefresh. loadListData then
 * requests the current page for that keyword and unwraps the paged response into a BaseBean
 * holding a plain list. isNoMoreData classifies each result, addData appends it to the shared data
 * list, and setOrNotifyAdapter creates the adapter once and afterwards only notifies it.
 */
package com.selnevel.www.ui.patient

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.PatientListAdapter
import com.selnevel.www.ui.patient.bean.PatientListBean
import io.reactivex.Observable

class PatientSearchFragment : BaseListFragment<BaseBean<MutableList<PatientListBean>>, PatientListBean>() {

    companion object {
        fun newInstance(): Fragment {
            return PatientSearchFragment()
        }
    }

    private var mAdapter: PatientListAdapter? = null

    /**
     * Starts empty, so a load before any typing sends an empty keyword; it is replaced on every
     * text change.
     */
    private var keyword = ""


    override fun initView(view: View) {
        super.initView(view)
        val mEditSearch: EditText = requireView().findViewById(R.id.edit_search)
        mEditSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val ivEditClose = requireView().findViewById<ImageButton>(R.id.btn_clear_edit)
                ivEditClose.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE

                keyword = s.toString()
                onRefresh()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        requireView().findViewById<ImageButton>(R.id.btn_clear_edit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Setting empty text fires afterTextChanged, which hides this button, clears
                    // keyword and refreshes the list.
                    mEditSearch.setText("")
                }
            })


    }

    override fun loadListData(): Observable<BaseBean<MutableList<PatientListBean>>> {
        return ApiManager.getApiService()
            .selectUserList(keyword, page, INIT_PAGE_SIZE)
            .map {
                // Unwrap the paged result into a plain list result
                val bean = BaseBean<MutableList<PatientListBean>>()
                bean.code = it.code
                // A missing data or resultData leaves bean.data null, which isNoMoreData and
                // addData treat as an empty list.
                bean.data = it.data?.resultData?.toMutableList()
                bean
            }
    }

    override fun isNoMoreData(result: BaseBean<MutableList<PatientListBean>>): Int {
        // Example: on page INIT_PAGE, null or empty data gives EMPTY_DATA; on a later page it
        // gives NO_MORE_DATA; any non-empty data gives NORMAL.
        if (page == INIT_PAGE) {
            if (result.data.isNullOrEmpty()) {
                return EMPTY_DATA
            }
        }
        return if (result.data.isNullOrEmpty()) NO_MORE_DATA else NORMAL
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter is given the data list itself, so later appends reach it through
            // notifyDataSetChanged.
            mAdapter = PatientListAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<PatientListBean>>) {
        // A null result list appends nothing, and if data is null the call is skipped.
        data?.addAll(result.data ?: mutableListOf())
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty("未搜索到该患者", R.mipmap.pic_empty_search_patient)
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_patient_search
    }

}
