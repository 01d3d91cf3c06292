/*
 * Drives the patient screens of the app under Robolectric against the test server's store. There
 * is one test per flow: the patients tab with its groups, quick prescribing, patient search, a
 * patient's historical cases, adding a patient to groups, and creating, editing and deleting a
 * group. Each test signs in, opens a screen, waits on its lists, and checks both what is shown and
 * what the store holds afterwards. Some tests write to the store directly and then check that the
 * screens catch up. The forResult helper carries a picker's result back to its caller, so a test
 * can act on the picker and then watch the caller react.
 */
package com.selnevel.www

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.ui.chat.cases.HistoricalCasesDetailActivity
import com.selnevel.www.ui.patient.CreatePatientGroupActivity
import com.selnevel.www.ui.patient.CreatePatientGroupSearchActivity
import com.selnevel.www.ui.patient.PatientGroupListActivity
import com.selnevel.www.ui.patient.PatientScanListFragment
import com.selnevel.www.ui.patient.PatientSearchActivity
import com.selnevel.www.ui.patient.PatientListFragment
import com.selnevel.www.ui.prescription.activity.FastOpenPrescribeActivity
import com.selnevel.www.ui.visit.PatientVisitActivity
import com.selnevel.www.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The 患者 tab, the patient search, a patient's historical cases and the patient groups. */
@RunWith(RobolectricTestRunner::class)
class PatientTest {
    /**
     * Hands teardown to TestEnv.finish after every test.
     */
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /**
     * This is a getter rather than a stored value, so each use asks TestEnv.server for its store
     * at that moment.
     */
    private val store get() = TestEnv.server.store()

    /** Gives [from] the result of the screen of [type] it started, after [act] on that screen. */
    private fun <T : Activity> Activity.forResult(type: Class<T>, act: (T) -> Unit) {
        // Waits until the caller has started a screen for a result. The block gives null until one
        // is pending.
        val request = TestEnv.waitFor { shadowOf(this).nextStartedActivityForResult }
        // Fails at once if the caller started a screen of some other type.
        assertEquals(type.name, request.intent.component!!.className)
        // Robolectric does not run started screens itself, so one is built from the very intent
        // the caller sent and is taken through its lifecycle with setup.
        val screen = Robolectric.buildActivity(type, request.intent).setup().get()
        act(screen)
        // The result is only read once the screen has called finish, because before that its code
        // and intent are not yet set.
        TestEnv.waitFor { if (screen.isFinishing) true else null }
        // Delivers the code and intent the screen finished with to the caller's onActivityResult,
        // as the system would.
        shadowOf(this).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun patientsTabListsGroupsAndAMemberOpensTheirCases() {
        val main = signIn()
        main.tab("患者")
        // The tab's group list holds three rows here. The group added later in this test brings
        // its adapter to four.
        val groups = main.list(3) { it is PatientScanListFragment }
        // A row reads as its visible texts in order: the group name, then its member count.
        assertEquals(listOf("高血压", "4人"), TestEnv.texts(groups.row(0)))
        // The ungrouped bucket comes after the named groups, as the third row.
        assertEquals(listOf("未分组", "1人"), TestEnv.texts(groups.row(2)))
        // Tapping the content area expands the group, which fills the patient list nested in that
        // row.
        groups.row(0).findViewById<View>(R.id.layout_content).performClick()
        // The nested list is polled until it holds all four members that the row's count
        // announced.
        val members = TestEnv.waitFor { groups.row(0).findViewById<RecyclerView>(R.id.recycler_patient).takeIf { it.adapter?.itemCount == 4 } }
        members.rowWith("张伟").performClick()
        val cases = main.opens(HistoricalCasesActivity::class.java)
        // The member's row must pass both the patient's user id and the inquiry order id on to the
        // cases screen.
        assertEquals("20002" to "30002", cases.getStringExtra("userId") to cases.getStringExtra("ordPayId"))

        val doctor = store.findByPhone("13800000001")
        // The group is written straight into the store, so the tab can only learn of it through
        // the refresh event posted next.
        val id = store.saveGroup(doctor, "", "糖尿病前期").get("usrGroupId").asString
        // Without this post the tab does not reload, and its count would stay at three.
        LiveEventBus.get().with("refresh_patient_group").postValue(null)
        TestEnv.waitFor { if (groups.adapter!!.itemCount == 4) true else null }
        // The group is removed again, so the store's groups end as they began.
        store.deleteGroup(doctor, id)
    }

    @Test
    fun quickPrescribingListsThePatientsAndARowOpensTheirCases() {
        signIn()
        val quick = open(FastOpenPrescribeActivity::class.java) { FastOpenPrescribeActivity.launch(it) }
        // The quick screen's list is the one held by a PatientListFragment, found among the
        // screen's fragments.
        val list = quick.list(7) { it is PatientListFragment }
        list.rowWith("赵静").performClick()
        assertEquals("20004", quick.opens(HistoricalCasesActivity::class.java).getStringExtra("userId"))
        // The search bar on the quick screen leads on to the full patient search.
        quick.click(R.id.fl_tt_search)
        quick.opens(PatientSearchActivity::class.java)
    }

    @Test
    fun searchFiltersPatientsAndOpensTheirCases() {
        signIn()
        val search = open(PatientSearchActivity::class.java) { PatientSearchActivity.launch(it) }
        val list = search.list(7)
        search.type(R.id.edit_search, "刘")
        // One typed character narrows the patients to a single match. The list is polled until
        // only that row is left.
        TestEnv.waitFor { if (list.adapter!!.itemCount == 1) true else null }
        list.row(0).performClick()
        assertEquals("20003", search.opens(HistoricalCasesActivity::class.java).getStringExtra("userId"))
    }

    @Test
    fun casesShowOnlineDetailOfflinePageVisitsAndChat() {
        signIn()
        val cases = open(HistoricalCasesActivity::class.java) {
            HistoricalCasesActivity.launch(it, "20002", "1", "30002", com.selnevel.www.ui.chat.bean.CustomConversationList(userId = "20002", patientName = "张伟", targetId = ""))
        }
        // The header name is filled asynchronously, so the test waits until it shows the patient.
        TestEnv.waitFor { if (cases.findViewById<TextView>(R.id.tv_user_name).text == "张伟") true else null }
        val online = cases.list(2)
        assertTrue(TestEnv.texts(online.row(0)).contains("失眠"))
        online.rowWith("原发性高血压").performClick()
        val detail = cases.next(HistoricalCasesDetailActivity::class.java)
        val sections = detail.list(4)
        // The texts of all section rows are gathered into one list, because diagnosis, drugs, lab
        // tests and examinations each sit in their own row.
        val shown = (0 until sections.adapter!!.itemCount).flatMap { TestEnv.texts(sections.row(it)) }
        assertTrue(shown.containsAll(listOf("原发性高血压", "苯磺酸氨氯地平片 (络活喜)", "检验", "血常规", "检查", "心脏彩超")))

        // Moving the pager to its second page brings up the offline cases. That fragment is picked
        // out by its type argument of 1.
        cases.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val offline = cases.list(1) { it.requireArguments().getInt("type") == 1 }
        offline.row(0).performClick()
        // An offline case opens as a web page whose address names the case's record.
        assertTrue(cases.opens(WebViewActivity::class.java).getStringExtra("url")!!.contains("medicals/70001.html"))

        cases.click(R.id.btn_visit)
        assertEquals("20002", cases.opens(PatientVisitActivity::class.java).getStringExtra("userId"))
        cases.click(R.id.btn_chat)
        // For this conversation the chat button gives a toast and opens no chat screen.
        toastIs("暂时无法接诊，请联系客服人员！")
    }

    @Test
    fun patientIsAddedToChosenGroupsWithAQuickNewOne() {
        signIn("13800000002")
        val doctor = store.findByPhone("13800000002")
        val cases = open(HistoricalCasesActivity::class.java) { HistoricalCasesActivity.launch(it, "20003", "2", "30003") }
        val chips = TestEnv.waitFor { cases.findViewById<RecyclerView>(R.id.recycler_group).takeIf { it.adapter != null } }
        // The patient starts in no group, so the group chips stay hidden.
        assertEquals(View.GONE, chips.visibility)
        cases.click(R.id.btn_add_group)
        // Everything in this block happens on the group picker before its result reaches the cases
        // screen.
        cases.forResult(PatientGroupListActivity::class.java) { choose ->
            val groups = choose.list()
            choose.click(R.id.btn_toolbar_right)
            // The toolbar's right button raises the quick-create dialog. A first submit with an
            // empty name is refused before anything is saved.
            val dialog = newDialog()
            dialog.findViewById<View>(R.id.btn_submit).performClick()
            toastIs("分组名称不能为空")
            dialog.findViewById<TextView>(R.id.edit_group_name).text = "复诊患者"
            dialog.findViewById<View>(R.id.btn_submit).performClick()
            toastIs("保存成功")
            // The picker list grows from one group to two once the new group is saved.
            TestEnv.waitFor { if (groups.adapter!!.itemCount == 2) true else null }
            groups.rowWith("糖尿病").findViewById<View>(R.id.layout_content).performClick()
            choose.click(R.id.btn_add)
        }
        toastIs("保存成功")
        // Only the existing group was tapped, yet the store is expected to hold both, so a group
        // made in the picker counts as chosen.
        val names = store.userGroups(doctor, "20003").map { it.asJsonObject.get("groupName").asString }
        assertEquals(setOf("糖尿病", "复诊患者"), names.toSet())
        // The chips reload after the result comes back and show both groups.
        TestEnv.waitFor { if (cases.findViewById<RecyclerView>(R.id.recycler_group).adapter?.itemCount == 2) true else null }
    }

    @Test
    fun groupIsCreatedWithMembersEditedAndDeleted() {
        val doctor = store.findByPhone("13800000002")
        signIn("13800000002")
        val manage = open(PatientGroupListActivity::class.java) { PatientGroupListActivity.launch(it) }
        TestEnv.waitFor { manage.findViewById<View>(R.id.btn_add) }.performClick()
        val create = manage.next(CreatePatientGroupActivity::class.java)
        // A name of only spaces is refused, just as an empty name would be.
        create.type(R.id.edt_group_name, "   ")
        create.click(R.id.btn_submit)
        toastIs("请填写分组名称")
        // Backing out of an unsaved group raises a confirm dialog. Dismissing it leaves the screen
        // open for further editing.
        create.onBackPressed()
        newDialog().let {
            assertEquals("确认是否保存后退出？", it.findViewById<TextView>(R.id.tv_content).text.toString())
            it.dismiss()
        }
        create.type(R.id.edt_group_name, "慢病管理")
        create.click(R.id.btn_add_patient)
        create.forResult(CreatePatientGroupSearchActivity::class.java) { pick ->
            pick.list(2).rowWith("吴婷").performClick()
            pick.click(R.id.btn_submit)
        }
        // The picked patient appears in the create screen's member list once the picker's result
        // is received.
        TestEnv.waitFor { if (create.findViewById<RecyclerView>(R.id.recycler_patient).adapter?.itemCount == 1) true else null }
        create.click(R.id.btn_submit)
        toastIs("保存成功")
        // The new group is found by name among the doctor's groups, and its id is then used to
        // read its members from the store.
        val group = store.patientGroups(doctor, false).map { it.asJsonObject }.first { it.get("groupName").asString == "慢病管理" }
        assertEquals(listOf("吴婷"), store.groupMembers(doctor, group.get("usrGroupId").asString).map { it.asJsonObject.get("userName").asString })

        // A fresh list screen is opened so that it loads the groups from the store.
        val groups = open(PatientGroupListActivity::class.java) { PatientGroupListActivity.launch(it) }.list(2)
        groups.rowWith("慢病管理").findViewById<View>(R.id.layout_content).performClick()
        // The list's context is its screen, which is the one that started the edit screen.
        val edit = (groups.context as Activity).next(CreatePatientGroupActivity::class.java)
        // The edit screen loads the group's existing member before the rename.
        TestEnv.waitFor { if (edit.findViewById<RecyclerView>(R.id.recycler_patient).adapter?.itemCount == 1) true else null }
        edit.type(R.id.edt_group_name, "慢病随访")
        edit.click(R.id.btn_submit)
        toastIs("保存成功")
        val renamed = open(PatientGroupListActivity::class.java) { PatientGroupListActivity.launch(it) }.list(2)
        renamed.rowWith("慢病随访").findViewById<View>(R.id.btn_delete_group).performClick()
        val confirm = newDialog()
        assertEquals("删除该分组后，原有患者将不再属于该分组", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.findViewById<View>(R.id.btn_submit).performClick()
        toastIs("删除成功")
        // Deleting the group also removes it from the store, not just from the list.
        assertTrue(store.patientGroups(doctor, false).none { it.asJsonObject.get("groupName").asString == "慢病随访" })
    }
}
