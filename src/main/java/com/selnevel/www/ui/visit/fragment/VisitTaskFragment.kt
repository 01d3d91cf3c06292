/*
 * Shows a paged list of visit plans, either current tasks or history depending on the "state"
 * argument, with a sticky header bar that follows the first visible item. loadListData picks the
 * endpoint and flattens the paged response. addData appends the items, and setOrNotifyAdapter
 * builds the adapter and scroll listener once, then only notifies it after that. mCurrentPosition
 * is shared by the scroll listener, the header click handler and updateSuspensionBar, so the
 * header always shows and toggles that item. A patient list is fetched per item when it is
 * expanded, and fetched again in onStart for the last clicked item if it is still expanded.
 */
package com.selnevel.www.ui.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.visit.adapter.VisitTaskAdapter
import com.selnevel.www.ui.visit.bean.VisitTaskInfo
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain

class VisitTaskFragment: BaseListFragment<BaseBean<List<VisitTaskInfo>>, VisitTaskInfo>() {
    companion object {
        /**
         * A state of 1 selects the task endpoint in loadListData; any other value selects the
         * history endpoint.
         */
        fun newInstance(state: Int = 1): Fragment {
            val fragment = VisitTaskFragment()
            val bundle = Bundle()
            bundle.putInt("state", state)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Needs arguments set as newInstance does, otherwise requireArguments throws.
     */
    private val state: Int by lazy { requireArguments().getInt("state") }
    private var mCurrentPosition = 0               //吸顶栏更新数据
    private var mSuspensionBarHeight: Int = 0      //吸顶栏高度

    private var mAdapter: VisitTaskAdapter? = null
    private var clickPos = -1
    private var clickInfo: VisitTaskInfo? = null

    /**
     * Null or empty data on the first page shows the empty view; on a later page it means paging
     * has ended.
     */
    override fun isNoMoreData(result: BaseBean<List<VisitTaskInfo>>): Int {
        return when {
            result.data == null || result.data.isNullOrEmpty() -> {
                if (page == INIT_PAGE) EMPTY_DATA else NO_MORE_DATA
            }
            else -> NORMAL
        }
    }

    override fun initView(view: View) {
        super.initView(view)

        // Either bus event triggers onRefresh, and the observers are bound to this fragment's
        // lifecycle.
        LiveEventBus.get().with("refresh_visit_task_list").observe(this, Observer {
            onRefresh()
        })

        LiveEventBus.get().with("refresh_visit_history_list").observe(this, Observer {
            onRefresh()
        })
    }

    override fun onStart() {
        super.onStart()

        // clickInfo comes from the adapter's second callback, so coming back to the screen reloads
        // the patients of that item only while it is expanded.
        clickInfo?.let {
            if (it.isExpand) {
                getPatientData(clickPos, it)
            }
        }
    }

    override fun attachLayoutRes(): Int = R.layout.fragment_visiting

    override fun loadListData(): Observable<BaseBean<List<VisitTaskInfo>>> {
        // Both calls ask for 20 items per page; history also sends the user id as a string.
        val observable = if (state != 1) {
            ApiManager.apiService.historyVisit(
                GlobalParam.userInfo?.id.toString(), page,
                20
            )
        } else {
            ApiManager.apiService.taskVisit(
                page,
                20
            )
        }

        // Unwraps the paged payload so the base class sees data as a plain list; only code and
        // data are copied.
        return observable.map {
            BaseBean<List<VisitTaskInfo>>().also { base ->
                base.code = it.code
                base.data = it.data?.dataList
            }
        }
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The first callback toggles a row: collapsing is immediate, while expanding shows any
            // cached patients at once and always requests fresh ones. The second callback only
            // records the row for onStart.
            mAdapter = VisitTaskAdapter(mActivity, data, state, { pos, info ->
                if (info!!.isExpand) {
                    info.isExpand = false
                    mAdapter!!.refreshData(pos, info)
                } else {
                    if (!info.patientList.isNullOrEmpty()) {
                        info.isExpand = true
                        mAdapter!!.refreshData(pos, info)
                    }

                    getPatientData(pos, info)
                }
            }, { pos, info ->
                clickPos = pos
                clickInfo = info
            })

            val manager = LinearLayoutManager(mActivity)
            recyclerView.layoutManager = manager
            recyclerView.adapter = mAdapter
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The height is read only on scroll state changes, so it stays 0 until the
                    // first drag or fling.
                    mSuspensionBarHeight = requireView().findViewById<ConstraintLayout>(R.id.suspension_bar).height
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Checks the row after the header's row; once its top enters the bar, the bar
                    // is pushed up by the overlap, e.g. a bar height of 60 and a top of 20 give y
                    // = -40.
                    val view = manager.findViewByPosition(mCurrentPosition + 1)
                    if (view != null) {
                        if (view.top <= mSuspensionBarHeight) {
                            val suspensionBar = requireView().findViewById<ConstraintLayout>(R.id.suspension_bar)
                            suspensionBar.y = (-(mSuspensionBarHeight - view.top)).toFloat()
                        } else {
                            val suspensionBar = requireView().findViewById<ConstraintLayout>(R.id.suspension_bar)
                            suspensionBar.y = 0.0F
                        }

                        // The header rebinds only when the first visible row actually changes.
                        if (mCurrentPosition != manager.findFirstVisibleItemPosition()){
                            mCurrentPosition = manager.findFirstVisibleItemPosition()
                            updateSuspensionBar() }
                    }
                }
            })

        } else {
            mAdapter?.notifyDataSetChanged()
        }
        // Runs after both creation and notify so the header text matches the data; it expects an
        // item at mCurrentPosition.
        updateSuspensionBar()
    }

    override fun initListener() {
        super.initListener()
        val suspensionBar = requireView().findViewById<ConstraintLayout>(R.id.suspension_bar)
        suspensionBar.setOnClickListener {
            mAdapter?.let {
                // Mirrors the row toggle for the header's item and also flips the selected state
                // of the count text.
                val info = it.getVisitData()[mCurrentPosition]
                if (info.isExpand) {
                    info.isExpand = false
                    it.refreshData(mCurrentPosition, info)
                    requireView().findViewById<TextView>(R.id.tv_head_visiting_patient_num).isSelected = false
                } else {
                    if (!info.patientList.isNullOrEmpty()) {
                        info.isExpand = true
                        it.refreshData(mCurrentPosition, info)
                    }
                    requireView().findViewById<TextView>(R.id.tv_head_visiting_patient_num).isSelected = true

                    getPatientData(mCurrentPosition, info)
                }
            }
        }
    }

    private fun updateSuspensionBar() {
        val data = mAdapter?.getVisitData()
        val info = data?.get(mCurrentPosition)
        requireView().findViewById<TextView>(R.id.tv_head_visiting_title).text = info?.visitTemplateName.orEmpty()
        requireView().findViewById<TextView>(R.id.tv_head_visiting_patient_num).text = "${info?.num}人"
        requireView().findViewById<TextView>(R.id.tv_head_visiting_patient_num).isSelected = info!!.isExpand
    }

    private fun getPatientData(pos: Int, info: VisitTaskInfo) {
        ApiManager.apiService.getTaskVisitPersonInfo(info.visitTemplateId, state)
            .subscribeOnMain(mActivity, info.patientList.isNullOrEmpty(), {
                // The item stays expanded only if the server returned patients; a null list is
                // replaced with an empty one.
                info.isExpand = !it.data?.dataList.isNullOrEmpty()
                val subData = it.data?.dataList ?: mutableListOf()
                // The count is stored as text, e.g. 3 patients give "3", shown in the header as
                // "3人".
                info.num = subData.size.toString()
                info.patientList = subData
                mAdapter?.refreshData(pos, info)
            })
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<VisitTaskInfo>>) {
        // Appends whatever the value of isRefresh; null data adds nothing.
        data?.addAll(result.data ?: mutableListOf())
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无随访计划", R.mipmap.pic_empty_visit)
    }
}
