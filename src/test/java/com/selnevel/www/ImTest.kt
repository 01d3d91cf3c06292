/*
 * Drives the app's RongCloud IM integration under Robolectric: sign-in connecting the IM client, a
 * team conversation row and the message tab's unread badge reacting to incoming and sent messages,
 * custom card providers starting their screens, and system notices posting LiveEventBus events or
 * opening the offline dialog. Messages enter through IMCenter.receiveMessage, and system notices
 * are first decoded with RongIMClient.decode, so the app's listeners and providers handle them as
 * ordinary traffic. Cards are tested by creating and binding a provider's view holder directly and
 * clicking its first child. Each test then checks which Activity started and with what extras.
 */
package com.selnevel.www

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.base.OfflineDialogActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.rong.ConversationActivity
import com.selnevel.www.ui.chat.rong.CustomConversationListFragment
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.mine.login.LoginActivity
import com.selnevel.www.ui.prescription.activity.AdviceDetailActivity
import com.selnevel.www.ui.prescription.activity.PrescriptionDetailActivity
import com.selnevel.www.widget.rong.CustomizeAdviseMessage
import com.selnevel.www.widget.rong.CustomizeAdviseMessageItemProvider
import com.selnevel.www.widget.rong.CustomizeArticleMessage
import com.selnevel.www.widget.rong.CustomizeArticleMessageItemProvider
import com.selnevel.www.widget.rong.CustomizeInquiryMessage
import com.selnevel.www.widget.rong.CustomizeInquiryMessageItemProvider
import com.selnevel.www.widget.rong.VisitTaskMessage
import com.selnevel.www.widget.rong.VisitTaskMessageItemProvider
import com.selnevel.www.ui.web.WebViewArticleActivity
import com.selnevel.www.ui.web.WebViewInquiryActivity
import com.selnevel.www.ui.visit.VisitPlanDetailActivity
import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider
import io.rong.imlib.model.MessageContent
import io.rong.imkit.IMCenter
import io.rong.imkit.model.UiMessage
import io.rong.imkit.userinfo.RongUserInfoManager
import io.rong.imkit.widget.adapter.IViewProviderListener
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.LocalMessageStore
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Instant messaging: connecting after sign-in, a team's conversations as messages arrive, message cards, system notices. */
@RunWith(RobolectricTestRunner::class)
class ImTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    private val store get() = TestEnv.server.store()

    @Test
    fun imConnectsAfterSignInAndStoresTheDoctorsUserId() {
        signIn()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("global_param", Context.MODE_PRIVATE)
        // The IM user id is written to the global_param preferences some time after sign-in, so it
        // is polled, not read once.
        assertEquals("doctor_10001", TestEnv.waitFor { prefs.getString("target_id", null) })
        // After connecting, the user info cache must hold the doctor's display name under that
        // same id.
        assertEquals("医生-李明", RongUserInfoManager.getInstance().getUserInfo("doctor_10001").name)
    }

    @Test
    fun anArrivingMessageRaisesItsConversationsCountReadingItClearsTheCountAndATapOpensTheConversation() {
        // A new doctor, so the team conversation and its unread counts belong to this test only.
        val doctor = newDoctor()
        val group = store.addTeamConversation(doctor, "20001", "1")
        // Each call delivers a text into the group from the patient's user id, the same way
        // incoming traffic arrives.
        fun receive(text: String) = IMCenter.getInstance().receiveMessage(Conversation.ConversationType.GROUP, group, "user_20001", TextMessage.obtain(text))
        // Unread total over all group conversations, read from LocalMessageStore; the badge is
        // compared with this total, not a fixed number, because other conversations may add to it.
        fun unread() = LocalMessageStore.unreadCount(Conversation.ConversationType.GROUP)
        // Waits until the tab whose label starts with 消息 shows the count in brackets, or the bare
        // label when the count is zero; every touchable in the tab bar is cast to TextView, so all
        // of them must be TextViews.
        fun MainActivity.chatTabShows(count: Int) = TestEnv.waitFor {
            findViewById<ViewGroup>(R.id.layout_tabs).touchables.map { (it as TextView).text.toString() }.first { it.startsWith("消息") }
                .takeIf { it == if (count > 0) "消息($count)" else "消息" }
        }
        receive("在吗") // in store before the app's screens start, as after a fresh start
        val main = signIn(doctor.phone())
        main.tab("消息")
        val list = main.list { it is CustomConversationListFragment }
        // The row must show the first text and an unread count of 1 before the badge is checked.
        TestEnv.waitFor { TestEnv.texts(list.rowWith("王芳")).takeIf { it.containsAll(listOf("在吗", "1")) } }
        main.chatTabShows(unread())

        receive("头有点晕")
        // The second message updates the same row to the new text and a count of 2.
        TestEnv.waitFor { TestEnv.texts(list.rowWith("王芳")).takeIf { it.containsAll(listOf("头有点晕", "2")) } }
        main.chatTabShows(unread())

        // Unread from other conversations: the total minus this conversation's 2, which is where
        // the badge should drop once this conversation is read.
        val others = unread() - 2
        list.rowWith("王芳").performClick()
        val chat = main.next(ConversationActivity::class.java)
        // The type travels as the string group, with the group id as targetId.
        assertEquals("group" to group, chat.intent.getStringExtra("ConversationType") to chat.intent.getStringExtra("targetId"))
        val info = chat.intent.getSerializableExtra("conversationInfo") as CustomConversationList
        // conversationInfo must carry the group id, the patient's user id, the doctor's id as
        // leadId, and mSelf echoing the "1" given to addTeamConversation.
        assertEquals(listOf(group, "20001", doctor.id().toString(), "1"), listOf(info.targetId, info.userId, info.leadId, info.mSelf))
        main.chatTabShows(others)
        // Opening the conversation hides the row's unread badge (GONE) instead of showing zero.
        TestEnv.waitFor { list.rowWith("王芳").findViewById<View>(R.id.tv_unread_count).takeIf { it.visibility == View.GONE } }
        receive("还在吗") // read as it arrives, the conversation being open
        // A message that arrives while the conversation is open is read at once, so the badge
        // stays at others.
        main.chatTabShows(others)
        TestEnv.waitFor { list.rowWith("王芳").takeIf { "还在吗" in TestEnv.texts(it) && it.findViewById<View>(R.id.tv_unread_count).visibility == View.GONE } }
        // rc_extension is the input bar; its edit field and send button are looked up among its
        // touchables and polled for, since the bar is filled in after the screen starts.
        val bar = chat.findViewById<ViewGroup>(R.id.rc_extension)
        TestEnv.waitFor { bar.touchables.firstOrNull { it is EditText } as EditText? }.setText("请描述一下症状")
        TestEnv.waitFor { bar.touchables.firstOrNull { it is TextView && it.text.toString() == "发送" } }.performClick()
        // The sent text becomes the row's last message and, being outgoing, leaves the unread
        // badge hidden.
        TestEnv.waitFor { list.rowWith("王芳").takeIf { "请描述一下症状" in TestEnv.texts(it) } }
        assertEquals(View.GONE, list.rowWith("王芳").findViewById<View>(R.id.tv_unread_count).visibility)
    }

    @Test
    fun anAdviceCardOpensThePrescriptionSheetWhenItHoldsOnlyWesternDrugsElseTheAdviceDetail() {
        val main = signIn()
        // Creates and binds the advice card provider's view holder for a card carrying
        // preCardOrdId, then clicks the item's first child the way a tap would.
        fun tap(preCardOrdId: String) = CustomizeAdviseMessageItemProvider().run {
            val card = UiMessage(Message.obtain("group_20003", Conversation.ConversationType.GROUP,
                CustomizeAdviseMessage.obtain("刘洋", "1", "45", "2型糖尿病", "", "30003", preCardOrdId)))
            val holder = onCreateViewHolder(FrameLayout(main), 1)
            bindViewHolder(holder, card, 0, listOf(card), object : IViewProviderListener<UiMessage> {})
            (holder.itemView as ViewGroup).getChildAt(0).performClick()
        }
        // A pre-card with no herbal part, which counts as western drugs only.
        val western = preCard("13800000001", needAuth = 0)
        tap(western)
        // opens checks the Activity the main screen started next; both screens receive the card's
        // inquiry order id and the pre-card id.
        main.opens(PrescriptionDetailActivity::class.java).run {
            assertEquals("30003" to western, getStringExtra("inquiryOrdId") to getStringExtra("preCardOrdId"))
        }
        // The JSON adds a herbal fee list (ordMobileTcmFeeDetailDtoList), so the same card must
        // now open the advice detail instead.
        val herbal = preCard("13800000001", needAuth = 0,
            """{"prodSourceHosId":"1201","amount":"3","dayNum":"3","ordMobileTcmFeeDetailDtoList":[{"prodId":"H001","singleDose":"10"}]}""")
        tap(herbal)
        main.opens(AdviceDetailActivity::class.java).run {
            assertEquals("30003" to herbal, getStringExtra("inquiryOrdId") to getStringExtra("preCardOrdId"))
        }
    }

    /** A system notice of [type] from the backend, as the RongCloud stand-in receives and decodes it. */
    private fun notice(type: Int, content: String = "") = IMCenter.getInstance().receiveMessage(Conversation.ConversationType.SYSTEM,
        "system", "admin", RongIMClient.decode("RL:NotificationMsg", """{"type":$type,"content":"$content"}""".toByteArray()))

    @Test
    fun articleQuestionnaireAndVisitCardsOpenTheirPages() {
        val main = signIn()
        // Same create, bind and click path as the advice card, generalised to any provider and
        // content.
        fun tap(provider: BaseMessageItemProvider<*>, content: MessageContent) {
            val card = UiMessage(Message.obtain("group_20003", Conversation.ConversationType.GROUP, content))
            val holder = provider.onCreateViewHolder(FrameLayout(main), 1)
            provider.bindViewHolder(holder, card, 0, listOf(card), object : IViewProviderListener<UiMessage> {})
            (holder.itemView as ViewGroup).getChildAt(0).performClick()
        }
        // An article card opens the article web view with the card's URL.
        tap(CustomizeArticleMessageItemProvider(), CustomizeArticleMessage.obtain("1", "高血压饮食", "https://article.test/1.html", "", ""))
        assertEquals("https://article.test/1.html", main.opens(WebViewArticleActivity::class.java).getStringExtra("url"))
        // A questionnaire card opens the inquiry web view with its own URL.
        tap(CustomizeInquiryMessageItemProvider(), CustomizeInquiryMessage.obtain("9", "", "术后随访表", "https://form.test/9"))
        assertEquals("https://form.test/9", main.opens(WebViewInquiryActivity::class.java).getStringExtra("url"))
        // A visit task card passes its first field as visitTaskId.
        tap(VisitTaskMessageItemProvider(), VisitTaskMessage.obtain("77", "术后随访", "", "10001", "20003", "5", "刘洋", ""))
        assertEquals("77", main.opens(VisitPlanDetailActivity::class.java).getStringExtra("visitTaskId"))
    }

    @Test
    fun noticesOfStatusChangesPostTheirRefreshEvents() {
        val main = signIn()
        val posted = mutableListOf<String>()
        // Watches the four refresh keys, tied to the main screen's lifecycle, and appends each
        // delivery in the order it arrives.
        listOf("refresh_home_status", "refresh_advise_status", "refresh_repeat_number", "refresh_family_doc_number").forEach { key ->
            LiveEventBus.get().with(key).observe(main, Observer { posted += key })
        }
        // quiet after each notice keeps the events in sending order. Types 1, 2 and 3 each post
        // refresh_home_status; 5 posts the advise status, 6 the repeat number and 10 the family
        // doctor number.
        listOf(1, 2, 3, 5, 6, 10).forEach { notice(it); TestEnv.quiet() }
        assertEquals(listOf("refresh_home_status", "refresh_home_status", "refresh_home_status", "refresh_advise_status",
            "refresh_repeat_number", "refresh_family_doc_number"), posted)
    }

    @Test
    fun membershipNoticesForceTheDoctorOfflineAndTheDialogSignsOut() {
        signIn()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Pops started activities from the application until one is OfflineDialogActivity; any
        // other started intent popped along the way is dropped.
        val next = { TestEnv.waitFor { app.nextStartedActivity?.takeIf { it.component?.className == OfflineDialogActivity::class.java.name } } }
        // Notice types 7, 8 and 9 each start the dialog and pass their own number as the type
        // extra.
        assertEquals(listOf(7, 8, 9), listOf(7, 8, 9).map { notice(it, "王主任"); next().getIntExtra("type", 0) })

        notice(9, "王主任")
        // The intent from a new type 9 notice builds the dialog; its text names the doctor given
        // as the notice content.
        val dialog = Robolectric.buildActivity(OfflineDialogActivity::class.java, next()).setup().get()
        assertTrue(TestEnv.texts(dialog.window.decorView).any { it.startsWith("医生王主任已和您解除成员关系") })
        // Confirming signs out: the token becomes empty and LoginActivity is started next.
        dialog.click(R.id.btn_submit)
        assertEquals("", GlobalParam.token)
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
