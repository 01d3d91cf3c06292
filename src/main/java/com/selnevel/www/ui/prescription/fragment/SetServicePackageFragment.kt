/*
 * Lists the user's service packages page by page and lets each one be shared through a dialog.
 * loadListData requests the current page, and isNoMoreData maps the response to an empty, end or
 * normal state. addData appends the items and shows a hint naming packages that are not yet on
 * sale. setOrNotifyAdapter builds the adapter once with a share callback and afterwards only
 * notifies it. A LiveEventBus event and the add button connect the list to the package-adding
 * screen.
 */
package com.selnevel.www.ui.prescription.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.bean.ShareItemInfo
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.activity.AddServicePackageActivity
import com.selnevel.www.ui.home.adapter.ServicePackageAdapter
import com.selnevel.www.ui.patient.ShareNewPatientListActivity
import com.selnevel.www.ui.prescription.bean.ServicePackageListBean
import com.selnevel.www.widget.ShareDialog
import io.reactivex.Observable

/**
 * 设置-特色服务包跳转fragment
 */
class SetServicePackageFragment: BaseListFragment<BaseBean<List<ServicePackageListBean>>, ServicePackageListBean>(){
    companion object {
        fun newInstance(): SetServicePackageFragment {
            return SetServicePackageFragment()
        }
    }
    override fun loadListData(): Observable<BaseBean<List<ServicePackageListBean>>> {
        return ApiManager.getApiService().getPackageList(page,INIT_PAGE_SIZE)
    }

    override fun initView(view: View) {
        val addServicePackage = view.findViewById<TextView>(R.id.btn_add_service)
        addServicePackage.isSelected = true
        // A post to "refresh_service_package" reloads the list through onRefresh. Because this
        // fragment is the lifecycle owner, the observer is tied to the fragment's lifecycle.
        LiveEventBus
            .get()
            .with("refresh_service_package")
            .observe(this, object : Observer<Any> {
                override fun onChanged(t: Any?) {
                    onRefresh()
                }
            })
    }

    override fun isNoMoreData(result: BaseBean<List<ServicePackageListBean>>): Int {
        // An empty first page means there are no packages at all and gives EMPTY_DATA. An empty
        // later page only ends paging and gives NO_MORE_DATA, and any non-empty page gives NORMAL.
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

    private var mAdapter: ServicePackageAdapter? = null
    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The lambda receives the tapped package as it and builds a share dialog for that
            // package.
            mAdapter = ServicePackageAdapter(mActivity, data) {
                // Names longer than 8 characters are cut to their first 8 characters plus "...". A
                // 10-character name therefore shows as 8 characters and an ellipsis, while the
                // share title still uses the full name.
                val name = if (it.name.length > 8) "${it.name.substring(0, 8)}..." else it.name
                val baseShareItemList = ShareDialog.getBaseShareItemList()
                // Inserted at index 0 so this option comes before the base share items. Its type 4
                // is the value the click listener checks.
                baseShareItemList.add(0, ShareItemInfo("我的患者", R.mipmap.share_linjia_friend, 4))
                val dialog = ShareDialog(mActivity, "邀请患者使用我的 【$name】 服务", baseShareItemList)
                dialog.setSendType(5)
                dialog.setShareTitle(it.name)
                dialog.setShareDescription("${it.doctorName}医生邀请您使用特色服务，贴心服务，呵护您的健康。")
                dialog.setShareContent(it.shareUrl)
                dialog.setShareDialogOnClickListener(object : ShareDialog.ShareDialogOnClickListener {
                    override fun onShareItemClick(shareType: Int) {
                        if (shareType == 4) {
                            // Passes the package name, or an empty string when it is null,
                            // together with the package id converted to a string.
                            ShareNewPatientListActivity.launch(mActivity, it.name?:"", Constant.SharePatientType.SERVICE,it.servicePackageId.toString())
                        }
                    }
                })
                dialog.show()
            }
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<ServicePackageListBean>>) {
        data?.addAll(result.data?: mutableListOf())
        val tvHint = view!!.findViewById<TextView>(R.id.tv_package_hint)
        // The hint is hidden whenever notOnSaleService is null or empty, so text set by an earlier
        // response does not stay visible.
        tvHint.visibility = if (result.notOnSaleService.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        if (!result.notOnSaleService.isNullOrEmpty()) {
            val notOnSaleServices = caseLisToString(result.notOnSaleService)
            view!!.findViewById<TextView>(R.id.tv_package_hint).setText("${notOnSaleServices}服务暂未上架，请联系客服400-0000-000。")
        }
    }

    /**
     * Joins the names with "、". ["A", "B", "C"] gives "A、B、C", a single name gets no separator,
     * and null or an empty list gives an empty string.
     */
    fun caseLisToString(stringList: List<String>?): String {
        if (stringList == null) {
            return ""
        }
        val result = StringBuilder()
        var first = true
        for (string in stringList) {
            if (first) first = false else result.append("、")
            result.append(string)
        }
        return result.toString()
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_service_package
    }

    override fun initListener() {
        view!!.findViewById<TextView>(R.id.btn_add_service).setOnClickListener {
            AddServicePackageActivity.launch(mActivity)
        }
    }
}
