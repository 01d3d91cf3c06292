/*
 * Runs several tool screens end to end against the shared BackendServer: each test signs in, opens
 * a screen through its own launch helper, taps and types, then checks toasts and the server's
 * store. Accounts from newDoctor start without notices or packages, so counts there are exact; the
 * default sign-in shares whatever the store already holds. Store changes are polled with
 * TestEnv.waitFor because requests answer on other threads.
 */
package com.selnevel.www

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selnevel.www.ui.family.FamilyDoctorActivity
import com.selnevel.www.ui.home.activity.AddServicePackageActivity
import com.selnevel.www.ui.home.activity.ServicePackageActivity
import com.selnevel.www.ui.home.invitation.InvitationPatientActivity
import com.selnevel.www.ui.notice.NoticeListActivity
import com.selnevel.www.ui.notice.PublishNoticeActivity
import com.selnevel.www.ui.team.AddDoctorHelperActivity
import com.selnevel.www.ui.team.DoctorHelperListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Notices, team members, family-doctor orders, the invitation card and service packages, each from its screen's own launch. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    private val store get() = TestEnv.server.store()

    /** The first list of [type] on the screen that shows at least [rows] rows. */
    private fun <T : Fragment> FragmentActivity.list(type: Class<T>, rows: Int = 1): RecyclerView = TestEnv.waitFor {
        allFragments(supportFragmentManager.fragments).filter { type.isInstance(it) && it.view != null }
            .map { it.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
            .firstOrNull { (it.adapter?.itemCount ?: 0) >= rows }
    }

    @Test
    fun noticeIsPublishedWithPicturesEditedAndDeleted() {
        val d = newDoctor()
        signIn(d.phone())
        val notices = open(NoticeListActivity::class.java) { NoticeListActivity.launch(it) }
        // Waits for a fragment with a view before the add tap.
        TestEnv.waitFor { allFragments(notices.supportFragmentManager.fragments).firstOrNull { it.view != null } }
        notices.click(R.id.btn_add)
        val publish = notices.next(PublishNoticeActivity::class.java)
        publish.click(R.id.btn_submit)
        toastIs("请输入公告内容")
        publish.type(R.id.edt_content, "本周三下午停诊")
        // The bytes only make the picked file non-empty; their values play no part.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "notice.png").apply { writeBytes(ByteArray(32) { it.toByte() }) }
        val pictures = publish.findViewById<RecyclerView>(R.id.recycler_img)
        for (n in 1..2) {
            // The add tile is the last row, so after each pick the row count is the pictures plus
            // one: n = 1 gives 2, n = 2 gives 3.
            pictures.row(pictures.adapter!!.itemCount - 1).findViewById<View>(R.id.btn_add).performClick()
            publish.pickFromGallery(photo)
            TestEnv.waitFor { if (pictures.adapter!!.itemCount == n + 1) true else null }
        }
        publish.click(R.id.btn_submit)
        toastIs("发布成功")
        // The doctor is new, so the only saved notice is at index 0.
        val saved = store.noticesOf(d)[0]
        // The two pictures are stored as one comma-joined string.
        assertEquals(2, saved.get("picUrls").asString.split(",").size)

        val list = open(NoticeListActivity::class.java) { NoticeListActivity.launch(it) }.list(com.selnevel.www.ui.notice.NoticeListFragment::class.java)
        list.row(0).performClick()
        // The list's context is its hosting activity, which starts the edit screen.
        val edit = (list.context as Activity).next(PublishNoticeActivity::class.java)
        edit.type(R.id.edt_content, "本周三下午停诊，周四照常")
        edit.click(R.id.btn_submit)
        toastIs("发布成功")
        assertEquals("本周三下午停诊，周四照常", store.noticesOf(d)[0].get("content").asString)

        list.row(0).findViewById<View>(R.id.btn_notice_delete).performClick()
        val confirm = newDialog()
        assertEquals("确认删除？", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.findViewById<View>(R.id.btn_submit).performClick()
        TestEnv.waitFor { if (store.noticesOf(d).isEmpty()) true else null }
    }

    @Test
    fun teamMemberNeedsNamePhoneAndAuthorityAndIsReadOnlyUnderReview() {
        signIn()
        val team = open(DoctorHelperListActivity::class.java) { DoctorHelperListActivity.launch(it) }
        // At least three members must show before a row is read.
        val members = team.list(com.selnevel.www.ui.team.DoctorHelperListFragment::class.java, 3)
        assertTrue(TestEnv.texts(members.row(0)).isNotEmpty())
        team.click(R.id.btn_add)
        val add = team.next(AddDoctorHelperActivity::class.java)
        val submit = add.findViewById<View>(R.id.btn_submit)
        add.type(R.id.edt_username, "周护士")
        add.type(R.id.edt_phone, "13912345678")
        // Name and phone alone leave submit disabled; the tap on btn_2 enables it.
        assertFalse(submit.isEnabled)
        add.click(R.id.btn_2)
        assertTrue(submit.isEnabled)
        submit.performClick()
        toastIs("操作成功")
        val doctor = store.findByPhone("13800000001")
        val member = store.assistants(doctor).map { it.asJsonObject }.first { it.get("name").asString == "周护士" }
        // Status 1 is the state that the last part of this test opens read-only.
        assertEquals(1, member.get("status").asInt)

        // The first row whose delete button shows; only such rows can be deleted here.
        val rejected = (0 until members.adapter!!.itemCount).first { members.row(it).findViewById<View>(R.id.btn_delete).visibility == View.VISIBLE }
        val count = store.assistants(doctor).size()
        members.row(rejected).findViewById<View>(R.id.btn_delete).performClick()
        newDialog().findViewById<View>(R.id.btn_submit).performClick()
        // Polls until the store holds one member fewer than before the tap.
        TestEnv.waitFor { if (store.assistants(doctor).size() == count - 1) true else null }

        // The stored member is converted to the screen's bean with Gson and passed as the "info"
        // extra.
        val underReview = Robolectric.buildActivity(AddDoctorHelperActivity::class.java,
            Intent().putExtra("info", com.google.gson.Gson().fromJson(member, com.selnevel.www.ui.team.bean.DoctorHelperList::class.java))).setup().get()
        assertFalse(underReview.findViewById<View>(R.id.edt_username).isEnabled)
    }

    @Test
    fun familyOrdersFollowTheReceiveSwitchAndAreReceivedOrIgnored() {
        signIn()
        val doctor = store.findByPhone("13800000001")
        val room = open(FamilyDoctorActivity::class.java) { FamilyDoctorActivity.launch(it) }
        val orders = room.list(com.selnevel.www.ui.family.FamilyDoctorFragment::class.java, 2)
        // The test takes the store's first pending order to be the one in row 0.
        val first = store.pendingFamilyOrdersOf(doctor)[0].get("orderDetailId").asString
        orders.row(0).findViewById<View>(R.id.btn_receive).performClick()
        TestEnv.waitFor { if (store.familyOrder(first).get("state").asInt == 1) true else null }
        val next = TestEnv.waitFor { store.pendingFamilyOrdersOf(doctor).firstOrNull()?.get("orderDetailId")?.asString }
        // Ends only once the list has refreshed to the store's pending count, so row 0 is no
        // longer the order just received.
        TestEnv.waitFor { orders.row(0).takeIf { orders.adapter!!.itemCount == store.pendingFamilyOrdersOf(doctor).size } }
            .findViewById<View>(R.id.btn_lose).performClick()
        TestEnv.waitFor { if (store.familyOrder(next).get("state").asInt == 2) true else null }
        room.click(R.id.btn_toolbar_right)
        val push = room.next(com.selnevel.www.ui.mine.PushSettingActivity::class.java)
        // Tapped only once the switch shows the loaded setting as selected, so the tap turns it
        // off and the store gets 0.
        TestEnv.waitFor { if (push.findViewById<View>(R.id.switch_push_family_doctor).isSelected) true else null }
        push.click(R.id.switch_push_family_doctor)
        TestEnv.waitFor { if (store.familyConfig(doctor).get("familyDcotorNotify").asInt == 0) true else null }
        // The receive switch is tapped on the order screen, which then shows its empty text.
        room.click(R.id.switch_receive)
        TestEnv.waitFor { if (store.familyConfig(doctor).get("openFamilyDoctor").asInt == 0) true else null }
        TestEnv.waitFor { if (TestEnv.texts(room.window.decorView).contains("暂无订单～")) true else null }
        // The server and its store live for the whole JVM, so the config changed here is written
        // back for later tests.
        store.saveFamilyConfig(doctor, 1, 1)
    }

    @Test
    fun invitationShowsOneCardPerBrand() {
        signIn()
        val card = open(InvitationPatientActivity::class.java) { InvitationPatientActivity.launch(it) }
        val pager = card.findViewById<ViewPager2>(R.id.view_pager)
        // The pager needs two pages, one per brand, before the card is read.
        TestEnv.waitFor { if (pager.adapter?.itemCount == 2) true else null }
        // Save is tapped only after the brand name has loaded.
        TestEnv.waitFor { card.findViewById<TextView>(R.id.tv_mechanism_name).text.takeIf { it.isNotEmpty() } }
        card.click(R.id.btn_save_pic)
        toastIs("保存成功")
    }

    @Test
    fun servicePackageIsCheckedAndSaved() {
        val d = newDoctor()
        signIn(d.phone())
        val packages = open(ServicePackageActivity::class.java) { ServicePackageActivity.launch(it) }
        TestEnv.waitFor { allFragments(packages.supportFragmentManager.fragments).firstOrNull { it.view?.findViewById<View>(R.id.btn_add_service) != null } }
        packages.click(R.id.btn_add_service)
        val add = packages.next(AddServicePackageActivity::class.java)
        add.click(R.id.btn_add)
        // An empty name is refused before any other check.
        toastIs("服务名称不能为空")
        add.type(R.id.edt_service_name, "高血压管理包")
        val items = add.findViewById<RecyclerView>(R.id.recycler_project)
        // More than five rows shows that the project list has loaded before a row is searched.
        TestEnv.waitFor { if ((items.adapter?.itemCount ?: 0) > 5) true else null }
        val followUp = (0 until items.adapter!!.itemCount).first { TestEnv.texts(items.row(it)).contains("健康随访") }
        items.row(followUp).findViewById<View>(R.id.img_ic).performClick()
        // The count is typed into the row's field directly: 40 against 30 days gives the first
        // refusal, and 30 against 30 passes.
        items.row(followUp).findViewById<TextView>(R.id.edt_service_num).text = "40"
        add.type(R.id.edit_service_days, "30")
        add.click(R.id.btn_add)
        toastIs("健康随访的天数不能大于服务有效期")
        items.row(followUp).findViewById<TextView>(R.id.edt_service_num).text = "30"
        // 200001 is over the limit of 200000 that the toast names; 99 then passes.
        add.type(R.id.edt_service_price, "200001")
        add.click(R.id.btn_add)
        toastIs("服务价格不能大于20万")
        add.type(R.id.edt_service_price, "99")
        // The hospital name must have loaded before the final add saves the package.
        TestEnv.waitFor { add.findViewById<TextView>(R.id.tv_hospital_name).text.takeIf { it.isNotEmpty() } }
        add.click(R.id.btn_add)
        // The doctor is new, so a single package means this add saved it.
        TestEnv.waitFor { if (store.packagesOf(d, "").size == 1) true else null }
    }

    @Test
    fun packagePurchasesListAndOneOrderDetail() {
        signIn()
        val history = open(com.selnevel.www.ui.home.activity.ServicePackageHistoryActivity::class.java) {
            com.selnevel.www.ui.home.activity.ServicePackageHistoryActivity.launch(it)
        }
        // At least two purchases must show before row 0 is tapped.
        val rows = history.list(com.selnevel.www.ui.prescription.fragment.SetServicePackageHistoryFragment::class.java, 2)
        rows.row(0).performClick()
        val detail = history.next(com.selnevel.www.ui.home.activity.ServicePackageDetailActivity::class.java)
        // The detail's name fills in once its request is answered.
        TestEnv.waitFor { if (detail.findViewById<TextView>(R.id.tv_service_name).text.isNotEmpty()) true else null }
    }
}
