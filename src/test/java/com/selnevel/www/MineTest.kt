/*
 * Runs the personal-centre screens of the app under Robolectric against a test server whose store
 * each test seeds and then reads back. Most tests sign in, switch MainActivity to the 个人中心 tab
 * through mine(), tap an entry, take the activity it starts with next(), and then wait on view
 * text, toasts or store contents. The private helpers share the same steps: answerSmsDialog fills
 * the SMS-code dialog, tapRow waits for a list row to be bound, and account() reaches the balance
 * page without the daily SMS check. State carries across calls through TestEnv.server, its store
 * and GlobalParam, and TestEnv.finish runs after every test.
 */
package com.selnevel.www

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.home.HomeFragment
import com.selnevel.www.ui.home.auth.AuthDoctorActivity
import com.selnevel.www.ui.mine.AboutUsActivity
import com.selnevel.www.ui.mine.ContactActivity
import com.selnevel.www.ui.mine.IncomeDetailActivity
import com.selnevel.www.ui.mine.LogoutActivity
import com.selnevel.www.ui.mine.MineFragment
import com.selnevel.www.ui.mine.PictrueDetailActivity
import com.selnevel.www.ui.mine.ReportActivity
import com.selnevel.www.ui.mine.ServiceSettingActivity
import com.selnevel.www.ui.mine.SettingActivity
import com.selnevel.www.ui.mine.SettingAdvisePasswordActivity
import com.selnevel.www.ui.mine.login.LoginActivity
import com.selnevel.www.ui.mine.user.AccountActivity
import com.selnevel.www.ui.mine.user.BindCardActivity
import com.selnevel.www.ui.mine.user.EditDoctorInfoActivity
import com.selnevel.www.ui.mine.user.ReportWithdrawalActivity
import com.selnevel.www.ui.mine.user.WithdrawalActivity
import com.selnevel.www.ui.mine.user.WithdrawalRecordActivity
import com.selnevel.www.service.ProdUnitService
import com.selnevel.www.utils.DataUtlis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Store
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /**
     * Both are getters, so each use reads TestEnv.server again instead of keeping the server seen
     * when the test instance was built.
     */
    private val server get() = TestEnv.server
    private val store get() = server.store()

    /**
     * Switches to the 个人中心 tab, then takes the root view of the first MineFragment in the fragment
     * manager; requireView throws if that fragment has no view yet.
     */
    private fun MainActivity.mine(): View {
        tab("个人中心")
        return supportFragmentManager.fragments.first { it is MineFragment }.requireView()
    }
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Turns a false probe into null, which TestEnv.waitFor treats as not yet; the first time the
     * probe accepts the current text, the wait ends.
     */
    private fun Activity.textBecomes(id: Int, probe: (String) -> Boolean) = TestEnv.waitFor { if (probe(text(id))) true else null }

    /** Answers the SMS-code dialog that is showing with the code the stand-in sends to [phone]. */
    private fun answerSmsDialog(phone: String) {
        // The dialog is looked up before any tap, so the code field and the buttons below all
        // belong to the dialog that was already showing.
        val dialog = newDialog()
        // The last code for this phone is noted first, so the wait below accepts only a newly sent
        // code; in balanceAsksForSmsCodeOncePerDay the same number may already have received one.
        val before = server.lastSmsCode(phone)
        dialog.findViewById<View>(R.id.btn_get_code).performClick()
        val code = TestEnv.waitFor { server.lastSmsCode(phone)?.takeIf { it != before } }
        dialog.findViewById<TextView>(R.id.edit_code).text = code
        dialog.findViewById<View>(R.id.btn_submit).performClick()
    }

    /** Taps the row at [position] of the recycler view [id] under [root]. */
    private fun tapRow(root: View, id: Int, position: Int) {
        val list = root.findViewById<RecyclerView>(id)
        // The holder exists only after the adapter has data and the list has laid that row out, so
        // a lookup made at once could return null.
        TestEnv.waitFor { list.findViewHolderForAdapterPosition(position) }.itemView.performClick()
    }

    /** The balance screen of a doctor who already opened it today. */
    private fun account(main: MainActivity): AccountActivity {
        // Marks the balance as opened today. The tap then goes straight to AccountActivity and
        // skips the SMS dialog that balanceAsksForSmsCodeOncePerDay expects on the first visit.
        GlobalParam.setOpenTime()
        main.mine().tap(R.id.btn_user_income)
        // The page is loaded once both the balance and the month list have answered; a brand picked before that
        // would race the first brand's month list.
        return main.next(AccountActivity::class.java).apply { TestEnv.quiet(); textBecomes(R.id.tv_total_price) { it.startsWith("¥") } }
    }

    @Test
    fun personalCentreHidesEntriesByUserTypeAndFollowsRefresh() {
        val doctor = newDoctor()
        val mine = signIn(doctor.phone()).mine()
        // A freshly created doctor sees all three entries: income, service settings and profile
        // editing.
        assertTrue(mine.shown(R.id.btn_user_income) && mine.shown(R.id.btn_service_setting) && mine.shown(R.id.btn_edit_info))
        // The Home page re-reads the user and hands it on.
        doctor.srcUser().addProperty("type", 3)
        doctor.srcUser().addProperty("status", 1)
        LiveEventBus.get().with("refresh_home_status").postValue("")
        // The income entry hides only once the refreshed user reaches MineFragment, so the test
        // waits for that before checking the other two entries.
        TestEnv.waitFor { if (!mine.shown(R.id.btn_user_income)) true else null }
        assertFalse(mine.shown(R.id.btn_service_setting) || mine.shown(R.id.btn_edit_info))
    }

    @Test
    fun inviteSharesTheRecommendUrl() {
        val main = signIn()
        main.mine().tap(R.id.btn_invite)
        val dialog = newDialog()
        assertEquals("分享链接到微信，邀请医生好友注册", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // The share sheet offers exactly two targets.
        assertEquals(2, dialog.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // 微信, then 朋友圈 from the dialog opened again; the cached share icon stays drawable.
        val logo = main.resources.getDrawable(R.drawable.ic_share_logo) as BitmapDrawable
        dialog.findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        main.mine().tap(R.id.btn_invite)
        // The earlier dialog is passed in so that the sheet reopened by the second tap is the one
        // used.
        newDialog(dialog).findViewById<RecyclerView>(R.id.recycler_view).row(1).performClick()
        assertFalse(logo.bitmap.isRecycled)
    }

    @Test
    fun avatarFromTheServerIsDrawn() {
        // Encodes a 60×20 RGB image as PNG in memory and saves it in the server's file store. The
        // user's headImgUrl is set before sign-in, so the profile page loads the picture from the
        // server.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val d = newDoctor()
        d.srcUser().addProperty("headImgUrl", server.baseUrl() + "files/" + store.saveFile(Store.FileData("head.png", "image/png", png)))
        val main = signIn(d.phone())
        main.mine().tap(R.id.btn_edit_info)
        val head = main.next(EditDoctorInfoActivity::class.java).findViewById<ImageView>(R.id.iv_head)
        // The placeholder is 48 px; the loaded picture is cropped to the 96 px view.
        TestEnv.waitFor { if (head.width > 48 && head.drawable?.intrinsicWidth == head.width) true else null }
    }

    @Test
    fun balanceAsksForSmsCodeOncePerDay() {
        val main = signIn()
        main.mine().tap(R.id.btn_user_income)
        // Submitting with the code field empty must give the empty-code toast before any code is
        // requested.
        newDialog().findViewById<View>(R.id.btn_submit).performClick()
        toastIs("请输入验证码")
        // signIn() without a phone uses 13800000001, the same account that
        // withdrawalChecksTheAmountAndAppearsInTheRecords finds by that number.
        answerSmsDialog("13800000001")
        main.opens(AccountActivity::class.java)
        // The second tap on the same day opens the balance at once, without a dialog, and the
        // intent lists brands 1 and 2.
        main.mine().tap(R.id.btn_user_income)
        assertEquals(listOf("1", "2"), main.opens(AccountActivity::class.java).getStringArrayListExtra("brandIds"))
    }

    @Test
    fun unboundOrUncertifiedDoctorIsStoppedBeforeTheBalance() {
        // A certified doctor (status 3) with an empty bindingMechanism is stopped with the
        // not-bound toast.
        val d = newDoctor(status = 3)
        d.srcUser().addProperty("bindingMechanism", "")
        signIn(d.phone()).mine().tap(R.id.btn_user_income)
        toastIs("暂未绑定机构")
        // A doctor with status 1 instead gets the under-review dialog from the service-settings
        // entry.
        val pending = signIn(newDoctor(status = 1).phone())
        TestEnv.quiet() // the Home tab has loaded the user and shown its own prompt, if any
        pending.mine().tap(R.id.btn_service_setting)
        assertEquals("信息正在审核中", newDialog().findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun balanceSwitchesBrandMasksAmountsAndOpensMonthDetail() {
        val account = account(signIn())
        assertEquals("示范市第一人民医院互联网医院", account.text(R.id.tv_hospital_name))
        // The eye button toggles: the first click masks the total as ****, and the second shows it
        // again before the brand is switched.
        account.click(R.id.btn_close_eye)
        assertEquals("****", account.text(R.id.tv_total_price))
        account.click(R.id.btn_close_eye)
        account.click(R.id.tv_hospital_name)
        // Picks the second brand in the chooser dialog. The hospital name changes, and the month
        // list reloads with two months.
        tapRow(newDialog().window!!.decorView, R.id.recycler_text, 1)
        account.textBecomes(R.id.tv_hospital_name) { it == "示范健康互联网医院" }
        val months = account.findViewById<RecyclerView>(R.id.recycler_account)
        TestEnv.waitFor { if (months.adapter?.itemCount == 2) true else null }
        // Opening the first month shows three income rows for 2025年03月.
        tapRow(account.window.decorView, R.id.recycler_account, 0)
        val detail = account.next(IncomeDetailActivity::class.java)
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        TestEnv.waitFor { if (rows.adapter?.itemCount == 3) true else null }
        assertEquals("2025年03月", detail.text(R.id.tv_income_time))

        detail.click(R.id.tv_income_time)
        val picker = dialogOf<AlertDialog>()
        val pickers = ArrayList<NumberPicker>()
        // Walks the picker dialog's view tree depth first and gathers every NumberPicker in layout
        // order. Index 1 is the wheel whose value 2 turns the heading into 2025年02月, after which
        // the list shows two rows.
        fun collect(v: View) { if (v is NumberPicker) pickers.add(v) else if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(picker.window!!.decorView)
        pickers[1].value = 2
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        detail.textBecomes(R.id.tv_income_time) { it == "2025年02月" }
        TestEnv.waitFor { if (rows.adapter?.itemCount == 2) true else null }
    }

    @Test
    fun incomeMonthLoadsItsLaterPagesAtTheEndOfTheList() {
        val account = account(signIn())
        val months = account.findViewById<RecyclerView>(R.id.recycler_account)
        // Waits until row 0 is bound and shows 2025年03月 before tapping it, so the detail opened is
        // that month.
        TestEnv.waitFor { months.findViewHolderForAdapterPosition(0)?.takeIf { TestEnv.texts(it.itemView).contains("2025年03月") } }.itemView.performClick()
        val rows = account.next(IncomeDetailActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        // The first page fills ten rows. Bringing row 9, the last one, into view loads the next
        // page, and the count reaches 12, so the later page adds two rows.
        TestEnv.waitFor { if (rows.adapter?.itemCount == 10) true else null }
        rows.row(9)
        TestEnv.waitFor { if (rows.adapter?.itemCount == 12) true else null }
    }

    @Test
    fun bindCardChecksEachFieldLooksUpTheBankThenUnbinds() {
        val d = newDoctor()
        val account = account(signIn(d.phone()))
        account.click(R.id.btn_withdraw)
        answerSmsDialog(d.phone())
        val bind = account.next(BindCardActivity::class.java)
        bind.click(R.id.btn_show_bank_list)
        val banks = bind.next(ReportWithdrawalActivity::class.java).findViewById<RecyclerView>(R.id.recycler_bank_name)
        // The bank list must be loaded with at least five banks before the form is filled.
        TestEnv.waitFor { if ((banks.adapter?.itemCount ?: 0) >= 5) true else null }

        // Submit reports the first empty field in this order. Each pass sees that field's toast
        // and then fills the field, so the next submit moves on to the following field.
        val steps = listOf(R.id.tv_username to "开户姓名", R.id.tv_user_id to "身份证号", R.id.tv_card_id to "银行卡号")
        for ((id, name) in steps) {
            bind.click(R.id.btn_submit)
            toastIs("${name}不能为空")
            bind.type(id, mapOf(R.id.tv_username to "周敏", R.id.tv_user_id to "110101198001010011", R.id.tv_card_id to "6222021234567890")[id]!!)
        }
        bind.click(R.id.btn_submit)
        toastIs("开户银行不能为空")
        // Focusing the card-number field and then leaving it starts the bank lookup. The bank name
        // then fills in from card number 6222021234567890.
        val card = bind.findViewById<View>(R.id.tv_card_id)
        card.requestFocus()
        card.clearFocus()
        bind.textBecomes(R.id.tv_bank_name) { it == "中国工商银行" }
        bind.click(R.id.btn_submit)
        toastIs("银行网点不能为空")
        bind.type(R.id.tv_address, "示范支行")
        bind.click(R.id.btn_submit)
        toastIs("手机号不能为空")
        bind.type(R.id.tv_phone, d.phone())
        bind.click(R.id.btn_submit)
        // Confirms the binding in the dialog that submit opens.
        newDialog().findViewById<View>(R.id.btn_submit).performClick()
        toastIs("绑定成功")
        assertEquals("6222021234567890", store.bankCardInfo(d).get("bankCardNo").asString)

        // A new BindCardActivity finds the card already bound, so its submit button reads 修改银行卡信息.
        // The toolbar button then unbinds after confirmation, and the store has no card left.
        val again = Robolectric.buildActivity(BindCardActivity::class.java, Intent().putExtra("accessToken", "")).setup().get()
        again.textBecomes(R.id.btn_submit) { it == "修改银行卡信息" }
        again.click(R.id.btn_toolbar_right)
        newDialog().findViewById<View>(R.id.btn_submit).performClick()
        toastIs("解绑成功")
        assertNull(store.bankCardInfo(d))
    }

    @Test
    fun withdrawalChecksTheAmountAndAppearsInTheRecords() {
        val main = signIn()
        val d = store.findByPhone("13800000001")
        // Puts a card straight into the store unless the account already has one, so the
        // withdrawal page can show the card's last four digits, 7890.
        if (store.bankCardInfo(d) == null) store.bindCard(d, Gson().fromJson("{\"bankCardAccountName\":\"李明\",\"bankCardAccountId\":\"110101198005120011\",\"bankCardNo\":\"6217001234567890\",\"bankName\":\"中国建设银行\",\"bankOutlets\":\"示范支行\",\"bankCardPhone\":\"13800000001\"}", com.google.gson.JsonObject::class.java))
        val account = account(main)
        val before = store.balance(d, "1")
        account.click(R.id.btn_get_money)
        val withdrawal = account.next(WithdrawalActivity::class.java)
        withdrawal.textBecomes(R.id.tv_bank_id) { it == "7890" }
        // Waits until the card view has its background set before the first click.
        TestEnv.waitFor { withdrawal.findViewById<View>(R.id.card_1).background }
        withdrawal.click(R.id.btn_withdrawal)
        toastIs("请输入提现金额")
        // "0" gets past the empty check but fails the greater-than-zero check.
        withdrawal.type(R.id.edt_money, "0")
        withdrawal.click(R.id.btn_withdrawal)
        toastIs("提现金额必须大于0")
        // The withdraw-all button must fill the amount field with something; the test then types
        // its own amount over it.
        withdrawal.click(R.id.btn_withdrawal_all_money)
        assertTrue(withdrawal.text(R.id.edt_money).isNotEmpty())
        withdrawal.type(R.id.edt_money, "12.5")
        withdrawal.click(R.id.btn_withdrawal)
        toastIs("提现成功")
        // Amounts are stored ×10000: 12.5 becomes 125000 off brand 1's balance.
        assertEquals(before - 125000, store.balance(d, "1"))

        withdrawal.click(R.id.btn_toolbar_right)
        val records = withdrawal.next(WithdrawalRecordActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        TestEnv.waitFor { if ((records.adapter?.itemCount ?: 0) >= 1) true else null }
    }

    @Test
    fun withdrawalNeedsABoundCard() {
        // A new doctor has no card, so the withdrawal is refused before any page opens.
        val account = account(signIn(newDoctor().phone()))
        account.click(R.id.btn_get_money)
        toastIs("您还没有绑定银行卡")
    }

    @Test
    fun serviceSettingsSaveTheWholeBeanAndCheckPrices() {
        val d = newDoctor()
        val main = signIn(d.phone())
        main.mine().tap(R.id.btn_service_setting)
        val settings = main.next(ServiceSettingActivity::class.java)
        settings.textBecomes(R.id.tv_brand_name) { it == "示范市第一人民医院互联网医院" }
        settings.textBecomes(R.id.tv_text_interrogation) { it.startsWith("¥") }
        // Toggling the text-consultation switch saves graphicStatus "0" for brand 1.
        settings.click(R.id.btn_show_text_price)
        toastIs("设置成功")
        assertEquals("0", store.serverSettings(d, "1").get("graphicStatus").asString)

        settings.click(R.id.tv_text_interrogation)
        var dialog = newDialog()
        // The price dialog checks three inputs in turn. An empty field asks for a price, and
        // 200001 goes over the 200,000 limit. 30 is saved as 300000 (30 × 10000, the same scale as
        // withdrawals) and shown as ¥30 followed by decimals, which substringBefore cuts off.
        dialog.findViewById<TextView>(R.id.edit_service_price).text = ""
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        toastIs("请输入价格")
        dialog.findViewById<TextView>(R.id.edit_service_price).text = "200001"
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        toastIs("输入不能大于20万")
        dialog.findViewById<TextView>(R.id.edit_service_price).text = "30"
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        TestEnv.waitFor { if (store.serverSettings(d, "1").get("graphicPrice").asInt == 300000) true else null }
        assertEquals("¥30", settings.text(R.id.tv_text_interrogation).substringBefore("."))

        settings.click(R.id.tv_text_price_interrogation)
        dialog = newDialog(dialog)
        // Opens the discount part of the dialog. Empty days are refused, and seven days at price
        // 10 are then saved.
        dialog.findViewById<View>(R.id.btn_show_discount).performClick()
        dialog.findViewById<TextView>(R.id.edit_discount_days).text = ""
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        toastIs("天数不能为空")
        dialog.findViewById<TextView>(R.id.edit_discount_days).text = "7"
        dialog.findViewById<TextView>(R.id.edit_discount_price).text = "10"
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        TestEnv.waitFor { if (store.serverSettings(d, "1").get("graphicDiscountDays").asInt == 7) true else null }

        // A switch made before the second brand's settings arrive saves nothing under it; once they have, a switch saves there.
        val brand2 = store.serverSettings(d, "2")
        // Brand 2's settings were copied just before. A switch tapped at once after picking brand
        // 2 leaves them unchanged, as the equality check after the quiet shows.
        settings.click(R.id.tv_brand_name)
        newDialog(dialog).findViewById<RecyclerView>(R.id.recycler_text).row(1).performClick()
        settings.click(R.id.btn_show_text_price)
        TestEnv.quiet()
        assertEquals(brand2, store.serverSettings(d, "2"))
        settings.click(R.id.btn_show_text_price)
        // Comparing the JSON text "\"0\"" requires graphicStatus to be saved as a string, not as
        // the number 0.
        TestEnv.waitFor { if (store.serverSettings(d, "2").get("graphicStatus").toString() == "\"0\"") true else null }
        assertEquals(0, store.serverSettings(d, "2").get("graphicPrice").asInt)
    }

    @Test
    fun editedProfileIsWhatUserInfoReturns() {
        val d = newDoctor()
        val main = signIn(d.phone())
        main.mine().tap(R.id.btn_edit_info)
        val edit = main.next(EditDoctorInfoActivity::class.java)
        // The profile opens filled with the name 孙医生. Clearing the name is refused; after saving,
        // the store holds the new goodAt and GlobalParam the new name.
        edit.textBecomes(R.id.edt_name) { it == "孙医生" }
        edit.type(R.id.edt_name, "")
        edit.click(R.id.btn_submit)
        toastIs("请输入姓名")
        edit.type(R.id.edt_name, "孙立")
        edit.type(R.id.edt_good_at, "糖尿病")
        edit.click(R.id.btn_submit)
        toastIs("保存成功")
        assertEquals("糖尿病", store.loginBean(d).getAsJsonObject("srcUser").get("goodAt").asString)
        TestEnv.waitFor { if (GlobalParam.userInfo?.srcUser?.name == "孙立") true else null }
    }

    @Test
    fun uncertifiedDoctorSubmitsCertificationAndIsThenPending() {
        // Starts ProdUnitService and waits until DataUtlis.occupationData is non-empty, so the
        // data is present before the certification page is used.
        Robolectric.buildService(ProdUnitService::class.java).create().startCommand(0, 0)
        TestEnv.waitFor { if (DataUtlis.occupationData().isNotEmpty()) true else null }
        val d = newDoctor(status = 0)
        val main = signIn(d.phone())
        TestEnv.quiet() // the Home tab has loaded the user and shown its own prompt, if any
        main.mine().tap(R.id.btn_user_income)
        // A doctor with status 0 who taps income gets a dialog, and its submit button opens
        // AuthDoctorActivity.
        newDialog().findViewById<View>(R.id.btn_submit).performClick()
        val auth = main.next(AuthDoctorActivity::class.java)
        auth.textBecomes(R.id.edt_name) { it == "孙医生" }
        auth.type(R.id.edt_id_card, "110101198001010011")
        auth.click(R.id.btn_submit)
        toastIs("请选择职称")
        auth.click(R.id.tv_title)
        val titles = dialogWith(R.id.btn_confirm)
        tapRow(titles.window!!.decorView, R.id.recyclerView, 1)
        val picked = titles.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 1's name turns black once it is selected, and only after that is the choice
        // confirmed.
        TestEnv.waitFor { picked.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.tv_name)?.takeIf { it.currentTextColor == android.graphics.Color.BLACK } }
        titles.findViewById<View>(R.id.btn_confirm).performClick()
        auth.click(R.id.btn_submit)
        toastIs("请上传医师资格证")
        // One small file with bytes 0 to 63 serves as the picture for both certificate slots.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "cert.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        for (slot in listOf(R.id.iv_certificate, R.id.iv_license)) {
            auth.click(slot)
            auth.pickFromGallery(photo)
        }
        auth.click(R.id.btn_submit)
        toastIs("提交成功，请等待审核")
        // After submission the store has status 1, Home's button reads 审核中, and GlobalParam's user
        // also reaches status 1.
        assertEquals(1, store.loginBean(d).getAsJsonObject("srcUser").get("status").asInt)
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView().findViewById<TextView>(R.id.btn_auth)
        TestEnv.waitFor { if (home.text == "审核中") true else null }
        TestEnv.waitFor { if (GlobalParam.userInfo?.srcUser?.status == 1) true else null }
        // Home's latest dialog is noted so that the dialog checked below is the one the income tap
        // opens.
        val homePrompt = ShadowDialog.getLatestDialog()
        main.mine().tap(R.id.btn_user_income)
        assertEquals("信息正在审核中", newDialog(homePrompt).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun settingsOpenTheirPagesAndSignOut() {
        val main = signIn(newDoctor().phone())
        main.mine().tap(R.id.btn_setting)
        val settings = main.next(SettingActivity::class.java)
        settings.click(R.id.btn_about_us)
        val about = settings.next(AboutUsActivity::class.java)
        assertEquals("Version1.0.0", about.text(R.id.tv_vision_name))
        about.click(R.id.btn_update_version)
        toastIs("当前已是最新版本")
        settings.click(R.id.btn_contact)
        val contact = settings.next(ContactActivity::class.java)
        contact.click(R.id.btn_report)
        val report = contact.next(ReportActivity::class.java)
        report.click(R.id.btn_customer_service)
        // The customer-service button starts a dial intent, read from the next activity
        // Robolectric recorded.
        assertEquals("tel:4000000000", shadowOf(report).nextStartedActivity.dataString)
        settings.click(R.id.btn_advise_password)
        val pin = settings.next(SettingAdvisePasswordActivity::class.java)
        // Setting the password marks the button selected. Reopening the page keeps it selected,
        // and clicking again clears it with the cleared toast.
        pin.click(R.id.btn_set)
        assertTrue(pin.findViewById<View>(R.id.btn_set).isSelected)
        settings.click(R.id.btn_advise_password)
        val again = settings.next(SettingAdvisePasswordActivity::class.java)
        assertTrue(again.findViewById<View>(R.id.btn_set).isSelected)
        again.click(R.id.btn_set)
        toastIs("清除密码成功！")
        settings.click(R.id.btn_sign_out)
        // Confirming sign-out leads to LoginActivity and leaves GlobalParam.token empty.
        newDialog().findViewById<View>(R.id.btn_submit).performClick()
        settings.opens(LoginActivity::class.java)
        assertEquals("", GlobalParam.token)
    }

    @Test
    fun accountDeletionIsAppliedOnceBySmsCode() {
        val d = newDoctor()
        val main = signIn(d.phone())
        main.mine().tap(R.id.btn_setting)
        val settings = main.next(SettingActivity::class.java)
        settings.click(R.id.btn_logout_account)
        val logout = settings.next(LogoutActivity::class.java)
        logout.click(R.id.btn_submit)
        answerSmsDialog(d.phone())
        toastIs("提交注销申请成功")
        // The store marks the deletion as pending. A new LogoutActivity that submits again is told
        // the request is already under review.
        assertTrue(store.logoutPending(d.phone()))
        val again = Robolectric.buildActivity(LogoutActivity::class.java).setup().get()
        TestEnv.quiet()
        again.click(R.id.btn_submit)
        toastIs("您的注销账号申请正在审核中")
    }

    @Test
    fun pictureViewerSwipesAndSaves() {
        // The same stored 16-byte file fills both pages, opened at position 0.
        val url = server.baseUrl() + "files/" + store.saveFile(Store.FileData("a.png", "image/png", ByteArray(16)))
        val intent = Intent(RuntimeEnvironment.getApplication(), PictrueDetailActivity::class.java)
            .putStringArrayListExtra("pictureList", arrayListOf(url, url)).putExtra("pos", 0).putExtra("type", 1)
        val viewer = Robolectric.buildActivity(PictrueDetailActivity::class.java, intent).setup().get()
        assertEquals("1/2", viewer.text(R.id.tv_index))
        viewer.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        assertEquals("2/2", viewer.text(R.id.tv_index))
        // A ViewPager holds only some pages as children, and getChildAt returns null past the last
        // child, so the first non-null of children 0 and 1 supplies the save button.
        val save = (0 until 2).map { viewer.findViewById<ViewPager>(R.id.view_pager).getChildAt(it) }.first { it != null }.findViewById<View>(R.id.tv_save)
        save.performClick()
        toastIs("保存成功")
    }
}
