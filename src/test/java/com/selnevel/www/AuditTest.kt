/*
 * Robolectric tests for the audit flow, the detail screens and re-prescribing. Each test first
 * seeds the backend store through preCard, then signs in, opens a screen and drives it through
 * views, dialogs and toasts. Results are checked both in the UI and in the store's records.
 * Started activities are caught through opens or next, and TestEnv.waitFor polls whenever a result
 * arrives asynchronously.
 */
package com.selnevel.www

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.prescription.activity.AdviceDetailActivity
import com.selnevel.www.ui.prescription.activity.DoctorAdviseHistoryActivity
import com.selnevel.www.ui.chat.cases.MedicalAdviceDetailActivity
import com.selnevel.www.ui.prescription.activity.AdviseExamineActivity
import com.selnevel.www.ui.prescription.activity.DoctorAdviseActivity
import com.selnevel.www.ui.prescription.activity.PrescriptionDetailActivity
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.fragment.AdviseExamineFragment
import com.selnevel.www.widget.rong.CustomizeAdviseMessage
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.LocalMessageStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Prescription audit by the lead doctor, the prescription and advice details, voiding and prescribing again. */
@RunWith(RobolectricTestRunner::class)
class AuditTest {
    /**
     * Runs after every test, so asynchronous work from one test does not spill into the next.
     */
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /**
     * A getter, so it reads the server's store again on every use.
     */
    private val store get() = TestEnv.server.store()
    /**
     * Selects ViewPager page position, then finds the AdviseExamineFragment whose "type" argument
     * matches it; here 0 is the pending page and 1 the processed page.
     */
    private fun AdviseExamineActivity.page(position: Int) = run {
        findViewById<ViewPager>(R.id.view_pager).currentItem = position
        list { it is AdviseExamineFragment && it.requireArguments().getInt("type") == position }
    }

    /** Submits the advice sheet and signs it with the PIN, after the signing notice where it shows. */
    private fun DoctorAdviseActivity.submitAndSign() {
        click(R.id.btn_submit)
        // The signing notice is clicked only if the first dialog's text starts with the regulation
        // sentence; otherwise takeIf gives null and the step is skipped.
        dialogWith(R.id.tv_content).takeIf { it.findViewById<TextView>(R.id.tv_content).text.startsWith("根据互联网诊疗相关规定") }
            ?.findViewById<View>(R.id.btn_submit)?.performClick()
        // The PIN dialog must follow in every case, and the success toast confirms that the sheet
        // was sent.
        dialogSaying("请输入签名密码").findViewById<View>(R.id.btn_submit).performClick()
        toastIs("发送成功")
    }

    @Test
    fun pendingPrescriptionIsApprovedAndSignedThenListedAsProcessed() {
        // The prescription is written by the ...01 doctor with needAuth 1, so it needs an audit;
        // the test then signs in as ...02, who does the audit.
        val id = preCard("13800000001", needAuth = 1)
        signIn("13800000002")
        val audit = open(AdviseExamineActivity::class.java) { AdviseExamineActivity.launch(it) }
        val pending = audit.page(0)
        assertEquals(listOf("刘洋", "李明"), TestEnv.texts(pending.row(0)).take(2))
        pending.row(0).performClick()
        val sheet = audit.next(DoctorAdviseActivity::class.java)
        // The send-back button shows on a pending sheet; the next test clicks it.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.btn_advise_un).visibility)
        // The member's stored Western prescription can be edited by the lead.
        val rows = sheet.findViewById<RecyclerView>(R.id.recyclerView_drug)
        // Polls until some drug row from position 1 onward shows its edit button.
        TestEnv.waitFor { if ((1 until (rows.adapter?.itemCount ?: 0)).any { rows.row(it).findViewById<View>(R.id.btn_advise_edt)?.visibility == View.VISIBLE }) true else null }
        sheet.submitAndSign()
        // Approving leaves processState at 2, while sending back (in the next test) leaves it at
        // 1.
        assertEquals(2, store.preCard(id).get("processState").asInt)

        val again = open(AdviseExamineActivity::class.java) { AdviseExamineActivity.launch(it) }
        // A fresh audit screen lists the approved prescription on the processed page, and its row
        // opens the detail for the same id.
        again.page(1).row(0).performClick()
        val detail = again.opens(PrescriptionDetailActivity::class.java)
        assertEquals(id, detail.getStringExtra("preCardOrdId"))
    }

    @Test
    fun pendingPrescriptionIsSentBack() {
        val id = preCard("13800000001", needAuth = 1)
        signIn("13800000002")
        val audit = open(AdviseExamineActivity::class.java) { AdviseExamineActivity.launch(it) }
        audit.page(0).row(0).performClick()
        audit.next(DoctorAdviseActivity::class.java).click(R.id.btn_advise_un)
        toastIs("操作成功")
        assertEquals(1, store.preCard(id).get("processState").asInt)
    }

    @Test
    fun prescriptionIsVoidedAfterTheConfirmAndPrescribedAgain() {
        // With needAuth 0 there is no audit step, and the detail shows pharmacist review before it
        // is voided.
        val id = preCard("13800000002", needAuth = 0)
        signIn("13800000002")
        val detail = open(PrescriptionDetailActivity::class.java) { PrescriptionDetailActivity.launch(it, "30003", id) }
        val state = detail.findViewById<TextView>(R.id.layout_prescription_state)
        TestEnv.waitFor { if (state.text == "药师审核中") true else null }
        assertTrue(TestEnv.texts(detail.findViewById(R.id.recycler_rp)).any { it.startsWith("盐酸二甲双胍片") })
        detail.click(R.id.btn_submit)
        dialogWith(R.id.btn_submit).let {
            assertEquals("作废处方", it.findViewById<TextView>(R.id.tv_content).text.toString())
            it.findViewById<View>(R.id.btn_submit).performClick()
        }
        TestEnv.waitFor { if (state.text == "处方已作废") true else null }
        // The void shows in the store as ordState "6".
        assertEquals("6", store.preCard(id).get("ordState").asString)

        detail.click(R.id.btn_submit)
        val intent = detail.opens(DoctorAdviseActivity::class.java)
        val again = intent.getSerializableExtra("adviseData") as DoctorAdviseDetail
        val drugs = again.ordWmResDto.ordWmFeeResDtoList.flatMap { it.wmList!! }
        // Every drug is copied as ADD with no feeDetailOrdId, so the new advice adds fresh lines
        // rather than editing the voided ones.
        assertTrue(drugs.all { it.operType == Constant.Type.ADD && it.feeDetailOrdId == null })
        assertTrue(detail.isFinishing)
        // Signed again, the new advice arrives as a card in the order's group conversation.
        val cards = { LocalMessageStore.history(Conversation.ConversationType.GROUP, "group_20003", -1, Int.MAX_VALUE).count { it.content is CustomizeAdviseMessage } }
        val before = cards()
        // The advice screen is built from the captured intent, because opens only records the
        // intent.
        Robolectric.buildActivity(DoctorAdviseActivity::class.java, intent).setup().get().submitAndSign()
        TestEnv.waitFor { if (cards() > before) true else null }
    }

    @Test
    fun adviceShowsEveryItemKindAndItsRejectionAndHerbsNeedTheHerbalRight() {
        // Adds advice, project and inspect fee items next to westernAdvice, so one advice holds
        // all four item kinds that are checked below.
        val items = """{"prodSourceHosId":"1201","ordMobileAdviceFeeDetailDtoList":[{"itemId":"C001","amount":"1"}],
            "ordMobileProjectFeeDetailDtoList":[{"itemId":"T001","amount":"2"}],
            "ordMobileInspectFeeDetailDtoList":[{"itemId":"I001","amount":"1","ordInspectAdviceParts":[{"id":"P01"}]}]}"""
        val id = preCard("13800000002", needAuth = 0, "$westernAdvice,$items")
        // A review with state 2 and a reason, which the state line shows as "原因：剂量过大".
        store.reviewPreCard(id, 2, "剂量过大")
        signIn("13800000002")
        val advice = open(AdviceDetailActivity::class.java) { AdviceDetailActivity.launch(it, id, "30003") }
        val sections = advice.list(5)
        val shown = (0 until sections.adapter!!.itemCount).flatMap { TestEnv.texts(sections.row(it)) }
        for (name in listOf("盐酸二甲双胍片", "血常规", "针刺治疗", "X线摄片（DR）"))
            assertTrue("$name in $shown", shown.any { it.contains(name) })
        assertEquals("药师审核未通过 \n原因：剂量过大", advice.findViewById<TextView>(R.id.layout_prescription_state).text.toString())
        advice.click(R.id.btn_submit)
        // Re-prescribing a rejected Western advice opens the sheet typed WM.
        val again = advice.opens(DoctorAdviseActivity::class.java).getSerializableExtra("adviseData") as DoctorAdviseDetail
        assertEquals(Constant.SubjectType.WM, again.adviseType)

        // 王主任 may write Western prescriptions only: an herbal advice is not prescribed again.
        val herbal = preCard("13800000002", needAuth = 0, """{"prodSourceHosId":"1201","amount":"3","dayNum":"3","ordMobileTcmFeeDetailDtoList":[{"prodId":"H001","singleDose":"10"}]}""")
        store.reviewPreCard(herbal, 2, "")
        val tcm = open(AdviceDetailActivity::class.java) { AdviceDetailActivity.launch(it, herbal, "30003") }
        tcm.list(2)
        // The button must read "再次开方" before it is clicked; the click then opens the no-permission
        // dialog instead of the sheet.
        TestEnv.waitFor { if (tcm.findViewById<TextView>(R.id.btn_submit).text == "再次开方") true else null }
        tcm.click(R.id.btn_submit)
        assertEquals("抱歉，您没有该处方权限\n如有问题，请联系客服。", dialogWith(R.id.tv_content).findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun prescribingHistoryListsMyAdvicesNewestFirstAndOpensThePreview() {
        val id = preCard("13800000002", needAuth = 0)
        signIn("13800000002")
        val history = open(DoctorAdviseHistoryActivity::class.java) { DoctorAdviseHistoryActivity.launch(it) }
        // The newest advice comes first, so the row at position 0 is the one just created.
        val row = history.list().row(0)
        assertEquals("刘洋", TestEnv.texts(row)[0])
        row.findViewById<View>(R.id.btn_detail).performClick()
        assertEquals(id, history.opens(MedicalAdviceDetailActivity::class.java).getStringExtra("preCardOrdId"))
    }
}
