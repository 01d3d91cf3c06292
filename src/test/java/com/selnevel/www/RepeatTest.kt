/*
 * Drives the repeat-prescription screens under Robolectric against the TestEnv server's seeded
 * requests. The tab helper switches the pager and waits for the matching fragment's list, and
 * detail builds on it to open one request by patient name and wait until it has loaded. The tests
 * read row texts, visibility and colours, and check the extras of the screens that the detail
 * launches.
 */
package com.selnevel.www

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.ui.chat.rong.ConversationActivity
import com.selnevel.www.ui.mine.PictrueDetailActivity
import com.selnevel.www.ui.repeat.RepeatPrescriptionActivity
import com.selnevel.www.ui.repeat.RepeatPrescriptionDetailActivity
import com.selnevel.www.ui.repeat.RepeatPrescriptionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Repeat-prescription requests (复诊续方): the three tabs, a request's detail, its chat and the patient's historical cases. */
@RunWith(RobolectricTestRunner::class)
class RepeatTest {
    /**
     * Runs after every test to finish the app's pending work.
     */
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /** The requests of tab [state], once it shows [rows] rows. */
    private fun RepeatPrescriptionActivity.tab(state: Int, rows: Int): RecyclerView {
        // The pager's item index equals the state, so tab 0 is pending, 1 is done and 2 is
        // expired.
        findViewById<ViewPager>(R.id.view_pager).currentItem = state
        // Several fragments can exist at once, so the one whose "state" argument matches is chosen
        // before waiting for the given row count.
        return list(rows) { it is RepeatPrescriptionFragment && it.requireArguments().getInt("state") == state }
    }

    /** The detail of the request in the row showing [name] of tab [state], once loaded. */
    private fun detail(state: Int, rows: Int, name: String): RepeatPrescriptionDetailActivity {
        // The list is opened fresh on every call, so every detail starts from the request list.
        val repeat = open(RepeatPrescriptionActivity::class.java) { RepeatPrescriptionActivity.launch(it) }
        repeat.tab(state, rows).rowWith(name).findViewById<View>(R.id.btn_detail).performClick()
        val d = repeat.next(RepeatPrescriptionDetailActivity::class.java)
        // Loading has finished once the username field shows the name of the tapped row.
        TestEnv.waitFor { if (d.text(R.id.tv_repeat_username) == name) true else null }
        return d
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Checks the full text of some rows and only chosen fields of others.
     */
    @Test
    fun tabsListPendingDoneAndExpiredRequests() {
        signIn()
        val repeat = open(RepeatPrescriptionActivity::class.java) { RepeatPrescriptionActivity.launch(it) }
        val pending = repeat.tab(0, 2)
        assertEquals(listOf("赵静", "女 62 139****0004", "FZ202505070002", "2025-05-07 14:10", "未续方", "查看详情"), TestEnv.texts(pending.row(0)))
        assertEquals("张伟", TestEnv.texts(pending.row(1))[0])
        // On the done tab, index 4 of the row's texts is the status.
        assertEquals(listOf("刘洋", "已续方"), TestEnv.texts(repeat.tab(1, 1).row(0)).let { listOf(it[0], it[4]) })
        val expired = repeat.tab(2, 2)
        // Only the refunded request carries the refund tag, and its status is grey.
        assertEquals(listOf("孙强", "男 67 139****0005", "FZ202504010004", "2025-04-01 10:00", "未续方", "已退款", "查看详情"), TestEnv.texts(expired.row(0)))
        assertEquals(ContextCompat.getColor(repeat, R.color.color_999999), expired.row(0).findViewById<TextView>(R.id.tv_order_state).currentTextColor)
        // The second expired row has no refund tag, so its last two texts are the status and the
        // detail button.
        assertEquals(listOf("周敏", "未续方", "查看详情"), TestEnv.texts(expired.row(1)).let { listOf(it[0]) + it.takeLast(2) })
    }

    /**
     * Uses a pending request that has a disease, a previous prescription, products and photos.
     */
    @Test
    fun detailShowsPatientDiseasesPreviousPrescriptionAndPhotos() {
        signIn()
        val d = detail(0, 2, "张伟")
        // The request number reaches the detail screen as an intent extra.
        assertEquals("65001", d.intent.getStringExtra("repeatApplyNo"))
        assertEquals(listOf("男  58", "3年", "原发性高血压", "示范市第一人民医院", "2025-03-02"),
            listOf(R.id.tt_repeat_user_other, R.id.tv_repeat_illness_time, R.id.tv_repeat_illness, R.id.tv_repeat_sure_mechanism, R.id.tv_repeat_sure_time).map { d.text(it) })
        val prods = d.findViewById<RecyclerView>(R.id.recycler_prod)
        assertEquals(listOf("苯磺酸氨氯地平片(络活喜)", "5mg*7片"), TestEnv.texts(prods.row(0)))
        assertEquals(listOf("阿托伐他汀钙片"), TestEnv.texts(prods.row(1)))
        assertEquals(listOf("是 (青霉素)", "否", "血压控制平稳，申请续开原药"), listOf(R.id.tv_repeat_allergy, R.id.tv_bad_reaction, R.id.tv_other_explain).map { d.text(it) })
        // Only the Western advice list is shown; the herbal advice list is hidden.
        assertEquals(listOf(false, true), listOf(R.id.recycler_doctor_advise_china, R.id.advise_west_view).map { d.shown(it) })
        assertEquals("苯磺酸氨氯地平片 (络活喜)", TestEnv.texts(d.findViewById<RecyclerView>(R.id.advise_west_view).row(0))[0])
        assertEquals("开方", d.text(R.id.btn_prescription))

        // Tapping the second photo opens the viewer with every photo URL and the tapped index.
        d.findViewById<RecyclerView>(R.id.recycler_medication_pic).row(1).performClick()
        val viewer = d.opens(PictrueDetailActivity::class.java)
        // Each URL is the server's base URL followed by a file path made from the request number
        // and the photo's number, 1 or 2.
        assertEquals((1..2).map { TestEnv.server.baseUrl() + "files/repeat_65001_$it.png" }, viewer.getStringArrayListExtra("pictureList"))
        assertEquals(1, viewer.getIntExtra("pos", 0))
    }

    /**
     * Uses a pending request with nothing filled in, to check both the hidden sections and the
     * buttons.
     */
    @Test
    fun prescribeAndChatOpenThePatientsGroupConversationOnOneInquiry() {
        signIn()
        val d = detail(0, 2, "赵静")
        // No previous prescription, products or photos: those sections hide; remark falls back to 无.
        assertEquals(listOf(false, false, false), listOf(R.id.recycler_prod, R.id.layout_medication_pic, R.id.layout_advise).map { d.shown(it) })
        assertEquals(listOf("否", "是 (胃部不适)", "无"), listOf(R.id.tv_repeat_allergy, R.id.tv_bad_reaction, R.id.tv_other_explain).map { d.text(it) })

        d.click(R.id.btn_prescription)
        val chat = d.opens(ConversationActivity::class.java)
        // Both extras must name the group conversation.
        assertEquals("group" to "group_20004", chat.getStringExtra("ConversationType") to chat.getStringExtra("targetId"))
        val info = chat.getSerializableExtra("conversationInfo") as CustomConversationList
        assertEquals(listOf("20004", "赵静", "0", "group_20004", "10001"), listOf(info.userId, info.patientName, info.sex, info.targetId, info.leadId))
        // The prescribe button and the chat button must carry the same pay order id, so both lead
        // to a single inquiry.
        assertNotEquals("", info.payOrderId)
        d.click(R.id.btn_chat)
        assertEquals(info.payOrderId, (d.opens(ConversationActivity::class.java).getSerializableExtra("conversationInfo") as CustomConversationList).payOrderId)
    }

    /**
     * The toolbar's right button is the history entry. It must pass the patient's user id, the
     * brand and a non-empty pay order id.
     */
    @Test
    fun historyButtonOpensThePatientsCases() {
        signIn()
        val d = detail(0, 2, "张伟")
        assertEquals("历史病历", d.text(R.id.btn_toolbar_right))
        d.click(R.id.btn_toolbar_right)
        val cases = d.opens(HistoricalCasesActivity::class.java)
        assertEquals(listOf("20002", "1"), listOf(cases.getStringExtra("userId"), cases.getStringExtra("brandId")))
        assertNotEquals("", cases.getStringExtra("ordPayId"))
    }

    /**
     * Tests three detail states together: done, expired and not yet loaded.
     */
    @Test
    fun doneRequestContinuesExpiredOneHasNoButtonsAndAnUnloadedOneIsRefused() {
        signIn()
        assertEquals("继续开方", detail(1, 1, "刘洋").text(R.id.btn_prescription))
        assertEquals(false, detail(2, 2, "孙强").shown(R.id.layout_btn))
        // Tapped before the detail has loaded (created, not yet started), the request goes out empty and is refused.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        RepeatPrescriptionDetailActivity.launch(from, "65001")
        // Only create() is run, not setup(), so the screen never loads its request before the chat
        // button is tapped.
        val early = Robolectric.buildActivity(RepeatPrescriptionDetailActivity::class.java, from.opens(RepeatPrescriptionDetailActivity::class.java)).create().get()
        early.click(R.id.btn_chat)
        toastIs("复诊申请不存在")
    }
}
