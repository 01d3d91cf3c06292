/*
 * Robolectric tests for consultation lists, opening chats, ending consultations and refunds, all
 * run after signing in as the default doctor. myConsultations opens the own-consultation screen,
 * switches its ViewPager to a tab and returns the list of the fragment whose ordState argument
 * matches that tab. Row actions are checked through the intents they start, toasts, dialogs, local
 * group messages and the backend store.
 */
package com.selnevel.www

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.rong.ConversationActivity
import com.selnevel.www.ui.prescription.activity.MyAskDiagnosisActivity
import com.selnevel.www.ui.prescription.activity.MyAskDiagnosisListActivity
import com.selnevel.www.ui.prescription.activity.RefundActivity
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.LocalMessageStore
import io.rong.message.InformationNotificationMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My consultations (李明's own team and the teams he belongs to): lists by state, opening the chat, ending, refunding. */
@RunWith(RobolectricTestRunner::class)
class ConsultationTest {
    /**
     * Runs after every test, so asynchronous work from one test does not spill into the next.
     */
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    private val store get() = TestEnv.server.store()

    @Before
    fun signInAsLiMing() {
        signIn()
    }

    /** 李明's own consultations on tab [tab] (全部 / 待接诊 / 接诊中 / 已结束), once they have loaded. */
    private fun myConsultations(tab: Int = 0): Pair<MyAskDiagnosisActivity, RecyclerView> {
        val screen = open(MyAskDiagnosisActivity::class.java) { MyAskDiagnosisActivity.launch(it, "10001", "李明", "1", "1") }
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = tab
        // The tab index maps to ordState: 0→"", 1→"11", 2→"13", 3→"14"; for example, tab 2 finds
        // the fragment with ordState "13".
        return screen to screen.list { it.arguments?.getString("ordState") == listOf("", "11", "13", "14")[tab] }
    }

    /**
     * Reads each row's patient-name text in adapter order.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tv_patient_name).text.toString() }

    /** The chat a row's [button] opens, as routed through the RongCloud stand-in. */
    private fun Activity.chatOf(row: View, button: Int = R.id.btn_ask_diagnosis): CustomConversationList {
        row.findViewById<View>(button).performClick()
        val chat = opens(ConversationActivity::class.java)
        // Every consultation chat here must be a group conversation; the row data travels as the
        // conversationInfo extra.
        assertEquals("group", chat.getStringExtra("ConversationType"))
        return chat.getSerializableExtra("conversationInfo") as CustomConversationList
    }

    @Test
    fun teamListOpensATeamsConsultations() {
        val teams = open(MyAskDiagnosisListActivity::class.java) { MyAskDiagnosisListActivity.launch(it) }
        val list = teams.list(2)
        assertEquals("问诊", teams.findViewById<TextView>(R.id.base_title_tv).text.toString())
        assertEquals("我的问诊", TestEnv.texts(list.row(0))[0])
        assertEquals(listOf("王主任医生的问诊", "1"), TestEnv.texts(list.row(1)))
        list.row(1).performClick()
        val team = teams.opens(MyAskDiagnosisActivity::class.java)
        // The team row passes the lead's id and name, mSelf "0" and the team's prescriptionAuth to
        // the consultation screen.
        assertEquals(listOf("10002", "王主任", "0", "2"), listOf("leadId", "leadName", "mSelf", "prescriptionAuth").map { team.getStringExtra(it) })
    }

    @Test
    fun tabsListByStateAndARowOpensItsChat() {
        val (screen, all) = myConsultations()
        assertTrue(all.names().containsAll(listOf("赵静", "王芳", "张伟", "孙强")))
        assertEquals(listOf("电话问诊", "待接诊", "赵静"), TestEnv.texts(all.rowWith("赵静")).take(3))
        val info = screen.chatOf(all.rowWith("赵静"))
        assertEquals(listOf("group_30005", "30005", "20004", "10001", "1"), listOf(info.targetId, info.payOrderId, info.userId, info.leadId, info.mSelf))
        // A pending consultation carries state 11, the same code as the pending tab's ordState.
        assertEquals(11, info.state)

        assertEquals(listOf("赵静"), myConsultations(1).second.names())
        val ongoing = myConsultations(2).second.names()
        // The ongoing tab holds 王芳 but neither the pending 赵静 nor the ended 孙强.
        assertTrue(ongoing.contains("王芳") && !ongoing.contains("赵静") && !ongoing.contains("孙强"))
        assertTrue(myConsultations(3).second.names().contains("孙强"))
    }

    @Test
    fun endingIsRefusedBeforeTalkingAndWhenEndedElseItNotifiesTheGroupAndEndsTheOrder() {
        val (_, all) = myConsultations()
        // Ending is refused with different toasts for a consultation not yet talked in and for one
        // already ended.
        all.rowWith("赵静").findViewById<View>(R.id.btn_ask_diagnosis_end).performClick()
        toastIs("您尚未与患者沟通，您需与患者沟通病情后才可结束问诊，若有疑问，请联系客服！")
        all.rowWith("孙强").findViewById<View>(R.id.btn_ask_diagnosis_end).performClick()
        toastIs("该订单已经结束问诊，请勿重复操作！")

        val row = all.rowWith("周敏")
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btn_ask_diagnosis_end).visibility)
        row.findViewById<View>(R.id.btn_ask_diagnosis_end).performClick()
        // Ending needs a confirmation first; it then posts a notification into the group whose
        // extra is "1".
        dialogWith(R.id.tv_content).findViewById<View>(R.id.btn_submit).performClick()
        toastIs("操作成功")
        val notice = LocalMessageStore.history(Conversation.ConversationType.GROUP, "group_30007", -1, 1)[0].content as InformationNotificationMessage
        assertEquals("问诊已结束" to "1", notice.message to notice.extra)
        val doctor = store.findByPhone("13800000001")
        // Polls the store until order 30007 reaches state 14, which is the ended tab's ordState.
        TestEnv.waitFor { store.teamConversations(doctor, "10001", emptyMap()).map { it.asJsonObject }.firstOrNull { it.get("payOrderId").asString == "30007" && it.get("state").asInt == 14 } }
        TestEnv.waitFor { if (TestEnv.texts(all.rowWith("周敏")).contains("已结束")) true else null }
    }

    @Test
    fun refundNeedsAReasonAndTheOrderShowsRefunded() {
        val (screen, all) = myConsultations()
        // The order id is taken from the chat a row opens, the same way the chat's refund button
        // gets it.
        val order = screen.chatOf(all.rowWith("陈磊")).payOrderId!!
        // As the chat's refund button starts it, with the conversation's order.
        val refund = open(RefundActivity::class.java) { RefundActivity.launch(it, order) }
        // The checks run in order: no reason chosen gives a toast, the "other" reason also needs
        // text, and only then does submit succeed and finish the screen.
        refund.click(R.id.btn_submit)
        toastIs("请选择退款原因")
        val reasons = refund.findViewById<RecyclerView>(R.id.recycler_refund_reason)
        reasons.rowWith("其他原因").performClick()
        refund.click(R.id.btn_submit)
        toastIs("请填写退款原因")
        refund.type(R.id.edt_refund_reason, "患者已在线下就诊")
        refund.click(R.id.btn_submit)
        toastIs("提交成功")
        assertTrue(refund.isFinishing)
        // A freshly opened list shows the order as refunded.
        assertEquals(listOf("图文问诊", "已退款", "陈磊"), TestEnv.texts(myConsultations().second.rowWith("陈磊")).take(3))
    }
}
