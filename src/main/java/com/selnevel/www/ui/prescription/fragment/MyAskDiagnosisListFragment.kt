/*
 * Shows the consultation entries from a single request and pulls out the entry flagged as the
 * user's own. initView sizes the header image and turns off paging. loadListData issues the one
 * request. addData moves the own entry into mSelfInfo and appends the other entries to data.
 * setOrNotifyAdapter passes both to the adapter, handing mSelfInfo over again on every later
 * notify.
 */
package com.selnevel.www.ui.prescription.fragment

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.adapter.MyAskDiagnosisListAdapter
import com.selnevel.www.ui.prescription.bean.MyAskListDiagnosisBean
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.utils.StatusBarUtil
import com.selnevel.www.widget.BoldTextView
import io.reactivex.Observable

/**
 * 团队问诊
 */
class MyAskDiagnosisListFragment : BaseListFragment<BaseBean<List<MyAskListDiagnosisBean>>, MyAskListDiagnosisBean>() {
    private var mAdapter: MyAskDiagnosisListAdapter? = null
    /**
     * Holds the entry whose mySelf equals 1. If a later result has no such entry, the previous
     * value stays.
     */
    private var mSelfInfo: MyAskListDiagnosisBean? = null
    override fun initView(view: View) {
        super.initView(view)
        setLoadMoreEnable(false)
        StatusBarUtil.setPaddingSmart(mActivity, view.findViewById<Toolbar>(R.id.base_toolbar))
        val imageLayoutParams = view.findViewById<ImageView>(R.id.pic_custom).layoutParams
        imageLayoutParams.width = ScreenUtil.getScreenWidth(mActivity)
        // The multiplication runs before the integer division, so a 1080-pixel-wide screen gives
        // 1080 * 480 / 780 = 664.
        imageLayoutParams.height = ScreenUtil.getScreenWidth(mActivity) * 480 / 780
        view.findViewById<ImageView>(R.id.pic_custom).layoutParams = imageLayoutParams
    }

    override fun isNoMoreData(result: BaseBean<List<MyAskListDiagnosisBean>>): Int {
        // Always returns NORMAL, because paging is disabled in initView and the whole list arrives
        // in one response.
        return NORMAL
    }

    override fun loadListData(): Observable<BaseBean<List<MyAskListDiagnosisBean>>> {
        return ApiManager.getApiService().getMyGroupOrdCount()
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            mAdapter = MyAskDiagnosisListAdapter(mActivity, mSelfInfo, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            // Sent again on each notify because addData may have replaced it after the adapter was
            // built.
            mAdapter?.mSelfInfo = mSelfInfo
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<MyAskListDiagnosisBean>>) {
        // Only the first matching entry becomes mSelfInfo. Any other entries with mySelf equal to
        // 1 are left out of the list as well, because the append below keeps only entries whose
        // mySelf is not 1.
        var list = result.data?.filter { it.mySelf==1 }
        if (!list.isNullOrEmpty()){
            mSelfInfo =list!![0]
        }
        // The title depends on whether an own entry has been found in this or any earlier result.
        if (mSelfInfo==null){
            view!!.findViewById<BoldTextView>(R.id.base_title_tv).text="团队问诊"
        }else{
            view!!.findViewById<BoldTextView>(R.id.base_title_tv).text="问诊"
        }
        data?.addAll(result.data?.filter { it.mySelf!=1 }?: ArrayList())
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_ask_diagnosis_list
    }

    companion object {
        fun newInstance(): Fragment {
            return MyAskDiagnosisListFragment()
        }
    }

    override fun initListener() {
        super.initListener()
        view!!.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mActivity.onBackPressed()
            }

        })
    }
}
