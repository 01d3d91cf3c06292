/*
 * Drives the follow-up visit screens for the doctor whose phone every test but the last signs in
 * with. plan() writes a running plan straight into the server's store from a library template, so
 * screens that list plans have data without going through the create screen. The create-screen
 * tests instead set the date picker and the offset dialog, press send, and read the new task back
 * from the store. Confirm and picker dialogs are found with TestEnv's newDialog and dialogOf.
 */
package com.selnevel.www

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.selnevel.www.ui.visit.CreateVisitPlanActivity
import com.selnevel.www.ui.visit.PatientVisitActivity
import com.selnevel.www.ui.visit.SelectPatientActivity
import com.selnevel.www.ui.visit.VisitActivity
import com.selnevel.www.ui.visit.VisitHistoryActivity
import com.selnevel.www.ui.visit.VisitPlanDetailActivity
import com.selnevel.www.ui.visit.VisitingActivity
import com.selnevel.www.ui.visit.fragment.VisitFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Follow-up visits: templates, plans for one patient or chosen patients, in-progress and history, a patient's plans. */
@RunWith(RobolectricTestRunner::class)
class VisitTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    private val store get() = TestEnv.server.store()
    /**
     * Looked up by the same phone the tests sign in with, so store calls and screens act on one
     * doctor.
     */
    private val doctor get() = store.findByPhone("13800000002")

    /**
     * Depth first in child order; in the offset dialog, the first picker found holds the number
     * and the second the unit.
     */
    private fun pickers(view: View): List<NumberPicker> = when (view) {
        is NumberPicker -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { pickers(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Formatted in the default time zone at the moment of use, like the Calendar that pickToday
     * sets.
     */
    private val today get() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** Picks today as the plan's start. */
    private fun CreateVisitPlanActivity.pickToday() {
        click(R.id.tv_plan_start_time)
        val dialog = dialogOf<DatePickerDialog>()
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the values pass
        // unchanged.
        dialog.datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The label must then read the same yyyy-MM-dd text as today.
        TestEnv.waitFor { if (findViewById<TextView>(R.id.tv_plan_start_time).text.toString() == today) true else null }
    }

    /** A plan made on the stand-in for [userId] from library template [templateId], starting today. */
    private fun plan(userId: String, templateId: String = "1"): String {
        val t = store.visitTemplate(doctor, templateId, "")
        val f = JsonObject()
        f.addProperty("startTime", today)
        f.add("userIds", com.google.gson.JsonArray().apply { add(userId) })
        f.addProperty("visitTemplateId", templateId)
        f.addProperty("templateDateType", t.get("templateDateType").asString)
        f.addProperty("templateJson", t.get("templateJson").asString)
        // A single user id gives a single task, whose id is the first in the answer.
        return store.addVisitTasks(doctor, f)[0]
    }

    @Test
    fun templatesOfMineAndTheLibraryAndTheInProgressCount() {
        signIn("13800000002")
        // A running plan makes the in-progress count non-zero for the comparison with the store
        // below.
        plan("20003")
        val visit = open(VisitActivity::class.java) { VisitActivity.launch(it) }
        // The doctor has no templates of their own, so the first page shows its empty message.
        TestEnv.waitFor { visit.findViewById<View>(R.id.progress_layout).takeIf { TestEnv.texts(it).contains("暂无我的随访模板\n先从模板库添加吧") } }
        visit.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // Page 1 holds the library: the VisitFragment whose "type" argument is 1.
        val library = visit.list(2) { it is VisitFragment && it.requireArguments().getInt("type") == 1 }
        // Each row's first visible text is the template name.
        assertEquals(listOf("高血压随访", "术后康复随访"), (0..1).map { TestEnv.texts(library.row(it))[0] })
        TestEnv.waitFor { if (visit.findViewById<TextView>(R.id.tv_visit_ing_sum).text.toString() == store.activeVisitPatients(doctor).toString()) true else null }
        library.row(0).performClick()
        assertEquals("1", visit.opens(CreateVisitPlanActivity::class.java).getStringExtra("visitTemplateId"))
    }

    @Test
    fun planForOnePatientNeedsAStartAndSendsTheEditedOffset() {
        signIn("13800000002")
        val create = open(CreateVisitPlanActivity::class.java) { CreateVisitPlanActivity.launch(it, "1", "20008") }
        val rows = create.findViewById<RecyclerView>(R.id.recycler_visit)
        // Template "1" has three rows; waiting for them keeps the send tap from racing the load.
        TestEnv.waitFor { if (rows.adapter?.itemCount == 3) true else null }
        create.click(R.id.btn_send)
        // Sending before a start date is chosen is refused first.
        toastIs("请选择开始时间")
        create.pickToday()
        rows.row(1).findViewById<View>(R.id.tv_plan_time).performClick()
        val offset = dialogOf<AlertDialog>()
        // Destructuring takes the first two pickers found; number 2 with unit 2 shows "2月" and is
        // stored as sendDate "2" with dateType "m".
        val (number, unit) = pickers(offset.window!!.decorView)
        number.value = 2
        unit.value = 2
        offset.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestEnv.waitFor { if (rows.row(1).findViewById<TextView>(R.id.tv_plan_time).text.toString() == "2月") true else null }
        val before = store.visitTasksOf(doctor).size
        create.click(R.id.btn_send)
        toastIs("发送成功")
        // The test takes index 0 of visitTasksOf as the task just sent.
        val task = store.visitTasksOf(doctor)[0]
        assertEquals(before + 1, store.visitTasksOf(doctor).size)
        assertEquals("20008", task.get("userId").asString)
        // Row 1 is the one whose offset was edited.
        val row = task.getAsJsonArray("rows")[1].asJsonObject
        assertEquals("2" to "m", row.get("sendDate").asString to row.get("dateType").asString)
    }

    @Test
    fun libraryTemplateIsSavedToMineAndRemovedAfterTheConfirm() {
        signIn("13800000002")
        val create = open(CreateVisitPlanActivity::class.java) { CreateVisitPlanActivity.launch(it, "2", null) }
        val save = create.findViewById<TextView>(R.id.btn_save)
        // The layout's own text is 添加到我的模板 too: wait for the template (its rows) before tapping.
        TestEnv.waitFor { create.findViewById<RecyclerView>(R.id.recycler_visit).adapter?.takeIf { it.itemCount > 0 } }
        TestEnv.waitFor { if (save.text.toString() == "添加到我的模板") true else null }
        create.click(R.id.btn_save)
        toastIs("已添加到我的模板")
        // The same button now removes the template, which the second tap does only after a confirm
        // dialog.
        assertEquals("移除我的模板", save.text.toString())
        // The doctor's own templates in the store now include the library one.
        val mine = store.visitTemplates(doctor, 0, 1, 20).getAsJsonArray("dataList")
        assertEquals("术后康复随访", mine[0].asJsonObject.get("visitTemplateName").asString)
        create.click(R.id.btn_save)
        val confirm = newDialog()
        assertEquals("是否从我的随访模板中移除？", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.findViewById<View>(R.id.btn_submit).performClick()
        toastIs("取消添加")
        // After the confirm, the doctor's own list is empty again.
        assertEquals(0, store.visitTemplates(doctor, 0, 1, 20).getAsJsonArray("dataList").size())
    }

    @Test
    fun planWithoutPatientGoesThroughThePatientChoice() {
        signIn("13800000002")
        val create = open(CreateVisitPlanActivity::class.java) { CreateVisitPlanActivity.launch(it, "2", null) }
        TestEnv.waitFor { if (create.findViewById<RecyclerView>(R.id.recycler_visit).adapter?.itemCount == 2) true else null }
        create.pickToday()
        create.click(R.id.btn_send)
        // With no patient given, send leads to the patient choice instead of sending.
        val choose = create.next(SelectPatientActivity::class.java)
        val patients = choose.list(2)
        choose.click(R.id.btn_submit)
        // Submitting with nobody chosen is refused.
        toastIs("请选择患者")
        patients.row(0).performClick()
        val before = store.visitTasksOf(doctor).size
        choose.click(R.id.btn_submit)
        toastIs("发送成功")
        // After sending, the choice screen moves on to the visit screen.
        choose.opens(VisitActivity::class.java)
        assertEquals(before + 1, store.visitTasksOf(doctor).size)
        assertEquals("术后康复随访", store.visitTasksOf(doctor)[0].get("visitTemplateName").asString)
    }

    @Test
    fun inProgressPlansAreGroupedByTemplateAndOpenTheirDetail() {
        signIn("13800000002")
        // Template "2" puts this plan under the group looked up below.
        val id = plan("20008", "2")
        val visiting = open(VisitingActivity::class.java) { VisitingActivity.launch(it) }
        val groups = visiting.list()
        val group = (0 until groups.adapter!!.itemCount).first { TestEnv.texts(groups.row(it))[0] == "术后康复随访" }
        // Tapping expands the group; its patients fill the nested list only afterwards, hence the
        // wait.
        groups.row(group).performClick()
        val patients = TestEnv.waitFor { groups.row(group).findViewById<ViewGroup>(R.id.recycler_patient).takeIf { it.childCount > 0 } }
        patients.getChildAt(0).performClick()
        val detail = visiting.opens(VisitPlanDetailActivity::class.java)
        // The detail opens for the task that plan() made.
        assertEquals(id, detail.getStringExtra("visitTaskId"))
        visiting.click(R.id.btn_toolbar_right)
        visiting.opens(VisitHistoryActivity::class.java)
    }

    @Test
    fun patientPlanIsStoppedAndEnabledAfterTheConfirm() {
        signIn("13800000002")
        val id = plan("20003")
        val plans = open(PatientVisitActivity::class.java) { PatientVisitActivity.launch(it, "20003", "刘洋") }
        val list = plans.list()
        assertTrue(TestEnv.texts(list.row(0)).containsAll(listOf("高血压随访", "进行中")))
        list.row(0).performClick()
        val detail = plans.next(VisitPlanDetailActivity::class.java)
        assertEquals(id, detail.intent.getStringExtra("visitTaskId"))
        // At least four rows must show before row 1 is read.
        val rows = detail.list(4)
        assertTrue(TestEnv.texts(rows.row(1)).contains("进行中"))
        val button = detail.findViewById<TextView>(R.id.btn_submit)
        // Each pass flips the plan: the first stops it, giving state "20" and the button 启用计划; the
        // second enables it, giving "10" and 停止计划 again.
        for ((state, label) in listOf("20" to "启用计划", "10" to "停止计划")) {
            // The newest dialog before the tap is kept, so newDialog waits for this pass's confirm
            // and not the last one's.
            val old = ShadowDialog.getLatestDialog()
            button.performClick()
            newDialog(old).findViewById<View>(R.id.btn_submit).performClick()
            TestEnv.waitFor { if (store.visitTasksOf(doctor).first { it.get("visitTaskId").asString == id }.get("taskState").asString == state) true else null }
            TestEnv.waitFor { if (button.text.toString() == label) true else null }
        }
    }

    @Test
    fun patientWithoutPlansOffersNewOnesOnlyToTheirOwnDoctor() {
        // A new doctor has no plans with this patient, so the empty layout with its new-plan
        // action shows.
        signIn(newDoctor().phone())
        val own = open(PatientVisitActivity::class.java) { PatientVisitActivity.launch(it, "20003", "刘洋") }
        // The action is the empty layout's last child.
        TestEnv.waitFor { own.findViewById<View>(R.id.progress_layout).takeIf { TestEnv.texts(it).contains("新建随访计划") } }.let {
            (it as ViewGroup).getChildAt(it.childCount - 1).performClick()
        }
        own.opens(VisitActivity::class.java)
        // Opened again with the extra "0" argument, the same tap ends in a toast instead of a
        // screen.
        val other = open(PatientVisitActivity::class.java) { PatientVisitActivity.launch(it, "20003", "刘洋", "0") }
        TestEnv.waitFor { other.findViewById<View>(R.id.progress_layout).takeIf { TestEnv.texts(it).contains("新建随访计划") } }.let {
            (it as ViewGroup).getChildAt(it.childCount - 1).performClick()
        }
        toastIs("暂无该权限！")
    }
}
