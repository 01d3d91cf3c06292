/*
 * Shows a quick-patient list fragment and three entry points: a search bar that opens patient
 * search, a quick-prescription button and a button that opens the advice history. The
 * quick-prescription path first asks the doctor to confirm the patient's details in a dialog. Only
 * after confirmation does it fetch brands from the API and route either to the prescription editor
 * or to a brand chooser.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.PatientListFragment
import com.selnevel.www.ui.patient.PatientSearchActivity
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.http.rx.subscribeOnMain

class FastOpenPrescribeActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, FastOpenPrescribeActivity::class.java))
        }
    }

    override fun getToolbarLayout(): Int = R.layout.base_toolbar_search
    override fun attachChildLayoutRes(): Int = R.layout.activity_fast_open_prescribe
    override fun initView() {
        val fragment = PatientListFragment.newInstance(PatientListFragment.QUICK_PATIENT_LIST)
        // replace clears whatever fragment the container already holds before the quick patient
        // list is added.
        supportFragmentManager.beginTransaction().replace(R.id.container_patient, fragment).commit()
    }

    override fun initListener() {
        super.initListener()
        findViewById<FrameLayout>(R.id.fl_tt_search).let {
            it.setOnClickListener {
                PatientSearchActivity.launch(this)
            }
        }
        findViewById<RelativeLayout>(R.id.btn_quick_prescription).let {
            it.setOnClickListener {
                initClickDialog()
            }
        }
        findViewById<RelativeLayout>(R.id.btn_medical_order_record).let {
            it.setOnClickListener {
                DoctorAdviseHistoryActivity.launch(this)
            }
        }
    }

    private fun initClickDialog() {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("请先确认好患者姓名，性别，年龄，手机号码")
        // The dialog is dismissed before the request starts, so after a failed call only the toast
        // remains and the doctor must tap the button again to retry.
        builder.setCommit("确定") { builder ->
            builder!!.dismiss()
            ApiManager.apiService.getBrands().subscribeOnMain(this@FastOpenPrescribeActivity,false,{
                // A single brand opens the prescription editor directly, otherwise the user picks one
                if((it.data?.size ?: 0) == 1) {
                    // Null data counts as size 0 and goes to the chooser branch, so this branch
                    // runs only when exactly one entry exists.
                    EditUserPrescribeActivity.launch(this@FastOpenPrescribeActivity, it.data?.get(0)?.brandId.toString())
                }else {
                    // The list is copied into a new ArrayList for the launch argument, and null
                    // data becomes an empty list.
                    ChooseMechanismActivity.launch(this@FastOpenPrescribeActivity, ArrayList(it.data ?: arrayListOf()))
                }
            },onError = {
                CustomToast(this@FastOpenPrescribeActivity, it).show()
            })
        }
        builder.setCancel("取消") { builder ->
            builder!!.dismiss()
        }
        builder.show()
    }
}
