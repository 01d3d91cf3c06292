/*
 * Lists a user's earlier prescriptions so one can be picked as a template, with user, type,
 * hospital and brand taken from the fragment arguments. The list is loaded in a single request
 * with paging and pull-to-refresh turned off. A TEMPLATE_HOS event can swap the hospital source
 * fields and reload the list. Submitting sends the chosen medicines and the source fields back as
 * the activity result, shaped by type, and then closes the activity.
 */
package com.selnevel.www.ui.prescription.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.adapter.HistoryTemplateAdapter
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.CustomToast
import io.reactivex.Observable
import java.io.Serializable

class HistoryTemplateFragment : BaseListFragment<BaseBean<List<Any>>, Any>() {


    private var mAdapter: HistoryTemplateAdapter? = null
    /**
     * Set inside loadListData's map and handed to the adapter only when the adapter is first
     * built, so a later value does not reach an existing adapter.
     */
    private var mUserName: String? = null
    /**
     * These start from the arguments and are replaced by a TEMPLATE_HOS event; prodSourceType has
     * no argument, so it stays null until such an event arrives.
     */
    private var mProdSourceHosId: String? = null
    private var prodSourceHosName: String?=null
    private var prodSourceType: String?=null

    override fun attachLayoutRes(): Int {

        return R.layout.fragment_template_history
    }

    override fun initView(view: View) {
        val submitTxt = requireView().findViewById<TextView>(R.id.btn_submit)
        submitTxt.isSelected = true
        // The request takes no page number, so load-more and refresh are off; a reload happens
        // only through onRefresh in the event observer below.
        setLoadMoreEnable(false)
        setRefreshEnable(false)
        mProdSourceHosId = arguments?.getString("prodSourceHosId")
        prodSourceHosName = arguments?.getString("prodSourceHosName")
        // The observer follows this fragment's lifecycle. Only a ParameterBean payload is acted
        // on: it replaces the three source fields before onRefresh, so the next request sends the
        // new hospital id and source type.
        LiveEventBus.get()
            .with("TEMPLATE_HOS")
            .observe(this, Observer<Any> {
                if(it is ParameterBean){
                    mProdSourceHosId=it.prodSourceHosId
                    prodSourceHosName=it.prodSourceHosName
                    prodSourceType=it.prodSourceType
                    onRefresh()
                }

            })
    }


    override fun initListener() {

        requireView().findViewById<View>(R.id.btn_submit).setOnClickListener {
            // A null or empty selection shows a toast and returns, leaving the screen open.
            if(mAdapter?.getMedicineData().isNullOrEmpty()){
                CustomToast(mActivity, "请选择处方").show()
                return@setOnClickListener
            }
            // type picks the result shape; a value that matches neither TCM nor WM sets no result,
            // but the activity is still finished below.
            val type = arguments?.getString("type") ?: ""
            if (type == Constant.SubjectType.TCM.toString()) {
                //重置id
                val bean = mAdapter!!.selectBean
                // The selected bean's prescription order number is cleared before it is returned
                // with the medicine data.
                bean?.prescriptionOrdId = null
                mActivity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(
                        "data",
                        mAdapter!!.getMedicineData() as Serializable
                    )
                        .putExtra(
                            "bean", bean as Serializable
                        ).putExtra(
                            "fromType", Constant.TemplateFromType.HISTORY
                        ).putExtra("adviseType", Constant.SubjectType.TCM)
                        .putExtra("prodSourceHosId", mProdSourceHosId)
                        .putExtra("prodSourceHosName", prodSourceHosName)
                        .putExtra("prodSourceType", prodSourceType)
                )


            } else if (type == Constant.SubjectType.WM.toString()) {
                // Same extras as the TCM branch, minus the bean.
                mActivity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(
                        "data",
                        mAdapter!!.getMedicineData() as Serializable
                    )
                        .putExtra(
                            "fromType", Constant.TemplateFromType.HISTORY
                        ).putExtra("adviseType", Constant.SubjectType.WM)
                        .putExtra("prodSourceHosId", mProdSourceHosId)
                        .putExtra("prodSourceHosName", prodSourceHosName)
                        .putExtra("prodSourceType", prodSourceType)
                )
            }
            mActivity.finish()
        }
    }


    override fun loadListData(): Observable<BaseBean<List<Any>>> {
        // requireArguments throws if the fragment has no arguments; the other values fall back to
        // empty strings.
        val userId = requireArguments().getString("userId") ?: ""
        val type = arguments?.getString("type") ?: ""//西药 中药
        // Read from the field rather than the arguments, so a hospital chosen through TEMPLATE_HOS
        // takes effect.
        val hosId=mProdSourceHosId ?:""
        val prodSourceType =prodSourceType ?:""
        val brandId=arguments?.getString("brandId") ?:""
        return ApiManager.getApiService().historyPrescriptions(userId, type,hosId,prodSourceType,brandId)
            .map { result ->
                mUserName = result.data?.userName ?: ""
                val baseBean = BaseBean<List<Any>>()
                // The code is set to "00" whatever the server returned. A WM type takes the
                // western fee list; any other type takes the TCM fee list.
                baseBean.code = "00"
                //异常 返回值为空
                val type = arguments?.getString("type") ?: ""//西药 中药
                if (type == Constant.SubjectType.WM.toString())
                    baseBean.data = result.data?.ordWmResDto?.ordWmFeeResDtoList
                else
                    baseBean.data = result.data?.ordTcmResDto?.ordTcmFeeResDtoList
                baseBean
            }

    }

    companion object {
        /**
         * Each value is stored with putSerializable, and the reads use getString, which works
         * because every stored value is a String or null.
         */
        fun newInstance(
            type: String, userId: String?,
            mProdSourceHosId:String?,
            prodSourceHosName:String?,
            brandId:String?
        ): Fragment {
            val fragment = HistoryTemplateFragment()
            val bundle = Bundle()
            bundle.putSerializable("userId", userId)
            bundle.putSerializable("type", type)
            bundle.putSerializable("prodSourceHosId", mProdSourceHosId)
            bundle.putSerializable("prodSourceHosName", prodSourceHosName)
            bundle.putSerializable("brandId", brandId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun isNoMoreData(result: BaseBean<List<Any>>): Int {

        // Example: a null or empty list on INIT_PAGE gives EMPTY_DATA, which leads to onDataEmpty;
        // a non-empty list gives NORMAL.
        return if (page == INIT_PAGE && (result.data == null || result.data!!.isEmpty()))
            EMPTY_DATA
        else if (result.data == null || result.data!!.isEmpty())
            NO_MORE_DATA
        else
            NORMAL
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<Any>>) {
        // A null list adds nothing.
        data?.addAll(result.data ?: ArrayList())
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // Created once with the user name loaded so far; later loads only notify this adapter.
            mAdapter = HistoryTemplateAdapter(mActivity, mUserName, data)

            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.setPadding(0, ScreenUtil.dip2px(context, 12f), 0, 0)
            recyclerView.adapter = mAdapter

        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDataEmpty() {

        // Shown by the progress layout in place of the list when there are no earlier
        // prescriptions.
        progressLayout.showEmpty("暂无历史处方")
    }

}
