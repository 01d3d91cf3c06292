/*
 * Robolectric tests for the Chat tab's two starting pages. A doctor who belongs to other teams
 * first sees a team list and can switch into one team's conversations and back. A doctor with only
 * an own team goes straight to that list. chatPage polls the ChatFragment's children until a page
 * of the wanted type has a view, and the rows helpers wait for bound view holders before reading
 * texts.
 */
package com.selnevel.www

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.chat.ChatFragment
import com.selnevel.www.ui.chat.ChatListFragment
import com.selnevel.www.ui.chat.rong.CustomConversationNewsFragment
import io.rong.imkit.IMCenter
import io.rong.imlib.model.Conversation
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /** The page the Chat tab shows now, once it is of [type]. */
    private fun <T> MainActivity.chatPage(type: Class<T>): T = tab("消息").let { TestEnv.waitFor {
        val chat = supportFragmentManager.fragments.firstOrNull { it is ChatFragment }
        // A fragment counts only once its view exists, so calls to requireView on the returned
        // page do not fail.
        chat?.childFragmentManager?.fragments?.firstOrNull { type.isInstance(it) && it.view != null }?.let { type.cast(it) }
    } }

    /**
     * Most pages use R.id.recycler_view, so that id is the default.
     */
    private fun rows(root: View, id: Int = R.id.recycler_view): RecyclerView = root.findViewById(id)

    private fun RecyclerView.texts(position: Int): List<String> =
        TestEnv.waitFor { findViewHolderForAdapterPosition(position) }.itemView.let { TestEnv.texts(it) }

    @Test
    fun doctorInOtherTeamsSeesTheTeamListAndSwitchesBetweenTeams() {
        // The message arrives before sign-in, so the team row later shows an unread count of 1,
        // and the conversation shows it as its last text.
        IMCenter.getInstance().receiveMessage(Conversation.ConversationType.GROUP, "group_20003", "user_20003", TextMessage.obtain("医生您好"))
        val main = signIn()
        val teams = main.chatPage(CustomConversationNewsFragment::class.java)
        val list = rows(teams.requireView())
        // Two rows are expected, the doctor's own patients first and then the one other team.
        TestEnv.waitFor { if (list.adapter?.itemCount == 2) true else null }
        assertEquals(listOf("我的患者"), list.texts(0))
        assertEquals(listOf("王主任的团队", "1"), list.texts(1))

        TestEnv.waitFor { list.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        val team = main.chatPage(ChatListFragment::class.java)
        // The title text begins with a space, and the assertion expects it.
        assertEquals(" 王主任的团队", team.requireView().findViewById<TextView>(R.id.base_title_tv).text.toString())
        val patients = rows(team.requireView())
        TestEnv.waitFor { if (patients.adapter?.itemCount == 1) true else null }
        assertEquals("刘洋", patients.texts(0)[0])
        // In a conversation row, text 0 is the patient's name and text 2 the last message.
        assertEquals("医生您好", patients.texts(0)[2])

        // Back returns to the team list, and chatPage waits until that page is showing again.
        team.requireView().findViewById<View>(R.id.toolbar_back).performClick()
        main.chatPage(CustomConversationNewsFragment::class.java)
    }

    @Test
    fun doctorWithOnlyOwnTeamSeesItsListDirectly() {
        // A freshly made doctor belongs to no other team, so the team list is skipped, the back
        // button is hidden and the empty-state text appears.
        val main = signIn(newDoctor().phone())
        val list = main.chatPage(ChatListFragment::class.java)
        assertEquals(View.GONE, list.requireView().findViewById<View>(R.id.toolbar_back).visibility)
        TestEnv.waitFor { if (TestEnv.texts(list.requireView()).contains("暂无消息")) true else null }
    }
}
