package com.selnevel.www

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.rong.CustomConversationListFragment
import com.selnevel.www.ui.prescription.activity.AdviceDetailActivity
import com.selnevel.www.ui.prescription.activity.PrescriptionDetailActivity
import com.selnevel.www.widget.rong.CustomizeAdviseMessage
import com.selnevel.www.widget.rong.CustomizeAdviseMessageItemProvider
import io.rong.imkit.IMCenter
import io.rong.imkit.model.UiMessage
import io.rong.imkit.userinfo.RongUserInfoManager
import io.rong.imkit.utils.RouteUtils
import io.rong.imkit.widget.adapter.IViewProviderListener
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Instant messaging: connecting after sign-in, a team's conversations as messages arrive, message cards. */
@RunWith(RobolectricTestRunner::class)
class ImTest {
    private val store get() = TestEnv.server.store()

    @After
    fun forgetConversationScreen() = RouteUtils.registerActivity(RouteUtils.RongActivityType.ConversationActivity, null)

    @Test
    fun imConnectsAfterSignInAndStoresTheDoctorsUserId() {
        signIn()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("global_param", Context.MODE_PRIVATE)
        assertEquals("doctor_10001", TestEnv.waitFor { prefs.getString("target_id", null) })
        assertEquals("医生-李明", RongUserInfoManager.getInstance().getUserInfo("doctor_10001").name)
    }

    @Test
    fun anArrivingMessageRaisesItsConversationsCountAndATapOpensTheConversation() {
        // The app's conversation screen is not in the build yet; the route goes to whatever is registered.
        RouteUtils.registerActivity(RouteUtils.RongActivityType.ConversationActivity, Activity::class.java)
        val doctor = newDoctor()
        val group = store.addTeamConversation(doctor, "20001", "1")
        val main = signIn(doctor.phone())
        main.tab("消息")
        val list = main.list { it is CustomConversationListFragment }
        assertEquals(View.GONE, list.rowWith("王芳").findViewById<View>(R.id.tv_unread_count).visibility)

        IMCenter.getInstance().receiveMessage(Conversation.ConversationType.GROUP, group, "user_20001", TextMessage.obtain("头有点晕"))
        LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
        TestEnv.waitFor { TestEnv.texts(list.rowWith("王芳")).takeIf { it.containsAll(listOf("头有点晕", "1")) } }

        list.rowWith("王芳").performClick()
        val chat = main.opens(Activity::class.java)
        assertEquals("group" to group, chat.getStringExtra("ConversationType") to chat.getStringExtra("targetId"))
        val info = chat.getSerializableExtra("conversationInfo") as CustomConversationList
        assertEquals(listOf(group, "20001", doctor.id().toString(), "1"), listOf(info.targetId, info.userId, info.leadId, info.mSelf))
    }

    @Test
    fun anAdviceCardOpensThePrescriptionSheetWhenItHoldsOnlyWesternDrugsElseTheAdviceDetail() {
        val main = signIn()
        fun tap(preCardOrdId: String) = CustomizeAdviseMessageItemProvider().run {
            val card = UiMessage(Message.obtain("group_20003", Conversation.ConversationType.GROUP,
                CustomizeAdviseMessage.obtain("刘洋", "1", "45", "2型糖尿病", "", "30003", preCardOrdId)))
            val holder = onCreateViewHolder(FrameLayout(main), 1)
            bindViewHolder(holder, card, 0, listOf(card), object : IViewProviderListener<UiMessage> {})
            (holder.itemView as ViewGroup).getChildAt(0).performClick()
        }
        val western = preCard("13800000001", needAuth = 0)
        tap(western)
        main.opens(PrescriptionDetailActivity::class.java).run {
            assertEquals("30003" to western, getStringExtra("inquiryOrdId") to getStringExtra("preCardOrdId"))
        }
        val herbal = preCard("13800000001", needAuth = 0,
            """{"prodSourceHosId":"1201","amount":"3","dayNum":"3","ordMobileTcmFeeDetailDtoList":[{"prodId":"H001","singleDose":"10"}]}""")
        tap(herbal)
        main.opens(AdviceDetailActivity::class.java).run {
            assertEquals("30003" to herbal, getStringExtra("inquiryOrdId") to getStringExtra("preCardOrdId"))
        }
    }
}
