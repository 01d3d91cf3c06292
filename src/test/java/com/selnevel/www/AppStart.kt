/*
 * One JUnit test walks a first app start under Robolectric with native graphics. It starts the
 * splash activity, accepts the agreement dialog if one is showing, follows the activity started
 * next, signs in and opens each main tab. After every step it calls screen, which draws the given
 * root view into a bitmap, writes a numbered PNG and prints the view's texts.
 */
package com.selnevel.www

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): starts the backend stand-in and the launcher activity under Robolectric, follows
 * the screens a first start shows, signs in with the seed account, opens each tab of the main screen, prints each screen's visible texts and writes target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Advanced once per capture, so the files sort in the order the screens were captured.
     */
    private var count = 0

    private fun screen(name: String, root: View) {
        val dir = File("target/screens").apply { mkdirs() }
        // Zero sizes are raised to 1 because Bitmap.createBitmap rejects a width or height of 0.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Example: the third capture named "login" is written as 03-login.png.
        val file = File(dir, "%02d-%s.png".format(++count, name))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen $name (${file.path})")
        TestEnv.texts(root).forEach { println("   $it") }
    }

    /**
     * setup() takes the activity through create, start, resume and visible before returning it.
     */
    private fun <T : Activity> open(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent).setup().get()

    @Test
    fun start() {
        println("backend stand-in at " + TestEnv.server.baseUrl())
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        screen("splash", activity.window.decorView)
        // The agreement dialog is captured and accepted only when it is showing.
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            screen("agreement", dialog.window!!.decorView)
            dialog.findViewById<View>(R.id.btn_know).performClick()
        }
        // Copied to a val so the polled lambda keeps reading the splash activity after activity is
        // reassigned.
        val from = activity
        // Polls until the splash has started its next activity and returns that intent.
        val next = TestEnv.waitFor { shadowOf(from).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        activity = open(next, Class.forName(next.component!!.className) as Class<Activity>)
        screen(activity.javaClass.simpleName, activity.window.decorView)
        // Signs in with the seed account, as README gives it, and shows the main screen.
        activity.click(R.id.layout_agree)
        activity.click(R.id.btn_login_psw)
        activity.type(R.id.edt_phone, "13800000001")
        activity.type(R.id.edt_password, "abc123")
        activity.click(R.id.btn_login)
        val main = activity.next(MainActivity::class.java)
        // Each tab is selected by its title, and the screen is captured once TestEnv.quiet
        // returns.
        for (title in listOf("首页", "消息", "患者", "个人中心")) {
            main.tab(title)
            TestEnv.quiet()
            screen("MainActivity-$title", main.window.decorView)
        }
    }
}
