/*
 * Hosts the patient picker screen for a group. It hands the incoming "list" extra to
 * CreatePatientGroupSearchFragment, which fills the layout's fragment container.
 */
package com.selnevel.www.ui.patient

import android.app.Activity
import android.content.Intent

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.patient.bean.PatientListSearchBean

/**
 * 选择患者加入分组
 */
class CreatePatientGroupSearchActivity : BaseUiActivity() {
    companion object {
        fun launch(context: Activity, list: ArrayList<PatientListSearchBean>) {
            val intent = Intent(context, CreatePatientGroupSearchActivity::class.java)
                    .putExtra("list", list)
            // Request code 1 is the code CreatePatientGroupActivity.onActivityResult checks before
            // reading the returned "list".
            context.startActivityForResult(intent, 1)
        }
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_create_patient_group_search
    }

    override fun getToolbarTitle(): String {
        return "选择患者"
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

    override fun initView() {
        // The cast gives the fragment null when the extra is missing or of another type.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment, CreatePatientGroupSearchFragment.newInstance(intent.getSerializableExtra("list") as? ArrayList<PatientListSearchBean>))
                .commit()
    }

}
