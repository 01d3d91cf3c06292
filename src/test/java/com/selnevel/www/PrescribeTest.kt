/*
 * Drives the prescribing screens end to end under Robolectric, against the test server that
 * TestEnv holds. The walk-in flow runs from the patient form through diagnosis, choice of
 * prescription type, the Western drug search and the advice sheet, to the success screen and its
 * preview. The advice-sheet tests build one default sheet in adviceSheet and let each test reshape
 * it through a configure callback, which is how the herbal, checkout and empty variants arise. The
 * template tests save and delete templates on fresh doctors and read the server store back. Every
 * test leaves its work to TestEnv.finish after it runs.
 */
package com.selnevel.www

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.prescription.activity.DoctorAdviseActivity
import com.selnevel.www.ui.prescription.activity.EditFastOpenPrescribeActivity
import com.selnevel.www.ui.prescription.activity.EditUserPrescribeActivity
import com.selnevel.www.ui.prescription.activity.TemplateActivity
import com.selnevel.www.ui.prescription.activity.TemplateDetailActivity
import com.selnevel.www.ui.prescription.fragment.TemplateFragment
import com.selnevel.www.ui.prescription.activity.WesternMedicineEditActivity
import android.content.Intent
import com.selnevel.www.ui.prescription.activity.WesternMedicineActivity
import com.selnevel.www.ui.prescription.activity.FastOpenPrescribeSuccessActivity
import com.selnevel.www.ui.chat.cases.MedicalAdviceDetailActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdWmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdTcmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.OrdCheckAdviceResDto
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.activity.CheckoutActivity
import com.selnevel.www.ui.prescription.activity.InspectActivity
import com.selnevel.www.ui.prescription.activity.CHHerbalMedicineActivity
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.widget.rong.CustomizeAdviseMessage
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.LocalMessageStore
import org.junit.Assert.assertTrue

/** Prescribing: quick prescriptions for walk-in patients. */
@RunWith(RobolectricTestRunner::class)
class PrescribeTest {
    /**
     * Runs after every test so that work the app leaves behind does not reach the next test.
     */
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /**
     * A getter, not a stored value, so the store is fetched from the server TestEnv holds at the
     * moment of each use.
     */
    private val store get() = TestEnv.server.store()

    /** The walk-in patient screen, as quick prescribing opens it for brand [brandId]. */
    private fun patientScreen(brandId: String): EditUserPrescribeActivity {
        // A bare, fully set-up Activity serves only as the caller that the screen is launched
        // from.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        EditUserPrescribeActivity.launch(from, brandId)
        // The launch is asynchronous, so this polls until a for-result start has been recorded on
        // the caller.
        val request = TestEnv.waitFor { shadowOf(from).nextStartedActivityForResult }
        // The same launch is also taken off the caller's plain started-activity queue, so later
        // lookups on that queue see only the launches that follow.
        shadowOf(from).nextStartedActivity
        // The screen is built from the recorded intent, so it receives the brand extra that launch
        // put in.
        return Robolectric.buildActivity(EditUserPrescribeActivity::class.java, request.intent).setup().get()
    }

    /**
     * Runs as the doctor with the given phone, who holds the Western prescribing right but not the
     * herbal one, as the refusal dialog later shows.
     */
    @Test
    fun quickPrescriptionChecksThePatientAndDiagnosisAndThePrescribingRight() {
        signIn("13800000002")
        val patient = patientScreen("2")
        // The fills add up: each step fills one more field and then submits, so the toast names
        // the next field still missing. The last fill gives a 7-digit phone, which fails the
        // length check rather than the empty check.
        for ((fill, message) in listOf(
            { } to "患者姓名不能为空",
            { patient.type(R.id.tv_patient_name, "马丽") } to "患者年龄不能为空",
            { patient.type(R.id.tv_patient_year, "36") } to "患者手机号不能为空",
            { patient.type(R.id.tv_patient_phone, "1390000") } to "请填写11位手机号")) {
            fill()
            patient.click(R.id.btn_submit)
            toastIs(message)
        }
        // Replaces the short number with 11 digits, which clears the last check and moves on to
        // the diagnosis screen.
        patient.type(R.id.tv_patient_phone, "13911112222")
        patient.click(R.id.btn_submit)
        val diagnosis = patient.next(EditFastOpenPrescribeActivity::class.java)
        // Submitting before any diagnosis has been entered must be refused.
        diagnosis.click(R.id.btn_submit)
        toastIs("请填写诊断")
        val rows = diagnosis.findViewById<RecyclerView>(R.id.recycler_diagnosis)
        // The list may not be laid out yet, so this waits for the first row's holder before
        // tapping it to start entering a diagnosis.
        TestEnv.waitFor { rows.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        diagnosis.type(R.id.edt_medicine_search, "上呼吸道感染")
        diagnosis.click(R.id.btn_done)
        // Two items in the diagnosis list mark the typed diagnosis as added, and that is the
        // signal to go on.
        TestEnv.waitFor { if (rows.adapter?.itemCount == 2) true else null }
        diagnosis.click(R.id.btn_submit)

        // Submitting the diagnosis shows the prescription-type chooser. The test keeps it open so
        // it can pick a second type after the first is refused.
        val types = dialogWith(R.id.btn_tcm)
        // Choosing herbal opens a permission dialog on top of the chooser. Its exact text is
        // asserted and the dialog is then dismissed by hand.
        types.findViewById<View>(R.id.btn_tcm).performClick()
        dialogWith(R.id.tv_content).let {
            assertEquals("抱歉，您没有该处方权限\n如有问题，请联系客服。", it.findViewById<TextView>(R.id.tv_content).text.toString())
            it.dismiss()
        }
        types.findViewById<View>(R.id.btn_wm).performClick()
        val western = diagnosis.next(WesternMedicineActivity::class.java)
        // The search field is focused first, and only then is the query typed into it.
        western.findViewById<View>(R.id.edit_search).requestFocus()
        western.type(R.id.edit_search, "二甲双胍")
        val results = western.findViewById<RecyclerView>(R.id.recycler_search)
        // Earlier rows can be on screen before the search result arrives, so the wait holds out
        // for a first row whose texts contain the searched drug.
        TestEnv.waitFor { results.findViewHolderForAdapterPosition(0)?.takeIf { row -> TestEnv.texts(row.itemView).any { it.contains("二甲双胍") } } }.itemView.performClick()
        // Tapping the result starts the drug edit screen for a result. That screen is never run:
        // its intent is read and its result is delivered by hand.
        val edit = TestEnv.waitFor { shadowOf(western).nextStartedActivityForResult }
        shadowOf(western).nextStartedActivity
        // The dosage fields are set on the drug object the edit intent carries. It is then
        // returned as that screen's result with position -1.
        val drug = (edit.intent.getSerializableExtra("info") as OrdMobileWmFeeDetailDto).apply {
            usageType = "1"; frequency = "12"; singleDose = "1"; doseUnit = "1"; dayNum = "7"; amount = "14"; unit = "1"
        }
        shadowOf(western).receiveResult(edit.intent, Activity.RESULT_OK, Intent().putExtra("info", drug).putExtra("pos", -1))
        // Submitting the Western screen leads to the advice sheet, and submitting the sheet leads
        // to the success screen.
        western.click(R.id.btn_submit)
        val sheet = western.next(DoctorAdviseActivity::class.java)
        sheet.click(R.id.btn_submit)
        val success = sheet.next(FastOpenPrescribeSuccessActivity::class.java)
        success.click(R.id.btn_detail)
        val preview = success.next(MedicalAdviceDetailActivity::class.java)
        // The preview is built from fragments, so this waits for a fragment whose list has at
        // least two items before reading it.
        val sections = TestEnv.waitFor {
            preview.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recycler_view) }.firstOrNull { (it.adapter?.itemCount ?: 0) >= 2 }
        }
        // Only rows that have been laid out have holders, so each position is scrolled into view
        // and waited for before its texts are collected.
        val shown = (0 until sections.adapter!!.itemCount).flatMap { TestEnv.texts(TestEnv.waitFor { sections.scrollToPosition(it); sections.findViewHolderForAdapterPosition(it) }.itemView) }
        // The collected texts are the failure message. Both the diagnosis and the drug's full name
        // must appear somewhere in the preview.
        assertTrue(shown.toString(), shown.any { it.contains("上呼吸道感染") } && shown.any { it.contains("盐酸二甲双胍片") })
        // Prescribing again from the success screen returns to the diagnosis screen.
        success.click(R.id.btn_prescribe)
        success.opens(EditFastOpenPrescribeActivity::class.java)
    }

    /** The advice sheet as the chat's Western-medicine button opens it for patient 20002 (inquiry 30002), holding one drug. */
    private fun adviceSheet(configure: (DoctorAdviseDetail) -> Unit = {}): DoctorAdviseActivity {
        // The default sheet has one diagnosis for the patient and inquiry ids that the chat tests
        // also use.
        val diagnosis = DiagnosisSubmitBean(brandId = "1", inquiryOrdId = "30002", userId = "20002", userName = "张伟", leadId = "10001",
            preDiagnosis2 = arrayListOf(DiagnosisBean(diseaseName = "原发性高血压")))
        // A single Western drug: amount 2 at retailPrice 33000 gives totalPrice 66000 (2 × 33000).
        val drug = OrdMobileWmFeeDetailDto().apply {
            prodId = "W001"; itemId = "W001"; genericName = "苯磺酸氨氯地平片"; prodName = "络活喜"; prodSpec = "5mg*7片"
            amount = "2"; unit = "1"; prodUnit = "1"; usageType = "1"; singleDose = "5"; doseUnit = "5"; frequency = "11"; dayNum = "14"
            retailPrice = "33000"; splitPrice = "33000"; isSplit = "0"; formNum = "7"; totalPrice = 66000
        }
        // The targetId names the group conversation that the send test reads the advice card back
        // from.
        val info = AdviseInfo(brandId = "1", userId = "20002", targetId = "group_20002", inquiryOrdId = "30002", prodSourceHosId = "1101",
            prodSourceType = "1", mDiagnosisSubmitBean = diagnosis)
        // The Western advice type and the Western result object make the sheet show one Western
        // section holding the drug.
        val detail = DoctorAdviseDetail().apply {
            adviseType = Constant.SubjectType.WM
            ordMobileDiagnosisDto = diagnosis
            ordWmResDto = OrdWmPrescriptionResDto(arrayListOf(OrdMobileWmDto(prodSourceHosId = "1101", wmList = arrayListOf(drug))))
        }
        // The callback runs after all the defaults are set, so a test can replace, empty or null
        // any part of the detail before launch.
        configure(detail)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        DoctorAdviseActivity.launch(from, info, detail)
        // The sheet is launched from a bare host activity and taken as the next activity that host
        // started.
        return from.next(DoctorAdviseActivity::class.java)
    }

    /**
     * Signs in as the default doctor, whose first send must go through the signature flow.
     */
    @Test
    fun adviceSheetNeedsTheAgreementThenIsSignedAndSentToTheGroupChat() {
        signIn()
        val sheet = adviceSheet()
        val rows = sheet.findViewById<RecyclerView>(R.id.recyclerView_drug)
        // The agreement control sits in the sheet's last row. The last index is scrolled to and
        // waited for before the control is found.
        val agree = TestEnv.waitFor { rows.adapter?.itemCount?.let { rows.scrollToPosition(it - 1); rows.findViewHolderForAdapterPosition(it - 1) } }.itemView.findViewById<View>(R.id.btn_sure_submit)
        // The agreement starts ticked: one tap clears it, so the next submit is refused, and a
        // second tap ticks it again.
        agree.performClick()
        sheet.click(R.id.btn_submit)
        toastIs("请先勾选协议信息！")
        agree.performClick()
        sheet.click(R.id.btn_submit)

        // The first confirmed send shows a dialog explaining that a prescription signature is
        // required. Its submit leads on to the password prompt.
        dialogWith(R.id.tv_content).let {
            assertTrue(it.findViewById<TextView>(R.id.tv_content).text.startsWith("根据互联网诊疗相关规定，医师确认开方前需进行处方签字，以便"))
            it.findViewById<View>(R.id.btn_submit).performClick()
        }
        dialogSaying("请输入签名密码").findViewById<View>(R.id.btn_submit).performClick()
        toastIs("发送成功")
        // The newest message in the patient's group conversation must be the advice card that was
        // just sent.
        val card = LocalMessageStore.history(Conversation.ConversationType.GROUP, "group_20002", -1, 1)[0].content
        assertTrue(card is CustomizeAdviseMessage)

        // The certificate is on the device now: the next advice is signed at once, and 不再提醒 ends the prompt.
        adviceSheet().click(R.id.btn_submit)
        dialogSaying("请输入签名密码").findViewById<View>(R.id.btn_cancel).performClick()
        toastIs("发送成功")
        // Counts every dialog shown so far that asks for the signing password. An unchanged count
        // after the third send proves that no new prompt appeared.
        val signPrompts = { ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(R.id.tv_content)?.text?.contains("请输入签名密码") == true } }
        val before = signPrompts()
        adviceSheet().click(R.id.btn_submit)
        toastIs("发送成功")
        assertEquals(before, signPrompts())
    }

    /**
     * A new doctor is used so the template list starts empty; this is what lets the test read
     * index 0 and later expect exactly one row.
     */
    @Test
    fun westernTemplateNeedsANameAndADrugIsSavedAndDeleted() {
        val doctor = newDoctor()
        signIn(doctor.phone())
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Type 2 is the Western template in ADD mode. The screen is launched from a bare host and
        // taken as that host's next activity.
        TemplateDetailActivity.launch(from, 2, TemplateDetailActivity.ADD, "1101", "示范市第一人民医院", "1", "1")
        val detail = from.next(TemplateDetailActivity::class.java)
        // Saving is checked in order: first the template name, then the presence of at least one
        // drug.
        detail.click(R.id.btn_toolbar_right)
        toastIs("模板名称不能为空")
        detail.type(R.id.edt_template_name, "降压常用方")
        detail.click(R.id.btn_toolbar_right)
        toastIs("请添加药品！")
        // As on the prescribing screen, the search field is focused before the query is typed.
        detail.findViewById<View>(R.id.edit_search).requestFocus()
        detail.type(R.id.edit_search, "氨氯地平")
        val results = detail.findViewById<RecyclerView>(R.id.recycler_search)
        TestEnv.waitFor { results.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val edit = TestEnv.waitFor { shadowOf(detail).nextStartedActivityForResult }
        // Tapping a search result must open the Western drug edit screen. The test then answers
        // for that screen instead of running it.
        assertEquals(WesternMedicineEditActivity::class.java.name, edit.intent.component!!.className)
        val drug = (edit.intent.getSerializableExtra("info") as OrdMobileWmFeeDetailDto).apply {
            singleDose = "5"; doseUnit = "5"; usageType = "1"; frequency = "11"; dayNum = "14"; amount = "2"; unit = "1"
        }
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, Intent().putExtra("info", drug).putExtra("pos", -1))
        detail.click(R.id.btn_toolbar_right)
        toastIs("保存成功")
        // Reads the doctor's type-2 templates straight from the server store to confirm the saved
        // name.
        val saved = store.rxTemplates(doctor, "2", "", "")
        assertEquals("降压常用方", saved[0].asJsonObject.get("templateName").asString)

        TemplateActivity.launch(from, 2, true)
        val manage = from.next(TemplateActivity::class.java)
        // Waits for a fragment list with exactly one row, which is this doctor's only template.
        val rows = TestEnv.waitFor {
            manage.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recycler_view) }.firstOrNull { it.adapter?.itemCount == 1 }
        }
        TestEnv.waitFor { rows.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.btn_delete).performClick()
        dialogWith(R.id.tv_content).findViewById<View>(R.id.btn_submit).performClick()
        // The delete is confirmed in a dialog and reaches the store asynchronously, so the test
        // polls until the store holds no type-2 templates.
        TestEnv.waitFor { if (store.rxTemplates(doctor, "2", "", "").size() == 0) true else null }
    }

    /**
     * Uses the default doctor, who may already own other templates, so the saved one is found by
     * its name.
     */
    @Test
    fun adviceGroupIsSavedAsATemplateAndATemplateIsUsedInAnAdvice() {
        signIn()
        val doctor = store.findByPhone("13800000001")
        val sheet = adviceSheet()
        val rows = sheet.findViewById<RecyclerView>(R.id.recyclerView_drug)
        // Position 1 of the sheet is the Western section. Its save and use buttons act on that
        // section's drugs.
        val west = TestEnv.waitFor { rows.scrollToPosition(1); rows.findViewHolderForAdapterPosition(1) }.itemView
        west.findViewById<View>(R.id.btn_advise_save).performClick()
        val name = dialogWith(R.id.edit_template_name)
        // The name is set directly on the dialog's text field, not typed, before it is submitted.
        name.findViewById<TextView>(R.id.edit_template_name).text = "高血压一号方"
        name.findViewById<View>(R.id.btn_submit).performClick()
        toastIs("保存成功")
        // Queries the store by the new name and checks that the first product is the sheet's drug.
        val template = store.rxTemplates(doctor, "2", "高血压一号方", "")[0].asJsonObject
        assertEquals("W001", template.getAsJsonArray("ordMobileTemplateProdDetailDtoList")[0].asJsonObject.get("prodId").asString)

        west.findViewById<View>(R.id.btn_advise_use).performClick()
        // Using a template starts the template picker for a result. The picker is built from that
        // request's intent so it runs in picking mode.
        val request = TestEnv.waitFor { shadowOf(sheet).nextStartedActivityForResult }
        val pick = Robolectric.buildActivity(TemplateActivity::class.java, request.intent).setup().get()
        val list = TestEnv.waitFor {
            pick.supportFragmentManager.fragments.filterIsInstance<TemplateFragment>().mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recycler_view) }.firstOrNull { (it.adapter?.itemCount ?: 0) > 0 }
        }
        // Scrolls row by row, waiting for each one, until it reaches the row that shows the saved
        // template's name.
        val row = (0 until list.adapter!!.itemCount).first { TestEnv.texts(TestEnv.waitFor { list.scrollToPosition(it); list.findViewHolderForAdapterPosition(it) }.itemView).contains("高血压一号方") }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        pick.supportFragmentManager.fragments.filterIsInstance<TemplateFragment>().first().requireView().findViewById<View>(R.id.btn_submit).performClick()
        // The picker's result is read only after it finishes, so the test waits for finishing
        // before passing its code and intent back to the sheet.
        TestEnv.waitFor { if (pick.isFinishing) true else null }
        shadowOf(sheet).receiveResult(request.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        // The sheet's first Western group must end with a single drug, not two, and that drug must
        // carry the template's brandId.
        TestEnv.waitFor { if (sheet.adviseData!!.ordWmResDto.ordWmFeeResDtoList[0].wmList!!.size == 1 && sheet.adviseData!!.ordWmResDto.ordWmFeeResDtoList[0].wmList!![0].brandId == "1") true else null }
    }

    /** Makes the sheet's advice one herbal prescription of [amount] doses over [days] days, with one herb when [herbs]. */
    private fun herbal(amount: String, days: String, herbs: Boolean): (DoctorAdviseDetail) -> Unit = { detail ->
        detail.adviseType = Constant.SubjectType.TCM
        detail.ordWmResDto = null
        val herb = OrdMobileTcmFeeDetailDto().apply { prodId = "H001"; genericName = "黄芪"; singleDose = "10"; doseUnit = "g" }
        detail.ordTcmResDto = OrdTcmPrescriptionResDto(arrayListOf(OrdMobileTcmDto(
            ordMobilePrescription = OrdMobilePrescription(amount = amount, dayNum = days), tcmList = if (herbs) arrayListOf(herb) else arrayListOf())))
    }

    /**
     * Builds the sheet with 7 doses over 7 days and one herb.
     */
    @Test
    fun herbalCardOnTheSheetTakesTheDoseCountAndOffersEditingAndItsFeeIsInTheTotal() {
        signIn()
        val rows = adviceSheet(herbal("7", "7", true)).findViewById<RecyclerView>(R.id.recyclerView_drug)
        // The herbal section at position 1 holds its own nested list. The card is the first row of
        // that inner list.
        val card = TestEnv.waitFor {
            rows.scrollToPosition(1)
            rows.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<RecyclerView>(R.id.recycler_doctor_advise_china)?.findViewHolderForAdapterPosition(0)
        }.itemView
        // The dose and day fields stay editable on the sheet, and the button for editing the herbs
        // is shown.
        assertTrue(card.findViewById<View>(R.id.edt_post_number).isEnabled && card.findViewById<View>(R.id.edt_days).isEnabled)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.btn_edit_medical).visibility)

        // 7 doses of 10 g 黄芪 at ¥0.12/g are ¥8.40; the 诊金 ¥8.50 comes on top.
        card.findViewById<View>(R.id.btn_open_manage_price).performClick()
        card.findViewById<TextView>(R.id.edt_manage_price).text = "8.5"
        // The footer is the last row and is re-bound when the total changes, so each poll looks up
        // the holder again.
        TestEnv.waitFor {
            val foot = rows.adapter!!.itemCount - 1
            rows.scrollToPosition(foot)
            rows.findViewHolderForAdapterPosition(foot)?.itemView?.findViewById<TextView>(R.id.tv_total_price)?.takeIf { it.text.toString() == "¥16.90" }
        }
    }

    @Test
    fun adviceSheetRefusesAMissingDiagnosisDrugHerbDoseOrTreatment() {
        signIn()
        // Each case builds a fresh sheet with exactly one part emptied, and the submit toast must
        // name that part. The herbal cases empty the herbs, the dose count and the day count in
        // turn.
        for ((configure, message) in listOf<Pair<(DoctorAdviseDetail) -> Unit, String>>(
            { d: DoctorAdviseDetail -> d.ordMobileDiagnosisDto.preDiagnosis2 = arrayListOf() } to "诊断不能为空！",
            { d: DoctorAdviseDetail -> d.ordWmResDto.ordWmFeeResDtoList[0].wmList = arrayListOf() } to "西/成药不能为空！",
            herbal("7", "7", false) to "中草药不能为空！",
            herbal("", "7", true) to "帖数不能为空！",
            herbal("7", "", true) to "天数不能为空！",
            { d: DoctorAdviseDetail -> d.adviseType = Constant.SubjectType.CHECKOUT; d.ordWmResDto = null } to "诊疗不能为空！")) {
            adviceSheet(configure).click(R.id.btn_submit)
            toastIs(message)
        }
    }

    @Test
    fun sheetRowIsEditedDeletedAndAnotherKindAdded() {
        signIn()
        // A single test item, placed in a checkout section, stands in for the Western drug.
        val test = OrdMobileWmFeeDetailDto().apply { itemId = "C001"; feeName = "血常规"; amount = "1" }
        val sheet = adviceSheet { d ->
            d.adviseType = Constant.SubjectType.CHECKOUT
            d.ordWmResDto = null
            d.ordCheckResDto = OrdCheckAdviceResDto(arrayListOf(OrdCheckResDto(checkList = arrayListOf(test))))
        }
        val rows = sheet.findViewById<RecyclerView>(R.id.recyclerView_drug)
        val section = TestEnv.waitFor { rows.scrollToPosition(1); rows.findViewHolderForAdapterPosition(1) }.itemView
        // Editing a checkout row must open the checkout screen. The start is drained from both
        // queues so later launches are seen on their own.
        section.findViewById<View>(R.id.btn_advise_edit_dt).performClick()
        val edit = TestEnv.waitFor { shadowOf(sheet).nextStartedActivityForResult }
        shadowOf(sheet).nextStartedActivity
        assertEquals(CheckoutActivity::class.java.name, edit.intent.component!!.className)
        section.findViewById<View>(R.id.btn_advise_delete_dt).performClick()
        dialogWith(R.id.tv_content).findViewById<View>(R.id.btn_submit).performClick()
        // Deleting needs a confirmation, and the sheet's data changes asynchronously, so the test
        // polls until the checkout list is empty.
        TestEnv.waitFor { if (sheet.adviseData!!.ordCheckResDto.ordCheckFeeResDtoList.isEmpty()) true else null }
        // A sheet whose only section was emptied is refused on submit as having no treatment.
        sheet.click(R.id.btn_submit)
        toastIs("诊疗不能为空！")
        val foot = TestEnv.waitFor { rows.adapter?.itemCount?.let { rows.scrollToPosition(it - 1); rows.findViewHolderForAdapterPosition(it - 1) } }.itemView
        // The add control in the footer opens a chooser of kinds. Choosing inspection starts the
        // inspection screen for a result.
        foot.findViewById<View>(R.id.layout_add_dt).performClick()
        dialogWith(R.id.btn_inspect).findViewById<View>(R.id.btn_inspect).performClick()
        val add = TestEnv.waitFor { shadowOf(sheet).nextStartedActivityForResult }
        assertEquals(InspectActivity::class.java.name, add.intent.component!!.className)
    }

    /**
     * Shows that the sheet's header follows the patient data that the edit screen returns.
     */
    @Test
    fun quickAdviceTakesTheEditedPatientsAgeAndSex() {
        signIn()
        // The diagnosis is given creation state 4 and its own patient record, both of which the
        // header's edit-patient button works from.
        val sheet = adviceSheet { d ->
            d.ordMobileDiagnosisDto.createState = 4
            d.ordMobileDiagnosisDto.usrUserReqDto = PatientData().apply {
                brandId = "1"; userId = "20007"; userName = "陈磊"; userSex = "1"; year = "29"; month = "0"; day = "0"; billId = "13900000007"
            }
        }
        val rows = sheet.findViewById<RecyclerView>(R.id.recyclerView_drug)
        TestEnv.waitFor { rows.scrollToPosition(0); rows.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.btn_edit_user).performClick()
        val request = TestEnv.waitFor { shadowOf(sheet).nextStartedActivityForResult }
        shadowOf(sheet).nextStartedActivity
        // The patient edit screen is built from the sheet's for-result request, so it returns its
        // result to the sheet.
        val patient = Robolectric.buildActivity(EditUserPrescribeActivity::class.java, request.intent).setup().get()
        patient.type(R.id.tv_patient_year, "31")
        // Changes both the age and the sex before submitting.
        patient.click(R.id.tv_patient_woman)
        patient.click(R.id.btn_submit)
        // The result code and intent are only final once the screen is finishing, so the test
        // waits for that before delivering them to the sheet.
        TestEnv.waitFor { if (patient.isFinishing) true else null }
        shadowOf(sheet).receiveResult(request.intent, shadowOf(patient).resultCode, shadowOf(patient).resultIntent)
        TestEnv.waitFor {
            // Returns null while the header row has no holder, so the wait keeps polling.
            val header = rows.findViewHolderForAdapterPosition(0)?.itemView ?: return@waitFor null
            if (header.findViewById<TextView>(R.id.tv_patient_user_sex).text.startsWith("女") &&
                header.findViewById<TextView>(R.id.tv_patient_user_age).text.contains("31")) true else null
        }
    }

    /**
     * A new doctor again, so the saved herbal template is the only one and sits at index 0.
     */
    @Test
    fun herbalTemplateNeedsTheDoseCountAndIsSaved() {
        val doctor = newDoctor()
        signIn(doctor.phone())
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Type 3 opens the herbal template screen in ADD mode.
        TemplateDetailActivity.launch(from, 3, TemplateDetailActivity.ADD, "1101", "示范市第一人民医院", "1", "1")
        val detail = from.next(TemplateDetailActivity::class.java)
        detail.click(R.id.btn_add)
        // Adding may start more than one screen, so the wait holds out for the for-result launch
        // of the herbal medicine screen.
        val herbs = TestEnv.waitFor { shadowOf(detail).nextStartedActivityForResult?.takeIf { it.intent.component!!.className == CHHerbalMedicineActivity::class.java.name } }
        val herb = OrdMobileTcmFeeDetailDto().apply { prodId = "H001"; genericName = "黄芪"; singleDose = "15"; doseUnit = "g"; unit = "g" }
        // The prescription comes back with an empty dose count and 7 days, so the first save is
        // refused on the dose count.
        val prescription = OrdMobileTcmDto(ordMobilePrescription = OrdMobilePrescription(amount = "", dayNum = "7"), tcmList = arrayListOf(herb))
        shadowOf(detail).receiveResult(herbs.intent, Activity.RESULT_OK, Intent().putExtra("tcmDto", prescription))
        detail.type(R.id.edt_template_name, "补气方")
        detail.click(R.id.btn_toolbar_right)
        toastIs("帖数不能为空！")
        // The dose count is set on the prescription object that was returned, and the template is
        // saved again.
        prescription.ordMobilePrescription.amount = "7"
        detail.click(R.id.btn_toolbar_right)
        toastIs("保存成功")
        // The saved template's first product must be the herb that was returned.
        val saved = store.rxTemplates(doctor, "3", "", "")[0].asJsonObject
        assertEquals("H001", saved.getAsJsonArray("ordMobileTemplateProdDetailDtoList")[0].asJsonObject.get("prodId").asString)
    }
}
