/*
 * Shows one visit plan's detail as a single list page and lets the user stop or re-enable the
 * plan. loadListData keeps the whole plan in mVisitInfo and passes on only its detail list.
 * setOrNotifyAdapter and updateSubmit then read mVisitInfo for the header values and the button
 * state. The submit button asks for confirmation in a dialog, calls the enable endpoint, tells the
 * screen named by from to refresh, and reloads this page.
 */
package com.selnevel.www.ui.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.visit.adapter.VisitTaskDetailAdapter
import com.selnevel.www.ui.visit.bean.MobileVisitDetail
import com.selnevel.www.ui.visit.bean.VisitPlanDetailInfo
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class VisitPlanDetailFragment: BaseListFragment<BaseBean<List<MobileVisitDetail>>, MobileVisitDetail>() {
    private var mAdapter: VisitTaskDetailAdapter? = null
    private var mVisitInfo: VisitPlanDetailInfo? = null
    /**
     * Read lazily, on first use, from the arguments written by newInstance. An empty string is
     * used if the key is missing.
     */
    private val visitTaskId by lazy { requireArguments().getString("visitTaskId", "") }
    /**
     * Chooses which list is told to refresh after a toggle: 1 posts to the history list, 2 posts
     * to the task list, and any other value posts nothing.
     */
    private val from by lazy { requireArguments().getInt("from") }

    companion object {
        /**
         * The keys here must match the ones the lazy properties read back.
         */
        fun newInstance(visitTaskId: String, from: Int): Fragment {
            val fragment = VisitPlanDetailFragment()
            val bundle = Bundle()
            bundle.putString("visitTaskId", visitTaskId)
            bundle.putInt("from", from)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<TextView>(R.id.btn_submit).isSelected = true
        setLoadMoreEnable(false)//关闭加载更多
    }

    /**
     * Turns the plan response into the list-shaped bean the base class expects. The code is always
     * copied. Data is set only for code "00" or "0", so any other code gives null data, which
     * isNoMoreData reports as empty. After a failed call, mVisitInfo still holds the last plan
     * that loaded.
     */
    override fun loadListData(): Observable<BaseBean<List<MobileVisitDetail>>> {
        return ApiManager.getApiService().getVisitPlanDetail(visitTaskId)
            .map { result ->
                val bean = BaseBean<List<MobileVisitDetail>>()
                bean.code = result.code
                if (bean.code == "00" || bean.code == "0") {
                    mVisitInfo = result.data
                    bean.data = mVisitInfo?.mobileVisitDetailList
                }
                bean
            }
    }

    /**
     * With load-more off, an empty first page gives EMPTY_DATA, an empty later page gives
     * NO_MORE_DATA, and anything else gives NORMAL.
     */
    override fun isNoMoreData(result: BaseBean<List<MobileVisitDetail>>): Int {
        return if (page == INIT_PAGE && (result.data.isNullOrEmpty())) {
            EMPTY_DATA
        } else if (result.data.isNullOrEmpty()) {
            NO_MORE_DATA
        } else {
            NORMAL
        }

    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // Built only once, so the URLs, user name and date come from the plan loaded first;
            // later loads only call notify. A null startTime becomes 0L, so the epoch day is
            // formatted.
            mAdapter = VisitTaskDetailAdapter(
                mActivity,
                mVisitInfo?.articleUrl ?: "",
                mVisitInfo?.answerFormUrl ?: "",
                mVisitInfo?.userName ?: "",
                SimpleDateFormat("yyyy-MM-dd").format(
                    Date(mVisitInfo?.startTime ?: 0L)
                ),
                data
            )
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.setPadding(0,0,0,ScreenUtil.dip2px(mActivity, 48f))//滑动到底部预留submit的高度
            recyclerView.adapter = mAdapter
        } else if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<MobileVisitDetail>>) {
        // Null data appends nothing, but the button is still restyled from the current plan.
        data?.addAll(result.data ?: ArrayList())
        updateSubmit()
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // States "00" and "10" count as running, so the dialog offers to stop. Any other
            // state, including no plan loaded yet, offers to enable.
            val enable = (mVisitInfo?.taskState == "00" || mVisitInfo?.taskState == "10")
            clickDialog(enable)
        }
    }

    private fun clickDialog(enable: Boolean) {
        val builder = MessageDialog.Builder(mActivity)
        builder.setMessage(if (enable) "停止后该计划下的任务将不能执行，是否停止？" else "启用后该计划下的任务将继续执行，是否启用？")
        builder.setCommit("确定") { builder ->
            builder!!.dismiss()
            // The same endpoint is called whichever way the dialog asked, so the new state is only
            // shown after the reload in onSuccess.
            ApiManager.getApiService().enableVisitTask(visitTaskId).subscribeOnMain(
                mActivity,
                onSuccess = {
                    if (from == 1) {
                        LiveEventBus.get().with("refresh_visit_history_list").postValue(null)
                    } else if (from == 2) {
                        LiveEventBus.get().with("refresh_visit_task_list").postValue(null)
                    }
                    onRefresh()//重新刷新一遍，按钮状态等。
                },
                onError = {
                    CustomToast(mActivity, it).show()
                }
            )
        }
        builder.setCancel("取消") { builder -> builder!!.dismiss() }
        builder.show()
    }

    /**
     * Does nothing until a plan has loaded. Example: state "30" hides the whole bar and returns
     * early. "20" shows 启用计划 with the btn_submit background and white text. Any other state shows
     * 停止计划 with the stop background and dark text.
     */
    private fun updateSubmit() {
        if (mVisitInfo != null) {
            requireView().findViewById<FrameLayout>(R.id.fl_submit).run {
                visibility = if (mVisitInfo?.taskState == "30") View.GONE else View.VISIBLE
            }
            if (mVisitInfo?.taskState == "30") return
            requireView().findViewById<TextView>(R.id.btn_submit).run {
                text = if (mVisitInfo?.taskState == "20") "启用计划" else "停止计划"
            }
            requireView().findViewById<TextView>(R.id.btn_submit).run {
                background = ContextCompat.getDrawable(
                    mActivity,
                    if (mVisitInfo?.taskState == "20") R.drawable.btn_submit else R.drawable.btn_visit_task_stop
                )
            }
            requireView().findViewById<TextView>(R.id.btn_submit).run {
                setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        if (mVisitInfo?.taskState == "20") R.color.white else R.color.color_303030
                    )
                )
            }
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_visit_task_detail
    }
}
