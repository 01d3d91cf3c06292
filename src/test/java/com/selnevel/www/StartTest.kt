/*
 * Checks the launcher's first-start path: the stored "first" flag decides whether SplashActivity
 * shows the UserAgreeDialog. Agreeing sets the flag and leads to login, cancelling ends the splash
 * without starting anything, and a flag already set skips the dialog. TestEnv.finish() waits out
 * the app's own work after each test.
 */
package com.selnevel.www

import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.selnevel.www.ui.SplashActivity
import com.selnevel.www.ui.mine.login.LoginActivity
import com.selnevel.www.utils.SharedPreferencesUtil
import com.selnevel.www.widget.UserAgreeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartAgreementOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The dialog is read right after setup(), so the splash must have shown it while being
        // created or resumed.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is UserAgreeDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_know).performClick()
        assertFalse(dialog.isShowing)
        // Agreeing stores "1" under "first"; the default "0" is what a fresh install reads.
        assertEquals("1", SharedPreferencesUtil.getString(app, "first", "0"))
        // The move to login happens later on the main looper, so the start is polled rather than
        // read once.
        val next = TestEnv.waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertEquals("登录", login.findViewById<TextView>(R.id.btn_login).text.toString())
    }

    @Test
    fun cancellingTheAgreementExits() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(splash.isFinishing)
        // Cancelling leaves the flag unwritten, so the next launch asks again.
        assertEquals("0", SharedPreferencesUtil.getString(app, "first", "0"))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun laterStartSkipsTheAgreement() {
        // Writing the flag before the splash is built is what makes it skip the dialog.
        SharedPreferencesUtil.put(app, "first", "1")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        val next = TestEnv.waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }
}
