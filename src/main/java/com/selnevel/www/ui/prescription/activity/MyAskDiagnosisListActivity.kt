/*
 * Hosts a list screen: launch starts this activity, the layout comes from the base class hook, and
 * initView puts a new list fragment into the container.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.selnevel.www.R
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.ui.prescription.fragment.MyAskDiagnosisListFragment

class MyAskDiagnosisListActivity  :BaseActivity(){
    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, MyAskDiagnosisListActivity::class.java))
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_my_ask_diagnosis_list
    }

    override fun initView() {
        val fragment: Fragment = MyAskDiagnosisListFragment.newInstance()
        // replace rather than add, so any fragment already in the container is swapped out instead
        // of stacked.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_ask, fragment)
            .commit()
    }
}
