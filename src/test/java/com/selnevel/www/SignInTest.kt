/*
 * Drives login, registration, password reset, the hidden server switch and session expiry under
 * Robolectric against TestEnv's server. That server issues the SMS codes, holds the accounts in
 * its store and checks the credentials. Each test starts from the login screen or the splash
 * screen, walks through the checks in order of their toasts, and then checks GlobalParam, the
 * store or the next activity. startServer runs before every test and TestEnv.finish after it.
 */
package com.selnevel.www

import android.app.Activity
import android.graphics.Rect
import android.widget.ScrollView
import android.view.View
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.model.HomeModel
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.SplashActivity
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.mine.login.LoginActivity
import com.selnevel.www.ui.mine.login.RegisterActivity
import com.selnevel.www.ui.mine.login.SettingPasswordActivity
import com.selnevel.www.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * Every test in this class goes through the real login flow and its screens.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    /**
     * Both are getters, so each use reads the current server and application.
     */
    private val server get() = TestEnv.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // The URL is thrown away. The call is made so the server is reached before any screen
        // needs it.
        server.baseUrl()
    }

    /** Asks for a code on the screen's send button and reads the one the stand-in generated. */
    private fun Activity.sendCode(phone: String): String {
        // The send button becoming disabled marks the countdown as started. Only after that is the
        // code read back from the server.
        type(R.id.edt_phone, phone)
        click(R.id.btn_send_code)
        TestEnv.waitFor { if (!findViewById<TextView>(R.id.btn_send_code).isEnabled) true else null }
        return server.lastSmsCode(phone)
    }

    @Test
    fun codeLoginChecksInputThenSignsIn() {
        val login = loginScreen()
        login.click(R.id.btn_login)
        toastIs(login.getString(R.string.login_agree))
        login.click(R.id.layout_agree)
        login.click(R.id.btn_login)
        toastIs("请输入手机号")
        login.type(R.id.edt_phone, "1380000")
        login.click(R.id.btn_login)
        toastIs("请输入11位手机号")
        val code = login.sendCode("13800000001")
        assertEquals("60秒后重试", login.findViewById<TextView>(R.id.btn_send_code).text.toString())
        login.click(R.id.btn_login)
        toastIs("请输入验证码")
        // Picks a code certain to differ from the real one: 111111, or 222222 if the real code
        // happens to be 111111.
        login.type(R.id.edt_code, if (code == "111111") "222222" else "111111")
        login.click(R.id.btn_login)
        toastIs("验证码错误")
        login.type(R.id.edt_code, code)
        login.click(R.id.btn_login)
        login.opens(MainActivity::class.java)
        // A successful login stores that account's token from the store and the phone it used.
        assertEquals(server.store().findByPhone("13800000001").token(), GlobalParam.token)
        assertEquals("13800000001", GlobalParam.loginPhone)
    }

    @Test
    fun passwordLoginRefusesWrongPassword() {
        val login = loginScreen()
        login.click(R.id.layout_agree)
        // Switches the login screen to password mode before the phone and password are entered.
        login.click(R.id.btn_login_psw)
        login.type(R.id.edt_phone, "13800000001")
        login.click(R.id.btn_login)
        toastIs("请输入密码")
        login.type(R.id.edt_password, "wrong1")
        login.click(R.id.btn_login)
        toastIs("密码错误")
        login.type(R.id.edt_password, "abc123")
        login.click(R.id.btn_login)
        login.opens(MainActivity::class.java)
        assertEquals(server.store().findByPhone("13800000001").token(), GlobalParam.token)
    }

    /** The view [id] comes into sight when its screen is scrolled down (Robolectric's screen is a small phone's). */
    private fun Activity.reachable(id: Int) {
        val view = findViewById<View>(id)
        var scroll = view.parent
        // Climbs the parent chain to the nearest ScrollView and fails the test if none is found.
        while (scroll !is ScrollView) scroll = (scroll as? View)?.parent ?: throw AssertionError("nothing scrolls to it")
        scroll.fullScroll(View.FOCUS_DOWN)
        // The scroll finishes asynchronously, so the test polls until the view has a visible
        // rectangle.
        TestEnv.waitFor { if (view.getGlobalVisibleRect(Rect())) true else null }
    }

    @Test
    fun registeredAccountCanSignInByCode() {
        val phone = newPhone()
        val register = loginScreen().apply { click(R.id.btn_register) }.next(RegisterActivity::class.java)
        register.type(R.id.edt_name, "王芳")
        // The agreement sits below the fold, so it is scrolled into sight before it is tapped.
        register.reachable(R.id.layout_agree)
        register.click(R.id.btn_submit)
        toastIs(register.getString(R.string.login_agree))
        register.click(R.id.layout_agree)
        register.click(R.id.btn_submit)
        toastIs("请输入手机号")
        val code = register.sendCode(phone)
        register.type(R.id.edt_code, code)
        register.type(R.id.edit_hospital, "测试医院")
        register.type(R.id.edit_post, "儿科")
        register.click(R.id.btn_submit)
        toastIs("注册成功")
        assertTrue(register.isFinishing)
        // The store must hold the new account under that phone with the entered name.
        assertEquals("王芳", server.store().findByPhone(phone).bean.get("name").asString)

        val login = loginScreen()
        login.click(R.id.layout_agree)
        login.type(R.id.edt_code, login.sendCode(phone))
        login.click(R.id.btn_login)
        login.opens(MainActivity::class.java)
    }

    @Test
    fun forgottenPasswordIsResetBySms() {
        val reset = loginScreen().apply { click(R.id.btn_forget_pws) }.next(SettingPasswordActivity::class.java)
        reset.reachable(R.id.btn_submit)
        reset.type(R.id.edt_phone, newPhone())
        reset.click(R.id.btn_send_code)
        toastIs("您还未注册，请前往验证码注册")
        // The refused phone starts no countdown, so the send button stays enabled.
        assertTrue(reset.findViewById<TextView>(R.id.btn_send_code).isEnabled)

        val phone = newPhone()
        server.store().register(phone, "赵医生", "测试医院", "内科")
        val code = reset.sendCode(phone)
        reset.type(R.id.edt_code, code)
        reset.type(R.id.edt_password, "abcdef")
        reset.click(R.id.btn_submit)
        // A password made only of letters is refused; one that also has digits is accepted.
        toastIs("请输入正确的密码格式")
        reset.type(R.id.edt_password, "abc1234")
        reset.click(R.id.btn_submit)
        toastIs("设置成功")
        assertTrue(reset.isFinishing)

        val again = loginScreen()
        again.click(R.id.layout_agree)
        again.click(R.id.btn_login_psw)
        again.type(R.id.edt_phone, phone)
        again.type(R.id.edt_password, "abc1234")
        again.click(R.id.btn_login)
        again.opens(MainActivity::class.java)
    }

    @Test
    fun sevenTapsSwitchServerAndExit() {
        val login = loginScreen()
        repeat(6) { login.click(R.id.btn_check_dev) }
        assertFalse(SharedPreferencesUtil.isDebug(app))
        login.click(R.id.btn_check_dev)
        assertTrue(SharedPreferencesUtil.isDebug(app))
        toastIs("设置测试环境成功")
        TestEnv.waitFor { if (login.isFinishing) true else null }
    }

    @Test
    fun storedSessionOpensMainAndLogoutCodeReturnsToLogin() {
        SharedPreferencesUtil.put(app, "first", "1")
        GlobalParam.loginSuccess(Gson().fromJson("{\"token\":\"stale-token\",\"id\":1}", LoginBean::class.java))
        val main = Robolectric.buildActivity(SplashActivity::class.java).setup().get().next(MainActivity::class.java)
        // The user-info request carries the stale token. The server's answer makes the app clear
        // the token and open the login screen.
        HomeModel().getUserInfo().subscribeOnMain(main, false, onSuccess = {})
        main.opens(LoginActivity::class.java)
        assertEquals("", GlobalParam.token)
    }
}
