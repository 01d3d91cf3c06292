/*
 * Tests each prescribing item screen alone under Robolectric. Each screen is started for a result
 * from a bare host screen with the same advice. A search picks an item, the form is filled, and
 * the serialized data in the result intent is checked. The helpers share one pattern: opened
 * starts the screen, pick waits for the unfiltered search before narrowing it, row polls a list
 * until a laid-out row shows the given text, and result waits for finish and insists on RESULT_OK.
 * Invalid input is checked through the toast each screen shows before it accepts the form.
 */
package com.selnevel.www

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.service.ProdUnitService
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.ui.prescription.activity.CHHerbalMedicineActivity
import com.selnevel.www.ui.prescription.activity.CheckoutActivity
import com.selnevel.www.ui.prescription.activity.EditUserPrescribeActivity
import com.selnevel.www.ui.prescription.activity.InspectActivity
import com.selnevel.www.ui.prescription.activity.TreatmentActivity
import com.selnevel.www.ui.prescription.activity.WesternMedicineActivity
import com.selnevel.www.ui.prescription.activity.WesternMedicineEditActivity
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import com.selnevel.www.ui.prescription.activity.ChineseMedicineActivity
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Prescribing: the item screens the advice sheet opens (Western drugs, herbs, lab tests, examinations, treatments) and the patient edit. */
@RunWith(RobolectricTestRunner::class)
class PrescribeItemTest {
    /**
     * Hands teardown to TestEnv.finish after every test.
     */
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /** The advice of patient 张伟 (inquiry 30002) at source hospital 1101, as the sheet passes it to the item screens. */
    private fun info() = AdviseInfo(brandId = "1", userId = "20002", targetId = "group_20002", inquiryOrdId = "30002", prodSourceHosId = "1101",
        prodSourceType = "1", mDiagnosisSubmitBean = DiagnosisSubmitBean(brandId = "1", inquiryOrdId = "30002", userId = "20002", userName = "张伟",
            leadId = "10001", preDiagnosis2 = arrayListOf(DiagnosisBean(diseaseName = "原发性高血压"))))

    /** The screen of [type] that [launch] starts for a result from a caller screen. */
    private fun <T : Activity> opened(type: Class<T>, launch: (Activity) -> Unit): T {
        // A bare Activity acts as the caller, so no app screen's own logic runs before the item
        // screen.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(from)
        // The block gives null until the launch has started a screen for a result.
        val request = TestEnv.waitFor { shadowOf(from).nextStartedActivityForResult }
        // Reads the plain started-activity queue once as well, dropping any entry the same start
        // left there.
        shadowOf(from).nextStartedActivity
        assertEquals(type.name, request.intent.component!!.className)
        // The item screen is built from the caller's own intent, so it receives the extras the
        // launch method put on it.
        return Robolectric.buildActivity(type, request.intent).setup().get()
    }

    /** The row of [rows] whose view [id] reads [text], once it is laid out. */
    private fun row(rows: RecyclerView, id: Int, text: String): View = TestEnv.waitFor {
        (0 until (rows.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
            rows.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { it.findViewById<TextView>(id)?.text?.toString() == text }
        }
    }

    /** Searches [name] in the screen's search box once its first (unfiltered) search has answered, and picks the one result, whose [titleId] reads [title]. */
    private fun pick(screen: Activity, name: String, titleId: Int, title: String = name) {
        val results = screen.findViewById<RecyclerView>(R.id.recycler_search)
        // The screen first lists every item unfiltered. Waiting for more than one result proves
        // that first answer has arrived, so it cannot overwrite the filtered list that follows.
        TestEnv.waitFor { results.adapter?.takeIf { it.itemCount > 1 } }
        screen.type(R.id.edit_search, name)
        // The typed name must narrow the results to exactly one row before it is tapped.
        TestEnv.waitFor { if (results.adapter!!.itemCount == 1) true else null }
        row(results, titleId, title).performClick()
    }

    /** The result the screen finished with, which must be RESULT_OK. */
    private fun Activity.result(): Intent {
        // The result code and intent are only set once the screen has finished.
        TestEnv.waitFor { if (isFinishing) true else null }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent
    }

    @Test
    fun westernDrugIsSearchedFilledInAndReturnedToTheAdvice() {
        signIn()
        // The units, usages and frequencies the home screen's service keeps.
        Robolectric.buildService(ProdUnitService::class.java).create().startCommand(0, 0)
        // The edit screen is only opened once the frequency list is no longer empty.
        TestEnv.waitFor { GlobalParam.getProd("PROD_FREQUENCY").takeIf { it.isNotEmpty() } }
        val list = opened(WesternMedicineActivity::class.java) { WesternMedicineActivity.launch(it, WesternMedicineActivity.EDIT, info(), OrdMobileWmDto()) }
        // A result row is titled with brand and pack size, while the list row later shows only
        // name and brand.
        pick(list, "阿莫西林", R.id.tv_west_medicine_title, "阿莫西林胶囊 (阿莫仙) 0.25g*24粒")
        // Picking a drug starts the edit screen for a result from the list screen.
        val request = TestEnv.waitFor { shadowOf(list).nextStartedActivityForResult }
        val edit = Robolectric.buildActivity(WesternMedicineEditActivity::class.java, request.intent).setup().get()
        // Usage and frequency come prefilled from the drug's defaults.
        assertEquals(listOf("口服", "每日三次"), listOf(edit.findViewById<TextView>(R.id.tv_usage).text.toString(), edit.findViewById<TextView>(R.id.tv_frequency).text.toString()))
        edit.click(R.id.btn_toolbar_right)
        // Days are checked before the form is accepted, so the first save is refused.
        toastIs("天数不能为空！")
        edit.type(R.id.edt_days, "7")
        edit.type(R.id.edt_amount, "2")
        edit.click(R.id.btn_toolbar_right)
        // The edit screen's result is passed back to the list screen, which then adds the drug
        // row.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, edit.result())

        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        val drugRow = row(rows, R.id.tv_medicine_name, "阿莫西林胶囊 (阿莫仙)")
        // The row shows the typed amount together with the drug's unit.
        assertEquals("2粒", drugRow.findViewById<TextView>(R.id.tv_medicine_amount).text.toString())
        list.click(R.id.btn_submit)
        val drug = (list.result().getSerializableExtra("wmInfo") as OrdMobileWmDto).wmList!!.single()
        // The returned drug carries its id, its generic name, and the days and amount typed on the
        // edit screen, all as strings.
        assertEquals(listOf("W002", "阿莫西林胶囊", "7", "2"), listOf(drug.prodId, drug.genericName, drug.dayNum, drug.amount))
    }

    @Test
    fun herbalPrescriptionNeedsADoseForEveryHerb() {
        signIn()
        val screen = opened(CHHerbalMedicineActivity::class.java) { CHHerbalMedicineActivity.launch(it, CHHerbalMedicineActivity.ADD, info(), OrdMobileTcmDto()) }
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val results = screen.findViewById<RecyclerView>(R.id.recycler_search)
        // The hospital name shows once the screen's data has loaded, and only then is the search
        // row used.
        TestEnv.waitFor { screen.findViewById<TextView>(R.id.tv_hospital_name).text.takeIf { it.isNotEmpty() } }
        // Tapping the search box (the last row) lists every herb of the hospital.
        val search = { n: Int -> TestEnv.waitFor { rows.findViewHolderForAdapterPosition(n) }.itemView.findViewById<EditText>(R.id.edit_search_medicine) }
        search(0).requestFocus()
        TestEnv.waitFor { results.adapter?.takeIf { it.itemCount > 1 } }
        for ((n, herb) in listOf("黄芪", "党参").withIndex()) {
            search(n).setText(herb)
            TestEnv.waitFor { if (results.adapter!!.itemCount == 1) true else null }
            row(results, R.id.tv_mechanism_title, herb).performClick()
            // After the n-th pick the list holds n herbs plus the search row, which is n + 2 rows
            // for a zero-based n.
            TestEnv.waitFor { if (rows.adapter?.itemCount == n + 2) true else null }
        }
        // A split herb's unit is chosen on its row: 党参 is weighed in kg instead of g.
        row(rows, R.id.tv_title, "党参").findViewById<View>(R.id.btn_select_unit).performClick()
        // The unit dialog's second row is the larger unit.
        dialogWith(R.id.recycler_unit).findViewById<RecyclerView>(R.id.recycler_unit).row(1).performClick()
        // Clearing the first herb's dose makes the first submit fail.
        row(rows, R.id.tv_title, "黄芪").findViewById<EditText>(R.id.edt_weight).setText("")
        screen.click(R.id.btn_submit)
        toastIs("请完善中草药剂量")
        row(rows, R.id.tv_title, "黄芪").findViewById<EditText>(R.id.edt_weight).setText("20")
        screen.click(R.id.btn_submit)
        val herbs = (screen.result().getSerializableExtra("tcmDto") as OrdMobileTcmDto).tcmList!!
        // The second herb's dose was never typed, so its 10 comes from the screen. The first herb
        // carries the 20 typed in.
        assertEquals(listOf("H001" to "20", "H002" to "10"), herbs.map { it.prodId to it.singleDose })
        assertEquals(listOf("g", "kg"), herbs.map { it.doseUnit })
    }

    @Test
    fun herbalPreviewAddsEachPrescriptionWithItsOwnPriceLine() {
        signIn()
        // Builds one prescription of a single split herb. The two uses differ only in id and name.
        val herbal = { id: String, name: String ->
            OrdMobileTcmDto(tcmList = arrayListOf(OrdMobileTcmFeeDetailDto().apply {
                prodId = id; genericName = name; singleDose = "10"; doseUnit = "g"; unit = "g"; prodUnit = "kg"; splitUnit = "g"; isSplit = "1"
                retailPrice = "1000000"; splitPrice = "1000"
            }))
        }
        // Each launch copies this template with Intent(start), so the extras of one launch never
        // end up on the other.
        val start = Intent(RuntimeEnvironment.getApplication(), ChineseMedicineActivity::class.java)
        // Also without a diagnosis, as after the consultation has ended.
        for (adviseInfo in listOf(info(), info().apply { mDiagnosisSubmitBean = null })) {
            // The first prescription arrives through the launch intent.
            val preview = Robolectric.buildActivity(ChineseMedicineActivity::class.java, Intent(start).putExtra("info", adviseInfo).putExtra("tcmDto", herbal("H001", "黄芪"))).setup()
            // The second prescription reaches the same running screen through newIntent, and is
            // added beside the first rather than replacing it.
            preview.newIntent(Intent(start).putExtra("info", adviseInfo).putExtra("tcmDto", herbal("H002", "党参")))
            val rows = preview.get().findViewById<RecyclerView>(R.id.recyclerView_drug)
            val shown = (0 until rows.adapter!!.itemCount).flatMap { TestEnv.texts(rows.row(it)) }
            // The shown texts serve as the failure message. Each prescription needs its own
            // numbered fee line, besides one delivery fee.
            assertTrue(shown.toString(), shown.containsAll(listOf("黄芪", "党参", "药费(处方一)", "药费(处方二)", "快递费")))
        }
    }

    @Test
    fun labTestIsSearchedAndReturned() {
        signIn()
        val screen = opened(CheckoutActivity::class.java) { CheckoutActivity.launch(it, CheckoutActivity.ADD, info(), OrdCheckResDto()) }
        pick(screen, "血常规", R.id.tv_checkout_search)
        // The picked test must appear in the screen's chosen list before submitting.
        row(screen.findViewById(R.id.recyclerView), R.id.tv_checkout_name, "血常规")
        screen.click(R.id.btn_submit)
        val test = (screen.result().getSerializableExtra("checkDto") as OrdCheckResDto).checkList!!.single()
        // A lab test is returned with an amount of 1, which is never typed.
        assertEquals(listOf("C001", "1"), listOf(test.itemId, test.amount))
    }

    @Test
    fun examinationNeedsABodyPart() {
        signIn()
        val screen = opened(InspectActivity::class.java) { InspectActivity.launch(it, InspectActivity.ADD, info(), OrdInspectResDto()) }
        pick(screen, "彩色多普勒超声", R.id.tv_inspect_search)
        // Picking an examination raises a body-part dialog.
        val parts = dialogWith(R.id.btn_confirm)
        parts.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming with no part selected is refused.
        toastIs("请点击选择！")
        row(parts.findViewById(R.id.recyclerView), R.id.tv_inspect_bottom, "心脏").findViewById<View>(R.id.tv_inspect_bottom).performClick()
        parts.findViewById<View>(R.id.btn_confirm).performClick()
        row(screen.findViewById(R.id.recyclerView), R.id.tv_inspect_name, "彩色多普勒超声")
        screen.click(R.id.btn_submit)
        val exam = (screen.result().getSerializableExtra("insInfo") as OrdInspectResDto).inspectList!!.single()
        // The chosen body part goes back inside the examination's parts list.
        assertEquals(listOf("I002", "P04"), listOf(exam.itemId, exam.ordInspectAdviceParts!!.single().id))
    }

    @Test
    fun treatmentNeedsAnAmount() {
        signIn()
        val screen = opened(TreatmentActivity::class.java) { TreatmentActivity.launch(it, TreatmentActivity.ADD, info(), OrdProjectResDto()) }
        pick(screen, "针刺治疗", R.id.tv_treat_search)
        val item = row(screen.findViewById(R.id.recyclerView), R.id.tv_treatment_name, "针刺治疗")
        screen.click(R.id.btn_submit)
        // A treatment row starts without an amount, so the first submit is refused.
        toastIs("请输入数量！")
        item.findViewById<EditText>(R.id.edt_treatment_number).setText("3")
        screen.click(R.id.btn_submit)
        val treatment = (screen.result().getSerializableExtra("treatDto") as OrdProjectResDto).projectList!!.single()
        // The amount typed on the row comes back as the string 3.
        assertEquals(listOf("T001", "3"), listOf(treatment.itemId, treatment.amount))
    }

    @Test
    fun patientOnTheAdviceGetsANewAgeAndSex() {
        signIn()
        val patient = PatientData().apply {
            brandId = "1"; userId = "20007"; userName = "陈磊"; userSex = "1"; age = "29"; year = "29"; month = "0"; day = "0"; billId = "13900000007"
        }
        val screen = opened(EditUserPrescribeActivity::class.java) { EditUserPrescribeActivity.launch(it, "1", patient) }
        // The patient's name is prefilled from the PatientData passed in.
        assertEquals("陈磊", screen.findViewById<TextView>(R.id.tv_patient_name).text.toString())
        screen.type(R.id.tv_patient_year, "30")
        screen.click(R.id.tv_patient_woman)
        screen.click(R.id.btn_submit)
        val saved = screen.result().getSerializableExtra("patientData") as PatientData
        // The age becomes the typed 30, and the sex changes from 1 to 2 after tapping the woman
        // option.
        assertEquals(listOf("20007", "30", "2"), listOf(saved.userId, saved.age, saved.userSex))
    }
}
