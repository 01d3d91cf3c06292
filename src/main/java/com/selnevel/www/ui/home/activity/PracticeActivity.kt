/*
 * Wraps PracticeFragment in the BaseUiActivity toolbar frame and places it into content_layout
 * when initView runs. launch starts it without extras.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.home.fragment.PracticeFragment

class PracticeActivity : BaseUiActivity() {

    override fun getToolbarTitle(): String = "多点执业"

    override fun attachChildLayoutRes(): Int = R.layout.activity_practice

    override fun initView() {
        // A new fragment is created here and replaces whatever content_layout held.
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_layout, PracticeFragment.newInstance())
                .commit()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, PracticeActivity::class.java))
        }
    }

}
