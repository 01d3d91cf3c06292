package com.selnevel.www

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.ui.prescription.activity.EditFastOpenPrescribeActivity
import com.selnevel.www.ui.prescription.activity.EditUserPrescribeActivity
import com.selnevel.www.ui.prescription.activity.WesternMedicineActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Prescribing: quick prescriptions for walk-in patients. */
@RunWith(RobolectricTestRunner::class)
class PrescribeTest {

    /** The newest showing dialog that has a view [id]. */
    private fun dialogWith(id: Int): Dialog = TestEnv.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null } }

    /** The walk-in patient screen, as quick prescribing opens it for brand [brandId]. */
    private fun patientScreen(brandId: String): EditUserPrescribeActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        EditUserPrescribeActivity.launch(from, brandId)
        val request = TestEnv.waitFor { shadowOf(from).nextStartedActivityForResult }
        shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(EditUserPrescribeActivity::class.java, request.intent).setup().get()
    }

    @Test
    fun quickPrescriptionChecksThePatientAndDiagnosisAndThePrescribingRight() {
        signIn("13800000002")
        val patient = patientScreen("2")
        for ((fill, message) in listOf(
            { } to "患者姓名不能为空",
            { patient.type(R.id.tv_patient_name, "马丽") } to "患者年龄不能为空",
            { patient.type(R.id.tv_patient_year, "36") } to "患者手机号不能为空",
            { patient.type(R.id.tv_patient_phone, "1390000") } to "请填写11位手机号")) {
            fill()
            patient.click(R.id.btn_submit)
            toastIs(message)
        }
        patient.type(R.id.tv_patient_phone, "13911112222")
        patient.click(R.id.btn_submit)
        val diagnosis = patient.next(EditFastOpenPrescribeActivity::class.java)
        diagnosis.click(R.id.btn_submit)
        toastIs("请填写诊断")
        val rows = diagnosis.findViewById<RecyclerView>(R.id.recycler_diagnosis)
        TestEnv.waitFor { rows.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        diagnosis.type(R.id.edt_medicine_search, "上呼吸道感染")
        diagnosis.click(R.id.btn_done)
        TestEnv.waitFor { if (rows.adapter?.itemCount == 2) true else null }
        diagnosis.click(R.id.btn_submit)

        val types = dialogWith(R.id.btn_tcm)
        types.findViewById<View>(R.id.btn_tcm).performClick()
        assertEquals("抱歉，您没有该处方权限\n如有问题，请联系客服。", dialogWith(R.id.tv_content).findViewById<TextView>(R.id.tv_content).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        types.findViewById<View>(R.id.btn_wm).performClick()
        diagnosis.opens(WesternMedicineActivity::class.java)
    }
}
