/*
 * Robolectric tests that drive the content screens (the article library and search, questionnaire
 * editing and copying, and group messages) against the stub server's store. Each test signs in
 * first and builds its activities with Robolectric. Activities started by a tap are picked up with
 * next or opens, or built by hand from the recorded intent. Results are checked twice: in the
 * views, and in what the store recorded for the doctor found by phone. Every lambda given to
 * TestEnv.waitFor yields null while its condition is unmet and a value once it holds, and that
 * value is what waitFor returns. TestEnv.finish runs after every test.
 */
package com.selnevel.www

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.ui.assistant.GroupSendNewsActivity
import com.selnevel.www.ui.assistant.GroupSendRecordActivity
import com.selnevel.www.ui.home.activity.ArticleActivity
import com.selnevel.www.ui.home.activity.ArticleSearchActivity
import com.selnevel.www.ui.home.fragment.ArticleListFragment
import com.selnevel.www.ui.home.fragment.ArticleMyFragment
import com.selnevel.www.ui.home.inquiry.InquiryActivity
import com.selnevel.www.ui.home.inquiry.InquiryCreateActivity
import com.selnevel.www.ui.home.inquiry.InquiryCreateChooseQuestionActivity
import com.selnevel.www.ui.home.inquiry.InquiryFragment
import com.selnevel.www.ui.patient.ShareNewPatientListActivity
import com.selnevel.www.ui.web.WebViewArticleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Robolectric runner runs these tests on the JVM against shadowed Android classes, so started
 * activities and services are only recorded, not run.
 */
@RunWith(RobolectricTestRunner::class)
class ContentTest {
    /**
     * JUnit runs this after each test, including a test whose assertion failed.
     */
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /**
     * This is a getter, not a stored value, so every access asks the current TestEnv.server for
     * its store.
     */
    private val store get() = TestEnv.server.store()
    /**
     * The doctor record is looked up by phone on every access. The tests compare the collected ids
     * and visit forms that the store keeps under this record.
     */
    private val doctor get() = store.findByPhone("13800000001")

    /** The first fragment of [type] on [activity] whose list shows at least [rows] rows. */
    private fun <T : Fragment> FragmentActivity.listOf(type: Class<T>, rows: Int = 1): RecyclerView = TestEnv.waitFor {
        // Only fragments of the requested class that already have a view are kept, because
        // requireView throws when the view is null. A list with no adapter counts as 0 rows. With
        // rows = 2, a list of one item still yields null, and the wait goes on.
        allFragments(supportFragmentManager.fragments).filter { type.isInstance(it) && it.view != null }
            .map { it.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
            .firstOrNull { (it.adapter?.itemCount ?: 0) >= rows }
    }

    /** The loaded list of the questionnaire page [type] (0 mine, 1 the library). */
    private fun FragmentActivity.formList(type: Int): RecyclerView = TestEnv.waitFor {
        // The fragment is matched on its "type" argument. takeIf turns a list that has an adapter
        // but no items into null, so the wait ends only once the page has loaded at least one row.
        allFragments(supportFragmentManager.fragments).filterIsInstance<InquiryFragment>()
            .firstOrNull { it.requireArguments().getInt("type") == type && it.view != null }
            ?.requireView()?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun libraryArticleIsReadCollectedAndUncollected() {
        signIn()
        // The activity is started with currentItem = 1. The test then expects an
        // ArticleListFragment on screen with at least one row.
        val articles = Robolectric.buildActivity(ArticleActivity::class.java, Intent().putExtra("currentItem", 1)).setup().get()
        val library = articles.listOf(ArticleListFragment::class.java)
        // Tapping the first library row should start WebViewArticleActivity. next returns that
        // activity so the test can act on it.
        library.row(0).performClick()
        val page = articles.next(WebViewArticleActivity::class.java)
        // The article id comes from the serialized "info" extra of the page intent. It is the key
        // that is looked for in the store's collected ids.
        val id = (page.intent.getSerializableExtra("info") as com.selnevel.www.ui.home.bean.ArticleListBean).articleId
        page.click(R.id.btn_collect)
        // The store, not the label, decides when the collect call has landed. The label is
        // asserted only after that.
        TestEnv.waitFor { if (store.collectedArticleIds(doctor).contains(id)) true else null }
        assertEquals("已收藏", page.findViewById<TextView>(R.id.tv_collect).text.toString())
        // With the default rows = 1, this blocks until the ArticleMyFragment list shows at least
        // one row, where the article collected above is expected.
        articles.listOf(ArticleMyFragment::class.java)
        // The second tap on the same button undoes the collection, and the store must then drop
        // the id.
        page.click(R.id.btn_collect)
        TestEnv.waitFor { if (!store.collectedArticleIds(doctor).contains(id)) true else null }
    }

    @Test
    fun articleSearchFiltersTheLibrary() {
        signIn()
        val articles = Robolectric.buildActivity(ArticleActivity::class.java, Intent()).setup().get()
        ArticleSearchActivity.launch(articles)
        val search = articles.next(ArticleSearchActivity::class.java)
        // The search fragment's list is found before typing, so that the same RecyclerView
        // reference can be checked after the query.
        val results = search.listOf(com.selnevel.www.ui.home.fragment.ArticleSearchFragment::class.java)
        search.type(R.id.edit_search, "糖尿病")
        TestEnv.waitFor {
            // Only attached children (childCount) are read, not every adapter item. Each child's
            // texts are joined into one string per row.
            val rows = (0 until results.childCount).map { TestEnv.texts(results.getChildAt(it)).joinToString() }
            // The isNotEmpty check matters because all() is true on an empty list, so a list with
            // no rows would otherwise pass.
            if (rows.isNotEmpty() && rows.all { it.contains("糖尿病") }) true else null
        }
    }

    @Test
    fun blankQuestionnaireIsCheckedAndSaved() {
        signIn()
        // An empty UsrMobileVisitForm with privateForm 1 opens the editor on a blank form. Later
        // the form is looked for among the doctor's forms of kind 1.
        val create = Robolectric.buildActivity(InquiryCreateActivity::class.java,
            Intent().putExtra("info", com.selnevel.www.ui.home.bean.UsrMobileVisitForm()).putExtra("privateForm", 1)).setup().get()
        // Saving before a title is typed checks the title validation toast.
        create.click(R.id.btn_toolbar_right)
        toastIs("标题不能为空")
        create.type(R.id.edt_title, "术后随访表")
        val questions = create.findViewById<RecyclerView>(R.id.recycler_inquiry)
        // The add-question button of the first row starts the question editor for a result.
        questions.row(0).findViewById<View>(R.id.btn_add_question).performClick()
        // The request is kept so its intent can build the editor and later route the result back
        // to the create screen.
        val request = TestEnv.waitFor { shadowOf(create).nextStartedActivityForResult }
        // Robolectric only records the started activity, so the editor is built by hand from the
        // request's intent.
        val editor = Robolectric.buildActivity(InquiryCreateChooseQuestionActivity::class.java, request.intent).setup().get()
        editor.click(R.id.btn_submit)
        toastIs("题目不能为空")
        editor.type(R.id.edt_question, "伤口是否疼痛")
        // Submitting after choosing the first tab, with no options filled, must raise the toast
        // about needing at least two non-empty options.
        editor.click(R.id.btn_tab_one)
        editor.click(R.id.btn_submit)
        toastIs("至少添加两个内容不能为空的选项")
        val options = editor.findViewById<RecyclerView>(R.id.recycler_inquiry)
        // Each pass taps the add button on the current last row, until the adapter holds 3 rows.
        while (options.adapter!!.itemCount < 3) {
            options.row(options.adapter!!.itemCount - 1).findViewById<View>(R.id.btn_add_question).performClick()
        }
        // Only the first two option rows get text, which is the minimum the earlier toast asks
        // for.
        listOf("是", "否").forEachIndexed { i, text -> options.row(i).findViewById<EditText>(R.id.edt_inquiry_select_question).setText(text) }
        editor.click(R.id.btn_submit)
        // The editor's result intent is delivered to the create activity as an OK result for the
        // original request. This is how the question reaches the create screen's list.
        shadowOf(create).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        TestEnv.waitFor { if (questions.adapter!!.itemCount == 2) true else null }
        create.click(R.id.btn_toolbar_right)
        toastIs("保存成功")
        // first throws NoSuchElementException when no form of kind 1 has this title, so a missing
        // save fails here.
        val saved = store.visitForms(doctor, 1).map { it.asJsonObject }.first { it.get("title").asString == "术后随访表" }
        // The question text is stored in the first entry of the form's "form" JSON array.
        assertEquals("伤口是否疼痛", saved.getAsJsonArray("form")[0].asJsonObject.get("question").asString)
    }

    @Test
    fun libraryQuestionnaireIsCopiedToMineThenDeleted() {
        signIn()
        val forms = Robolectric.buildActivity(InquiryActivity::class.java, Intent()).setup().get()
        // Switching the pager to page 1 brings up the InquiryFragment whose "type" argument is 1,
        // which formList(1) waits for.
        forms.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 1
        val library = forms.formList(1)
        // The first text of the first library row is taken as the title. It is later used to find
        // the copy in the store and in the mine list.
        val title = TestEnv.texts(library.row(0))[0]
        library.row(0).findViewById<View>(R.id.btn_detail).performClick()
        val detail = forms.next(com.selnevel.www.ui.home.inquiry.InquiryDetailActivity::class.java)
        // A set adapter on the detail list is the sign that the detail has loaded before
        // submitting.
        TestEnv.waitFor { if (detail.findViewById<RecyclerView>(R.id.recycler_inquiry).adapter != null) true else null }
        detail.click(R.id.btn_submit)
        toastIs("添加成功")
        val copy = store.visitForms(doctor, 1).map { it.asJsonObject }.first { it.get("title").asString == title }
        // The copied form is stored with privateForm 2.
        assertEquals(2, copy.get("privateForm").asInt)

        // A fresh InquiryActivity is built for page 0, so its list is loaded after the copy
        // exists.
        val mine = Robolectric.buildActivity(InquiryActivity::class.java, Intent()).setup().get().formList(0)
        // first throws if no row of the mine list has the copied title.
        val row = (0 until mine.adapter!!.itemCount).first { TestEnv.texts(mine.row(it))[0] == title }
        mine.row(row).findViewById<View>(R.id.btn_more).performClick()
        // The more button opens one dialog, and its delete button opens a second. getLatestDialog
        // returns the newest each time, so the confirm dialog is read next.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_delete).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确认删除？", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.findViewById<View>(R.id.btn_submit).performClick()
        // The copy is matched by mobileVisitFormId, not by title, so another form with the same
        // title cannot satisfy the wait.
        TestEnv.waitFor { if (store.visitForms(doctor, 1).none { it.asJsonObject.get("mobileVisitFormId").asString == copy.get("mobileVisitFormId").asString }) true else null }
    }

    @Test
    fun groupMessageIsSentToChosenPatientsAndRecorded() {
        signIn()
        val news = Robolectric.buildActivity(GroupSendNewsActivity::class.java, Intent()).setup().get()
        // Choosing patients before typing a message must be refused with the empty-content toast.
        news.click(R.id.btn_choose_patient)
        toastIs("请输入消息内容")
        news.type(R.id.edt_send_message, "本周六义诊，欢迎前来")
        news.click(R.id.btn_choose_patient)
        val share = news.next(ShareNewPatientListActivity::class.java)
        // rows = 2 waits for at least two patients, since the next steps tap two rows.
        val patients = share.listOf(com.selnevel.www.ui.patient.ShareNewPatientListFragment::class.java, 2)
        patients.row(0).performClick()
        patients.row(1).performClick()
        share.click(R.id.btn_submit)
        toastIs("发送成功")
        // The first group push record of this doctor is read. Its userIds count of 2 matches the
        // two tapped patients.
        val record = store.groupPushRecordsOf(doctor)[0].asJsonObject
        assertEquals("本周六义诊，欢迎前来", record.get("content").asString)
        assertEquals(2, record.getAsJsonArray("userIds").size())

        // A separate record activity checks that the sent message is listed in its first row.
        val history = Robolectric.buildActivity(GroupSendRecordActivity::class.java, Intent()).setup().get()
        val rows = history.listOf(com.selnevel.www.ui.assistant.GroupSendRecordFragment::class.java)
        assertTrue(TestEnv.texts(rows.row(0)).contains("本周六义诊，欢迎前来"))
    }
}
