package com.selnevel.www

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.mine.MineFragment
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.mine.user.AccountActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val server get() = TestEnv.server

    private fun MainActivity.mine(): View = supportFragmentManager.fragments.first { it is MineFragment }.requireView()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun personalCentreHidesEntriesByUserTypeAndFollowsRefresh() {
        val mine = signIn().mine()
        assertEquals(true, mine.shown(R.id.btn_user_income) && mine.shown(R.id.btn_service_setting) && mine.shown(R.id.btn_edit_info))
        val user = Gson().toJsonTree(GlobalParam.userInfo).asJsonObject
        user.getAsJsonObject("srcUser").addProperty("type", 3)
        user.getAsJsonObject("srcUser").addProperty("status", 1)
        LiveEventBus.get().with("refresh_user_status").postValue(Gson().fromJson(user, LoginBean::class.java))
        TestEnv.waitFor { if (!mine.shown(R.id.btn_user_income)) true else null }
        assertEquals(false, mine.shown(R.id.btn_service_setting) || mine.shown(R.id.btn_edit_info))
    }

    @Test
    fun balanceAsksForSmsCodeOncePerDay() {
        val main = signIn()
        main.mine().tap(R.id.btn_user_income)
        val dialog = TestEnv.waitFor { ShadowDialog.getLatestDialog() }
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        toastIs("请输入验证码")
        dialog.findViewById<View>(R.id.btn_get_code).performClick()
        val code = TestEnv.waitFor { server.lastSmsCode("13800000001") }
        dialog.findViewById<TextView>(R.id.edit_code).text = code
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        main.opens(AccountActivity::class.java)
        main.mine().tap(R.id.btn_user_income)
        assertEquals(listOf("1", "2"), main.opens(AccountActivity::class.java).getStringArrayListExtra("brandIds"))
    }
}
