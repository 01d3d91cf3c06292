/*
 * Shows the activity_course_online layout under the BaseUiActivity toolbar frame. initView is
 * empty, so all content comes from that layout. launch opens it without extras.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class CourseOnlineActivity : BaseUiActivity() {

    override fun getToolbarTitle(): String = "在线课程"

    override fun attachChildLayoutRes(): Int = R.layout.activity_course_online

    override fun initView() {
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, CourseOnlineActivity::class.java))
        }
    }

}
