/*
 * Lists consultations in four tabs. Each tab is a MyAskDiagnosisFragment given its own status
 * filter plus the lead doctor id, the mSelf flag and the prescription authority passed through
 * from the intent. launch writes the lead doctor's name into MyApplication before starting, so
 * code that runs later can read it globally. A SlidingTabLayout is bound to the ViewPager with the
 * same titles array, so the number of tabs and the number of pages come from one source.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.prescription.fragment.MyAskDiagnosisFragment

class MyAskDiagnosisActivity : BaseUiActivity() {
    private var selectTitleView: TextView? = null
    /**
     * The order must match the position cases in getItem, because tab i is labelled titles[i].
     */
    private val titles: Array<String> = arrayOf("全部", "待接诊", "接诊中", "已结束")
    companion object {
        fun launch(context: Context, leadId: String, leadName: String, mSelf: String, prescriptionAuth: String) {
            // This is a shared application field set before the activity starts, and each later
            // launch overwrites it.
            MyApplication.leadDoctorName = leadName
            context.startActivity(Intent(context, MyAskDiagnosisActivity::class.java).putExtra("leadId", leadId).putExtra("leadName", leadName).putExtra("mSelf", mSelf).putExtra("prescriptionAuth", prescriptionAuth))
        }
    }

    /**
     * Any mSelf other than "1", including a missing extra, gives a title built from the leadName
     * extra.
     */
    override fun getToolbarTitle(): String = if (intent.getStringExtra("mSelf") == "1") "我的问诊" else "${intent.getStringExtra("leadName")}医生的问诊"
    override fun getToolbarTitleColor(): Int = R.color.color_323232
    override fun getToolbarBgColor(): Int = R.color.white
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
    override fun attachChildLayoutRes(): Int = R.layout.activity_my_ask_diagnosis
    override fun initView() {
        setStatusBarIcon(this@MyAskDiagnosisActivity,true)
        // The state adapter may destroy off-screen pages and recreate them through getItem, so
        // each call builds a fresh fragment from the intent extras.
        findViewById<ViewPager>(R.id.view_pager).adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            // Tab position maps to the status filter passed to the list fragment
            override fun getItem(position: Int): Fragment = MyAskDiagnosisFragment.newInstance(
                when (position) {
                    // The first tab passes an empty status, the same value as the fallback for
                    // positions outside 0 to 3.
                    0 -> ""
                    1 -> "11"
                    2 -> "13"
                    3 -> "14"
                    else -> ""
                },intent.getStringExtra("leadId"),intent.getStringExtra("mSelf"),intent.getStringExtra("prescriptionAuth"))

            override fun getCount(): Int = titles.size
        }
        // This runs after the adapter is set, so the tab layout can read the page count, and the
        // tabs are labelled from titles.
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_pager), titles)
        titles.forEachIndexed { index, s ->
            val titleView = findViewById<SlidingTabLayout>(R.id.tab_layout).getTitleView(index)
            // Only the first tab starts in bold, because the pager opens on page 0.
            if (index == 0) {
                selectTitleView = findViewById<SlidingTabLayout>(R.id.tab_layout).getTitleView(0).apply {
                    paint.isFakeBoldText = true
                }
            }
        }
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val titleView = findViewById<SlidingTabLayout>(R.id.tab_layout).getTitleView(position)
                // Each page change records the selected tab's title view as the current one.
                selectTitleView = titleView
            }
        })
    }


}
