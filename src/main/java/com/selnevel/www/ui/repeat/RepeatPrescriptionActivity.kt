/*
 * Shows a screen with three tabs, and each tab holds a RepeatPrescriptionFragment built from its
 * page position. initView sets a FragmentStatePagerAdapter on the ViewPager and then binds the
 * SlidingTabLayout to the same pager with titles. The page count and the tab labels therefore both
 * come from the titles array.
 */
package com.selnevel.www.ui.repeat

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class RepeatPrescriptionActivity : BaseUiActivity() {

    //标题
    private var titles = arrayOf("待处理", "已处理", "已失效")

    override fun getToolbarTitle(): String {
        return "复诊续方"
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_repeat_prescription
    }

    override fun initView() {
        findViewById<ViewPager>(R.id.view_pager).adapter = object :
            FragmentStatePagerAdapter(this@RepeatPrescriptionActivity.supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // The page position becomes the fragment's state code, so the order of titles must
                // match state 0, 1 and 2.
                return RepeatPrescriptionFragment.newInstance(position)
            }

            override fun getCount(): Int {
                return titles.size
            }
        }
        // setViewPager reads the pager's adapter, so this call has to come after the adapter is
        // set above.
        findViewById<SlidingTabLayout>(R.id.tab_layout)
            .setViewPager(findViewById<ViewPager>(R.id.view_pager), titles)
    }

    companion object {
        fun launch(context: Context) {
            // Starts the screen with an explicit intent that carries no extras.
            context.startActivity(Intent(context, RepeatPrescriptionActivity::class.java))
        }
    }
}
