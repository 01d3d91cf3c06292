/*
 * Lists service package history records page by page, filtered by a search keyword. Typing in the
 * search box stores the text in checkStr and refreshes the list. loadListData sends checkStr with
 * the current page, and isNoMoreData maps empty responses to an empty or end state. addData
 * appends the results to data, and onDataEmpty shows an empty view whose action refreshes again.
 */
package com.selnevel.www.ui.prescription.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.adapter.ServicePackageHistoryAdapter
import com.selnevel.www.ui.home.bean.OrdServicePackage
import io.reactivex.Observable

/**
 * 设置-特色服务历史记录
 */
class SetServicePackageHistoryFragment: BaseListFragment<BaseBean<List<OrdServicePackage>>, OrdServicePackage>(){
    companion object {
        fun newInstance(): SetServicePackageHistoryFragment {
            return SetServicePackageHistoryFragment()
        }
    }
    override fun initView(view: View) {
        view.findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Stored before onRefresh so that the request it triggers uses the new keyword.
                // Every edit, down to each keystroke, starts a new load.
                checkStr = s.toString()
                onRefresh()
                view.findViewById<ImageButton>(R.id.btn_close).visibility = if (s.toString().length > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            // Setting empty text fires afterTextChanged, which clears checkStr, reloads the
            // unfiltered list and hides this button.
            view.findViewById<EditText>(R.id.edt_search).setText("")
        }
    }
    /**
     * Stays empty until the search box is edited, and is sent with every page request.
     */
    private var checkStr:String = ""
    override fun loadListData(): Observable<BaseBean<List<OrdServicePackage>>> {
        return ApiManager.getApiService().getPackageHistoryList(checkStr,page,INIT_PAGE_SIZE)
    }

    override fun isNoMoreData(result: BaseBean<List<OrdServicePackage>>): Int {
        // An empty first page gives EMPTY_DATA, which brings up the empty view. An empty later
        // page gives NO_MORE_DATA and stops further loading.
        if (page == INIT_PAGE) {
            if (result.data.isNullOrEmpty()){
                return EMPTY_DATA
            }
        }
        return if (result.data.isNullOrEmpty()) {
            NO_MORE_DATA
        } else {
            NORMAL
        }
    }

    private var mAdapter: ServicePackageHistoryAdapter? = null
    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            mAdapter = ServicePackageHistoryAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<OrdServicePackage>>) {
        data?.addAll(result.data?: mutableListOf())
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_service_package_history
    }

    override fun onDataEmpty() {
        // The empty view's action retries by refreshing with the current keyword.
        progressLayout.showEmpty("暂无服务记录", R.mipmap.empty_topic,  {
            onRefresh()
        })
    }
}
