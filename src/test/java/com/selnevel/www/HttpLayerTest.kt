/*
 * Sends HomeModel requests through subscribeOnMain to the BackendServer under Robolectric and
 * checks that each reply reaches the right place: a success callback, an error callback or a
 * toast. Each test makes a bare Activity with screen() and ties the subscription to it. The
 * backend's base URL is fetched before each test, and TestEnv.finish runs after each one.
 */
package com.selnevel.www

import android.content.Context
import android.net.ConnectivityManager
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.model.HomeModel
import com.selnevel.www.ui.mine.bean.LoginBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer
import com.selnevel.www.http.rx.subscribeOnMain

/** The request path every job rests on: headers, reply envelope, converter fallback, offline check. */
@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    private val server get() = TestEnv.server

    @Before
    fun startServer() {
        // The returned URL is discarded; the call is made only so the backend is in place before
        // the test body runs.
        server.baseUrl()
    }

    private fun screen() = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

    @Test
    fun requestsCarryTheSessionToken() {
        // Replies still due to screens of earlier tests (a sign-out among them) arrive first.
        TestEnv.quiet()
        // Sign-in happens on both sides: the server records the login, then the same login bean
        // goes into GlobalParam so the client sends the session the server issued.
        val doctor = server.store().findByPhone("13800000001")
        server.store().login(doctor, "")
        GlobalParam.loginSuccess(com.google.gson.Gson().fromJson(server.store().loginBean(doctor), LoginBean::class.java))
        var name: String? = null
        // The callback keeps only the name from the reply, so name stays null until the reply
        // arrives, and waitFor below keeps polling until then.
        HomeModel().getUserInfo().subscribeOnMain(screen(), false, onSuccess = { name = it.data?.name })
        // A match with the stored doctor's name shows the server accepted the request under the
        // session set above.
        assertEquals(doctor.bean.get("name").asString, TestEnv.waitFor { name })
    }

    @Test
    fun replyOfAnotherShapeStillGivesTheServerMessage() {
        // Replaces the detail route with an envelope holding code 03, a message and a payload of
        // another shape; the message must still reach onError.
        server.route("GET", "mobile/sec/servicePackage/packageDetail.json") { BackendServer.reply("03", "服务包不存在", "none") }
        var error: String? = null
        HomeModel().getPackageDetail("1").subscribeOnMain(screen(), false, onSuccess = {}, onError = { error = it })
        assertEquals("服务包不存在", TestEnv.waitFor { error })
    }

    @Test
    fun offlineRequestIsReported() {
        val activity = screen()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network on the ConnectivityManager shadow makes the device look
        // offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null)
        // onSuccess does nothing, so the toast is the only result this test can observe.
        HomeModel().getUserInfo().subscribeOnMain(activity, onSuccess = {})
        // The block returns null until the latest toast is the offline message, so waitFor keeps
        // waiting until it appears.
        TestEnv.waitFor { if (TestEnv.lastToast() == "当前网络不可用，请检查网络设置") true else null }
    }
}
