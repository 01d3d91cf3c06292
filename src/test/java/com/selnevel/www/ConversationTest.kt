/*
 * Robolectric tests of the conversation screen reached from the Chat tab. Each test builds a
 * doctor and its patients' consultations in the stub store, signs in, opens a conversation by
 * patient name and then drives the header, sending, the prescribing buttons, the "+" plugins and
 * calls. Outcomes are read back three ways: a consultation's state from the team conversation list
 * (state), the notices sent to the patient (notices), and the newest local group message (latest).
 * chat and open reach the screen, and send, button and plugin act on it through views found by
 * visible text. The tear-down clears the static hooks on IMCenter, MultiVideoCallActivity and
 * ConversationActivity as well as finishing the app's work.
 */
package com.selnevel.www

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.extension.Constant
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.ui.chat.rong.ConversationActivity
import com.selnevel.www.ui.chat.rong.CustomConversationListFragment
import com.selnevel.www.ui.chat.rong.CustomConversationNewsFragment
import com.selnevel.www.ui.mine.ReportActivity
import com.selnevel.www.ui.prescription.activity.AdviseExamineActivity
import com.selnevel.www.ui.prescription.activity.DoctorAdviseActivity
import com.selnevel.www.ui.prescription.activity.RefundActivity
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.visit.VisitActivity
import com.selnevel.www.widget.rong.CustomizeArticleMessage
import com.selnevel.www.widget.rong.CustomizeInquiryMessage
import io.rong.callkit.MultiVideoCallActivity
import io.rong.imkit.IMCenter
import io.rong.imkit.conversation.extension.RongExtension
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.LocalMessageStore
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The conversation screen, opened from the Chat tab: header, sending, prescribing buttons, the plugin panel, calls. */
@RunWith(RobolectricTestRunner::class)
class ConversationTest {
    /**
     * This is a getter, so every use asks the current TestEnv.server for its store.
     */
    private val store get() = TestEnv.server.store()

    /**
     * It clears static hooks, which would otherwise stay set on these classes into the next test
     * in the same JVM.
     */
    @After
    fun forgetTheConversationScreen() {
        TestEnv.finish()
        IMCenter.getInstance().setMessageInterceptor(null)
        MultiVideoCallActivity.setMiRongCallListener(null)
        ConversationActivity.setSendActivityData(null)
    }

    /** A new doctor (prescribing rights [auth]) whose patients have the given consultations (userId to fields), all at brand 1. */
    private fun doctorWith(auth: String, vararg consultations: Pair<String, Map<String, Any>>): Pair<Store.Doctor, List<JsonObject>> {
        val d = newDoctor()
        // The auth string lists the prescribing rights. With "1" the herbal button is refused,
        // while "1,2" opens both sheets.
        store.setPrescriptionAuth(d, auth)
        // Every missing field gets a default: buyType 0, state 13, payState 1, createState 0,
        // empty description. For example, mapOf("state" to 11) creates a consultation in state 11
        // with every other default. The as Int? casts throw ClassCastException if a map value has
        // another type.
        return d to consultations.map { (userId, f) ->
            store.newConsultation(d, userId, "1", f["buyType"] as Int? ?: 0, f["state"] as Int? ?: 13, f["payState"] as Int? ?: 1,
                f["createState"] as Int? ?: 0, f["description"] as String? ?: "")
        }
    }

    /** The conversation with [name] in the team list the Chat tab shows to a doctor of one team. */
    private fun MainActivity.chat(name: String): ConversationActivity {
        tab("消息")
        return open(name)
    }

    /** The conversation with [name] in the patient list the Chat tab shows now. */
    private fun MainActivity.open(name: String): ConversationActivity {
        // The conversation list fragment is picked by type, and its row is picked by the patient's
        // name.
        list { it is CustomConversationListFragment }.rowWith(name).performClick()
        val chat = next(ConversationActivity::class.java)
        // Waiting for a non-empty patient name makes sure the header has loaded before any test
        // reads or taps it.
        TestEnv.waitFor { chat.text(R.id.tv_patient_name).takeIf { it.isNotEmpty() } }
        return chat
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * isShown is false when the view or any ancestor is not visible, so text that exists but is
     * hidden never matches.
     */
    private fun View.withText(text: String): View = TestEnv.waitFor { find(this) { it is TextView && it.text.toString() == text && it.isShown } }
    /**
     * Depth-first search in child order: the view itself is tested first, then each child's
     * subtree, and the first match wins. A non-group view that fails the test yields null.
     */
    private fun find(v: View, test: (View) -> Boolean): View? =
        if (test(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    private fun ConversationActivity.messages() = findViewById<RecyclerView>(R.id.rc_message_list)
    /**
     * It returns the adapter position of the first message row whose texts include the given text,
     * and waits while no row has it.
     */
    private fun ConversationActivity.shows(text: String) = TestEnv.waitFor {
        val list = messages()
        (0 until list.adapter!!.itemCount).firstOrNull { TestEnv.texts(list.row(it)).contains(text) }
    }

    /**
     * The first EditText inside the extension bar is taken as the input. The send button is then
     * found by its visible text and tapped.
     */
    private fun ConversationActivity.send(text: String) {
        val bar = findViewById<RongExtension>(R.id.rc_extension)
        (find(bar) { it is EditText } as EditText).setText(text)
        bar.withText("发送").performClick()
    }

    /** Taps the button [title] above the input bar. */
    private fun ConversationActivity.button(title: String) = findViewById<View>(R.id.rc_layout_btn).withText(title).performClick()

    /** Taps the plugin [title] of the "+" panel. */
    private fun ConversationActivity.plugin(title: String) {
        val bar = findViewById<RongExtension>(R.id.rc_extension)
        // The "+" button is tapped only when the plugin title is not already visible, so calling
        // plugin twice with the panel still open does not tap "+" again.
        if (find(bar) { it is TextView && it.text == title && it.isShown } == null) bar.withText("+").performClick()
        bar.withText(title).performClick()
    }

    /**
     * The dialog is chosen by the exact text of its tv_content view.
     */
    private fun dialogText(text: String) = newDialog { it.findViewById<TextView>(R.id.tv_content)?.text?.toString() == text }

    /**
     * The consultation is found in the doctor's team list by comparing payOrderId JSON elements by
     * value. first throws if it is missing.
     */
    private fun state(d: Store.Doctor, c: JsonObject) = store.teamConversations(d, "${d.id()}", emptyMap()).map { it.asJsonObject }
        .first { it.get("payOrderId") == c.get("payOrderId") }.get("state").asInt

    /**
     * These are the patient's notices for this consultation's order, of one kind such as
     * "message", "inquiry", "article" or "call".
     */
    private fun notices(c: JsonObject, kind: String) = store.patientNotices(c.get("userId").asString)
        .filter { it.get("inquiryOrdId") == c.get("payOrderId") && it.get("kind").asString == kind }

    /**
     * Index 0 of the one-entry history result is the content of the group's newest stored message.
     * It throws if the group has no messages.
     */
    private fun latest(c: JsonObject) = LocalMessageStore.history(Conversation.ConversationType.GROUP, c.get("ryGroupId").asString, -1, 1)[0].content

    @Test
    fun headerShowsThePatientAndOpensThePendingAuditsTheCasesAndTheIllness() {
        // A pre-card needing audit is set up for the team lead, so the pending-audit banner has
        // something to count.
        preCard("13800000001", needAuth = 1)
        val chat = signIn("13800000002").chat("刘洋")
        assertEquals("45", chat.text(R.id.tv_patient_sex_age))
        val pending = store.pendingAuditOfPatient(store.findByPhone("13800000002"), "20003")[0]
        TestEnv.waitFor { chat.findViewById<View>(R.id.layout_wait_examine).takeIf { it.isShown } }
        // The banner shows the same count that the store reports as pending for patient 20003.
        assertEquals("$pending", chat.text(R.id.tv_examine_num))
        chat.click(R.id.layout_wait_examine)
        chat.opens(AdviseExamineActivity::class.java)
        chat.click(R.id.btn_history_advise)
        assertEquals("20003", chat.opens(HistoricalCasesActivity::class.java).getStringExtra("userId"))
        chat.click(R.id.btn_advise_data)
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The first four popup texts are name, age, phone and description. The last is a
        // placeholder text when the order has no description.
        assertEquals(listOf("刘洋", "45岁", "13900000003", "暂无病情描述"), TestEnv.texts(pop.contentView).take(4))
    }

    @Test
    fun illnessCardOpensThePopupWithTheOrdersDescriptionAndNoAuditBannerWithoutPending() {
        // The description given here must come back as the popup's fourth text.
        val (d, cs) = doctorWith("1,2", "20008" to mapOf("description" to "反复咳嗽三天，夜间加重"))
        val chat = signIn(d.phone()).chat("吴婷")
        TestEnv.quiet()
        // With no pending audits the banner stays GONE.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.layout_wait_examine).visibility)
        // As the disease card does when tapped (CustomizeMessageItemProvider): its order id on "show_pop".
        LiveEventBus.get().with("show_pop").postValue(cs[0].get("payOrderId").asString)
        // Only a popup that is actually showing ends the wait.
        val pop = TestEnv.waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        assertEquals(listOf("吴婷", "40岁", "13900000008", "反复咳嗽三天，夜间加重"), TestEnv.texts(pop.contentView).take(4))
    }

    @Test
    fun sentTextAppearsIsReportedOncePer180SecondsPerConversationAndStartsTheOrder() {
        // Both consultations start in state 11, and the first message sent is what moves one to
        // 13.
        val (d, cs) = doctorWith("1,2", "20008" to mapOf("state" to 11), "20007" to mapOf("state" to 11))
        val main = signIn(d.phone())
        val chat = main.chat("吴婷")
        chat.send("您好，请说一下症状")
        chat.shows("您好，请说一下症状")
        TestEnv.waitFor { if (state(d, cs[0]) == 13) true else null }
        chat.send("有发热吗？")
        chat.shows("有发热吗？")
        TestEnv.quiet()
        // Two sends in a row produce a single "message" notice (type "3", the first text), because
        // the second falls inside the 180-second window.
        assertEquals(listOf("3" to "您好，请说一下症状"), notices(cs[0], "message").map { it.get("type").asString to it.get("message").asString })
        // Setting the last send time 181 000 ms in the past puts it just outside the 180-second
        // window, so the next send is reported and the count becomes 2.
        GlobalParam.saveSendMessageTime(cs[0].get("ryGroupId").asString, System.currentTimeMillis() - 181_000)
        chat.send("量一下体温")
        TestEnv.waitFor { notices(cs[0], "message").takeIf { it.size == 2 } }

        chat.finish()
        // The timer is kept per group id: the other consultation's first message is reported even
        // though a message was just reported for the first one.
        val other = main.open("陈磊")
        other.send("您好")
        TestEnv.waitFor { notices(cs[1], "message").takeIf { it.size == 1 } }
    }

    @Test
    fun patientsMessageAppearsInTheOpenConversation() {
        val (d, cs) = doctorWith("1,2", "20008" to mapOf())
        val chat = signIn(d.phone()).chat("吴婷")
        // A text from user_20008 is fed into the open group, as if the patient had sent it.
        IMCenter.getInstance().receiveMessage(Conversation.ConversationType.GROUP, cs[0].get("ryGroupId").asString, "user_20008", TextMessage.obtain("医生，我今天好多了"))
        chat.shows("医生，我今天好多了")
    }

    @Test
    fun prescribingButtonsOpenTheAdviceSheetWithTheRightElseExplainTheMissingRight() {
        val (d, cs) = doctorWith("1", "20008" to mapOf())
        val chat = signIn(d.phone()).chat("吴婷")
        chat.button("开西/成药")
        val sheet = chat.opens(DoctorAdviseActivity::class.java)
        val detail = sheet.getSerializableExtra("adviseData") as DoctorAdviseDetail
        // With right "1" the Western sheet opens as type WM with one blank fee row.
        assertEquals(Constant.SubjectType.WM to 1, detail.adviseType to detail.ordWmResDto!!.ordWmFeeResDtoList.size)
        assertEquals(cs[0].get("ryGroupId").asString, (sheet.getSerializableExtra("info") as AdviseInfo).targetId)
        chat.button("开中草药")
        dialogText("抱歉，您没有该处方权限\n如有问题，请联系客服。")
        // A refused button starts no activity.
        assertNull(shadowOf(chat).nextStartedActivity)
    }

    @Test
    fun adviceSentFromTheSheetArrivesAsACardWithThePharmacistNotice() {
        val (d, cs) = doctorWith("1,2", "20008" to mapOf("state" to 11))
        val chat = signIn(d.phone()).chat("吴婷")
        chat.button("开西/成药")
        val intent = chat.opens(DoctorAdviseActivity::class.java)
        // The doctor fills in the blank row and the diagnosis on the sheet.
        val info = intent.getSerializableExtra("info") as AdviseInfo
        val detail = intent.getSerializableExtra("adviseData") as DoctorAdviseDetail
        val diagnosed = arrayListOf(DiagnosisBean(diseaseName = "急性支气管炎"))
        // The sheet is given an institution, a source type and a diagnosis, both in the info extra
        // and in the detail's diagnosis.
        info.prodSourceHosId = "1101"; info.prodSourceType = "1"; info.mDiagnosisSubmitBean!!.preDiagnosis2 = diagnosed
        detail.ordMobileDiagnosisDto!!.preDiagnosis2 = diagnosed
        detail.ordWmResDto!!.ordWmFeeResDtoList[0] = OrdMobileWmDto(prodSourceHosId = "1101", wmList = arrayListOf(OrdMobileWmFeeDetailDto().apply {
            prodId = "W001"; itemId = "W001"; genericName = "苯磺酸氨氯地平片"; prodName = "络活喜"; prodSpec = "5mg*7片"
            amount = "2"; unit = "1"; prodUnit = "1"; usageType = "1"; singleDose = "5"; doseUnit = "5"; frequency = "11"; dayNum = "14"
            // totalPrice 66000 is amount 2 × retailPrice 33000.
            retailPrice = "33000"; splitPrice = "33000"; isSplit = "0"; formNum = "7"; totalPrice = 66000
        }))
        // The sheet is built by hand from the intent carrying the edited extras, because
        // Robolectric only recorded the start.
        val sheet = Robolectric.buildActivity(DoctorAdviseActivity::class.java, intent.putExtra("info", info).putExtra("adviseData", detail)).setup().get()
        sheet.click(R.id.btn_submit)
        // The regulations notice is confirmed only if it is the dialog found and its text starts
        // with that prefix. Otherwise the chain yields null and nothing is tapped.
        dialogWith(R.id.tv_content).takeIf { it.findViewById<TextView>(R.id.tv_content).text.startsWith("根据互联网诊疗相关规定") }
            ?.findViewById<View>(R.id.btn_submit)?.performClick()
        dialogSaying("请输入签名密码").findViewById<View>(R.id.btn_submit).performClick()
        toastIs("发送成功")
        chat.shows("急性支气管炎")
        // Besides the diagnosis card, the conversation must show the note that the prescription
        // went to the pharmacist for review.
        chat.shows("已将处方提交至药师审核，审核通过后会发送")
        TestEnv.waitFor { if (state(d, cs[0]) == 13) true else null }
    }

    @Test
    fun herbalButtonOpensTheHerbalSheetAndTreatmentOpensOneCheckSheetUnlessARenewal() {
        // In these tests 20007 opens as 陈磊. Its createState 5 marks it as a renewal, for which
        // treatment is refused.
        val (d, cs) = doctorWith("1,2", "20008" to mapOf(), "20007" to mapOf("createState" to 5))
        val main = signIn(d.phone())
        val chat = main.chat("吴婷")
        chat.button("开中草药")
        val herbal = chat.opens(DoctorAdviseActivity::class.java).getSerializableExtra("adviseData") as DoctorAdviseDetail
        // The herbal button opens the TCM sheet with one blank fee row.
        assertEquals(Constant.SubjectType.TCM to 1, herbal.adviseType to herbal.ordTcmResDto!!.ordTcmFeeResDtoList.size)
        chat.button("诊疗")
        assertEquals(Constant.SubjectType.CHECKOUT, (chat.opens(DoctorAdviseActivity::class.java).getSerializableExtra("adviseData") as DoctorAdviseDetail).adviseType)
        // Nothing else was started after the one treatment sheet.
        assertNull(shadowOf(chat).nextStartedActivity)
        chat.finish()
        main.open("陈磊").button("诊疗")
        toastIs("续方不支持开诊疗")
    }

    @Test
    fun inquiryFormIsChosenSentAsACardAndNotifiedOnWeChat() {
        val (d, cs) = doctorWith("1,2", "20008" to mapOf())
        // A one-question form is saved for the doctor so the picker dialog has a row to choose.
        store.saveVisitForm(d, JsonParser().parse("""{"title":"咳嗽随访问诊单","form":[{"question":"还咳嗽吗？","type":3}]}""").asJsonObject)
        val chat = signIn(d.phone()).chat("吴婷")
        chat.plugin("发问诊单")
        // The wait ends only when the dialog's form list has at least one row.
        val forms = TestEnv.waitFor { dialogWith(R.id.recycler_inquiry).findViewById<RecyclerView>(R.id.recycler_inquiry).takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        forms.rowWith("咳嗽随访问诊单").performClick()
        val notice = TestEnv.waitFor { notices(cs[0], "inquiry").firstOrNull() }
        val card = latest(cs[0]) as CustomizeInquiryMessage
        // The card's answer id must equal the one in the patient's "inquiry" notice, which ties
        // the card to the stored answer.
        assertEquals(listOf("咳嗽随访问诊单", notice.get("mobileVisitAnswerId").asString), listOf(card.title, card.mobileVisitAnswerId))
    }

    @Test
    fun articleIsChosenSentAsACardAndNotified() {
        val (d, cs) = doctorWith("1,2", "20008" to mapOf())
        // Collecting article 102 puts it in the doctor's list. The picker must show more than one
        // row before the choice.
        store.collectArticle(d, 102)
        val chat = signIn(d.phone()).chat("吴婷")
        chat.plugin("科普文章")
        val articles = TestEnv.waitFor { dialogWith(R.id.recycler_article).findViewById<RecyclerView>(R.id.recycler_article).takeIf { (it.adapter?.itemCount ?: 0) > 1 } }
        articles.rowWith("家庭自测血压的正确方法").performClick()
        // The "article" notice must name article 102.
        TestEnv.waitFor { notices(cs[0], "article").firstOrNull { it.get("articleId").asInt == 102 } }
        assertEquals("家庭自测血压的正确方法", (latest(cs[0]) as CustomizeArticleMessage).title)
    }

    @Test
    fun visitReportAndServicePluginsOpenTheirScreens() {
        val (d, _) = doctorWith("1,2", "20008" to mapOf())
        val chat = signIn(d.phone()).chat("吴婷")
        chat.plugin("随访计划")
        assertEquals("20008", chat.opens(VisitActivity::class.java).getStringExtra("userId"))
        chat.plugin("举报")
        chat.opens(ReportActivity::class.java)
        chat.plugin("联系客服")
        // The customer-service plugin starts a dial intent, which is checked for its action and
        // number.
        val dial = TestEnv.waitFor { shadowOf(chat).nextStartedActivity }
        assertEquals(Intent.ACTION_DIAL to "tel:4000000000", dial.action to dial.dataString)
    }

    @Test
    fun endingNeedsContactThenAConfirmSendsTheEndNoticeAndEndsTheOrder() {
        // State 11 marks a consultation with no contact yet, for which ending is refused, while
        // the one in state 13 may end.
        val (d, cs) = doctorWith("1,2", "20008" to mapOf("state" to 11), "20007" to mapOf("state" to 13))
        val main = signIn(d.phone())
        val waiting = main.chat("吴婷")
        waiting.plugin("结束问诊")
        toastIs("您尚未与患者沟通，您需与患者沟通病情后才可结束问诊，若有疑问，请联系客服！")
        waiting.finish()
        val chat = main.open("陈磊")
        chat.plugin("结束问诊")
        dialogText("系统默认48小时后自动结束问诊，您是否现在结束此次问诊？").findViewById<View>(R.id.btn_submit).performClick()
        toastIs("操作成功")
        // The end notice is stored as an information message with extra "1".
        assertEquals("问诊已结束" to "1", (latest(cs[1]) as InformationNotificationMessage).let { it.message to it.extra })
        chat.shows("问诊已结束")
        // The store must show state 14 once the order has ended.
        TestEnv.waitFor { if (state(d, cs[1]) == 14) true else null }
        chat.plugin("结束问诊")
        toastIs("该订单已经结束问诊，请勿重复操作！")
        // Prescribing still opens the sheet after the consultation has ended.
        chat.button("开西/成药")
        chat.opens(DoctorAdviseActivity::class.java)
    }

    @Test
    fun refundIsRefusedWhenRefundedOrNotRefundableElseOpensTheRefund() {
        // In these tests the three patients open as 吴婷 (20008), 陈磊 (20007, already refunded:
        // payState 5 and state 15) and 周敏 (20006, createState 7, not refundable).
        val (d, cs) = doctorWith("1,2", "20008" to mapOf(), "20007" to mapOf("payState" to 5, "state" to 15), "20006" to mapOf("createState" to 7))
        val main = signIn(d.phone())
        main.chat("陈磊").also { it.plugin("退款"); toastIs("已退款") }.finish()
        main.open("周敏").also { it.plugin("退款"); toastIs("该订单无法退款") }.finish()
        val chat = main.open("吴婷")
        chat.plugin("退款")
        // The refund screen receives the order's payOrderId as inquiryOrdId.
        assertEquals(cs[0].get("payOrderId").asString, chat.opens(RefundActivity::class.java).getStringExtra("inquiryOrdId"))
    }

    @Test
    fun pictureIsPickedAndSentAndReported() {
        val (d, cs) = doctorWith("1,2", "20008" to mapOf())
        val chat = signIn(d.phone()).chat("吴婷")
        chat.plugin("图片")
        val pick = TestEnv.waitFor { shadowOf(chat).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A 40×30 RGB PNG is written to the cache dir, and its file URI is returned as the picked
        // image.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "chat.png").apply { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The picture counts as sent once an ImageView with a drawable appears in the message
        // list.
        TestEnv.waitFor { find(chat.messages()) { it is ImageView && it.drawable != null } }
        // A picture is reported as a "message" notice of type 2.
        TestEnv.waitFor { notices(cs[0], "message").firstOrNull { it.get("type").asInt == 2 } }
    }

    @Test
    fun phoneCallGoesThroughAVirtualNumberAndStartsTheOrder() {
        // buyType 11 with state 12 is a phone consultation that has not started yet.
        val (d, cs) = doctorWith("1,2", "20008" to mapOf("buyType" to 11, "state" to 12))
        val chat = signIn(d.phone()).chat("吴婷")
        chat.button("电话沟通")
        dialogText("为保护您的隐私，系统将用虚拟号码与患者建立通话，患者无法看到您的真实号码！").findViewById<View>(R.id.btn_submit).performClick()
        // The dial activity is read from the application's shadow, not from the conversation
        // activity's.
        val dial = TestEnv.waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals("tel:021-00000000", dial.dataString)
        // Exactly one "call" notice is sent per call.
        assertEquals(1, notices(cs[0], "call").size)
        TestEnv.waitFor { if (state(d, cs[0]) == 13) true else null }
    }

    @Test
    fun videoCallNeedsCameraAndMicrophoneThenReportsTheInvitationAndStartsTheOrderWhenAnswered() {
        val (d, cs) = doctorWith("1,2", "20008" to mapOf("buyType" to 15, "state" to 12))
        val chat = signIn(d.phone()).chat("吴婷")
        // For a video consultation (buyType 15) the button row adds 视频沟通 after the three
        // prescribing buttons.
        assertEquals(listOf("开西/成药", "开中草药", "诊疗", "视频沟通"), TestEnv.texts(chat.findViewById(R.id.rc_layout_btn)))
        chat.button("视频沟通")
        // Without camera and microphone permissions a dialog appears and no call activity starts.
        newDialog()
        assertNull(shadowOf(chat).nextStartedActivity)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        chat.button("视频沟通")
        val call = chat.next(MultiVideoCallActivity::class.java)
        val invite = TestEnv.waitFor { notices(cs[0], "message").firstOrNull() }
        // The invitation is reported as a "message" notice of type "9".
        assertEquals("9" to "医生邀请您[视频通话]", invite.get("type").asString to invite.get("message").asString)
        TestEnv.waitFor { if (state(d, cs[0]) == 13) true else null }
        call.findViewById<View>(android.R.id.content).withText("挂断").performClick()
        // Hanging up finishes the call activity.
        assertEquals(true, call.isFinishing)
    }

    @Test
    fun teamMemberWithoutFullRightsGetsThePrescribingButtonsOnlyAndNoPlugins() {
        val main = signIn()
        main.tab("消息")
        // This doctor reaches the patient list through the team row in the news fragment.
        main.list { it is CustomConversationNewsFragment }.rowWith("王主任的团队").performClick()
        val chat = main.open("刘洋")
        // No call button is shown, and each of the four plugins is refused with the no-permission
        // toast.
        assertEquals(listOf("开西/成药", "开中草药", "诊疗"), TestEnv.texts(chat.findViewById(R.id.rc_layout_btn)))
        for (plugin in listOf("发问诊单", "科普文章", "随访计划", "结束问诊")) {
            chat.plugin(plugin)
            toastIs("暂无该权限！")
        }
    }
}
