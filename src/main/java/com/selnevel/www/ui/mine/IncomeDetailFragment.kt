/*
 * Shows a paged list of income records for one brand and month, with a month picker and a total.
 * initView parses the date argument into a year and a zero-based month, and loadListData sends
 * them to getIncomeDetailList with the month shifted by one. The reply is reshaped into a BaseBean
 * that holds only the records, and the amount is stored in totalPrice along the way. The base list
 * then calls isNoMoreData, addData and setOrNotifyAdapter, so the total label shows the amount
 * from the latest reply, and picking a month rewrites year and month and calls onRefresh.
 */
package com.selnevel.www.ui.mine

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.adapter.IncomeDetailAdapter
import com.selnevel.www.ui.mine.bean.ResultData
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.NavKeyUtils
import com.selnevel.www.widget.PickerUtil
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_income_detail.*
import java.text.SimpleDateFormat
import java.util.Calendar

class IncomeDetailFragment : BaseListFragment<BaseBean<List<ResultData>>, ResultData>() {

    /**
     * Read lazily from the arguments; a missing key yields an empty string.
     */
    private val brandId: String by lazy {
        requireArguments().getString("brandId", "")
    }

    private val date: String by lazy {
        requireArguments().getString("date", "")
    }

    private var mCalendar: Calendar? = null
    private var mAdapter: IncomeDetailAdapter? = null
    private var year = 0
    private var month = 0
    private var totalPrice = "0"

    override fun initView(view: View) {
        tv_income_time.text = date
        mCalendar = Calendar.getInstance()
        // Parsing uses the default locale; text that does not match the pattern makes parse throw.
        mCalendar!!.time = SimpleDateFormat("yyyy年MM月").parse(date)
        year = mCalendar!!.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so May gives 4, which is why loadListData sends month + 1.
        month = mCalendar!!.get(Calendar.MONTH)
    }

    override fun loadListData(): Observable<BaseBean<List<ResultData>>> {
        return ApiManager.getApiService().getIncomeDetailList(
            brandId, year, month + 1, page, INIT_PAGE_SIZE
        )
            .map {
                // Only the code and the record list are copied across; the amount is kept aside as
                // a side effect of the mapping.
                val baseBean = BaseBean<List<ResultData>>()
                baseBean.code = it.code
                baseBean.data = it.data?.resultData
                // A missing amount falls back to "0" so the price label still renders.
                totalPrice = it.data?.amount ?: "0"
                baseBean
            }
    }

    /**
     * A null or empty result on the first page means EMPTY_DATA; on any later page it means paging
     * has ended.
     */
    override fun isNoMoreData(result: BaseBean<List<ResultData>>): Int {
        when {
            (page == INIT_PAGE) && (result.data == null || result.data!!.isEmpty()) -> {
                return EMPTY_DATA
            }
            result.data == null || result.data!!.isEmpty() -> return NO_MORE_DATA
            else -> return NORMAL

        }
    }


    override fun setOrNotifyAdapter() {
        // The first call builds the adapter over the shared data list; later calls only notify,
        // since the adapter holds that same list.
        if (mAdapter == null) {
            mAdapter = IncomeDetailAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else mAdapter!!.notifyDataSetChanged()
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<ResultData>>) {
        tv_total_price.text = "收入¥" + DataUtlis.showPriceAllowZero(totalPrice)
        // A null record list adds nothing.
        data?.addAll(result.data ?: arrayListOf())
    }

    override fun initListener() {
        tv_income_time.setOnClickListener {
            NavKeyUtils.hideBottomUIMenu(mActivity)
            PickerUtil().initDatePicker(
                mActivity,
                tv_income_time,
                "选择日期"
            ) {
                // This reuses mCalendar from initView, so initView must have run before the picker
                // fires.
                mCalendar!!.time = it
                year = mCalendar!!.get(Calendar.YEAR)
                month = mCalendar!!.get(Calendar.MONTH)
                onRefresh()
            }
        }
    }

    companion object{
        fun newInstance(brandId: String, date: String): Fragment {
            val fragment = IncomeDetailFragment()
            val bundle = Bundle()
            // The Strings are stored with putSerializable and read back with getString, which
            // returns them because the stored values are Strings.
            bundle.putSerializable("brandId", brandId)
            bundle.putSerializable("date", date)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun attachLayoutRes() = R.layout.fragment_income_detail
}
