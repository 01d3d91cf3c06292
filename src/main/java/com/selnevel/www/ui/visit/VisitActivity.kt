/*
 * Shows the follow-up templates screen as two tabs, each a VisitFragment given its tab index and
 * the optional userId from the intent. A button opens VisitingActivity, and the in-progress count
 * is reloaded from the server in every onStart, so it refreshes on return from other screens.
 * Posting the finish_visit_activity event closes this activity.
 */
package com.selnevel.www.ui.visit

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.visit.fragment.VisitFragment
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.activity_visit.*
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 功能：随访模板
 */
class VisitActivity : BaseUiActivity() {
    companion object{
        fun launch(context: Context,userId:String?=null){
            context.startActivity(Intent(context,VisitActivity::class.java)
                .putExtra("userId",userId))
        }
    }
    /**
     * Null when launch was called without a userId; set in initView before the pager creates any
     * fragment.
     */
    private var userId:String?=null
    override fun attachChildLayoutRes(): Int = R.layout.activity_visit
    private val titles: Array<String> = arrayOf("我的模板","随访模板库")
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitle(): String = "随访计划"

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun initView() {
        userId=intent.getStringExtra("userId")
        // The page count comes from titles, so positions 0 and 1 map to the two tab labels in
        // order; adding a title adds a page.
        view_pager.adapter=object : FragmentStatePagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment {
                return VisitFragment.newInstance(position,userId)
            }
            override fun getCount(): Int {
                return titles.size
            }
        }
        tab_layout.setViewPager(view_pager,titles)
        val titleView = tab_layout.getTitleView(0)
        val paint = titleView.paint
        paint.isFakeBoldText=true
        btn_visiting.setOnClickListener { VisitingActivity.launch(this@VisitActivity) }
        LiveEventBus.get().with("finish_visit_activity").observe(this, Observer {
            finish()
        })
    }

    override fun onStart() {
        super.onStart()
        // With no logged-in user, 0 is sent as the id; loading is hidden and failures only show a
        // toast.
        ApiManager.apiService.getTaskPatientNum(GlobalParam.userInfo?.id?:0).subscribeOnMain(this@VisitActivity,isShowLoading = false,onSuccess = {
            tv_visit_ing_sum.text=it.data.toString()
        },onError = {
            CustomToast(this@VisitActivity,it).show() })
    }
}
