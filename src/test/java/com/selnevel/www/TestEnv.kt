/*
 * Holds the shared harness for these tests: one BackendServer for the whole JVM, an RxJava io
 * scheduler that counts the app's running tasks, and waits that idle the main looper while
 * polling. Helpers that expect the app to react go through waitFor, so a missing screen, toast,
 * row or dialog fails with a "timed out" AssertionError instead of hanging. quiet and finish use
 * the task count, and finish also checks Glide's pools, to tell when the app has nothing left to
 * do.
 */
package com.selnevel.www

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.app.AlertDialog
import android.app.Dialog
import android.net.Uri
import com.selnevel.www.utils.PictureChooseUtils
import com.bumptech.glide.Glide
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import com.selnevel.www.extension.GlobalParam
import com.google.gson.JsonParser
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.SplashActivity
import com.selnevel.www.ui.mine.login.LoginActivity
import com.selnevel.www.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import stubserver.Store

/** The backend stand-in, started once for the test JVM, and waits that keep the main looper running. */
object TestEnv {
    /**
     * Lazy, so the server starts on first use, and "api.host" is set before any caller receives
     * it.
     */
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("api.host", it.baseUrl()) }
    }

    /** Runs the main looper until [probe] gives a value; the app's timers and requests finish on other threads. */
    fun <T> waitFor(timeoutMs: Long = 20000, probe: () -> T?): T {
        // The deadline is checked after the probe, so a probe that succeeds on the last pass still
        // wins; with 20 ms sleeps the default allows at most about a thousand passes.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /** The app's requests now running: each subscribes on Schedulers.io(), which counts them here. */
    private val requests = AtomicInteger()

    init {
        val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        // The count rises when a task is handed over and falls in finally, so a task that throws
        // is still counted out; a task waiting for a pool thread already counts.
        val io = Schedulers.from { task -> requests.incrementAndGet(); pool.execute { try { task.run() } finally { requests.decrementAndGet() } } }
        // From here on Schedulers.io() returns this counting scheduler, for the app and the tests
        // alike.
        RxJavaPlugins.setIoSchedulerHandler { io }
    }

    /** Runs the main looper until no request of the app is running and every answer has been handled. */
    fun quiet() = waitFor {
        // Read before and after idling: handling an answer may start another request, so quiet
        // ends only after an idle pass that started nothing.
        val running = requests.get()
        shadowOf(Looper.getMainLooper()).idle()
        if (running == 0 && requests.get() == 0) true else null
    }

    /**
     * Ends a test once the app's own work has ended: no request and no picture load running, and every answer
     * handled. Left running, their answers would reach the main looper while Robolectric builds the next test's app.
     */
    fun finish() {
        // waitFor idles the looper on each pass; isIdle then confirms that the pass left nothing
        // new queued.
        waitFor { if (requests.get() == 0 && !picturesLoading() && shadowOf(Looper.getMainLooper()).isIdle) true else null }
    }

    /** Whether Glide's load threads hold work (Glide has no public way to ask). */
    private fun picturesLoading(): Boolean {
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // Reflection by field name: a null static instance means Glide was never set up, so
        // nothing can be loading; a renamed field throws NoSuchFieldException.
        val glide = Glide::class.java.getDeclaredField("glide").apply { isAccessible = true }.get(null) ?: return false
        val jobs = glide.field("engine").field("engineJobFactory")
        return listOf("diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor", "animationExecutor").any {
            val pool = jobs.field(it).field("delegate") as ThreadPoolExecutor
            pool.activeCount > 0 || pool.queue.isNotEmpty()
        }
    }

    /** The text of the newest toast (the app's toasts carry their own view). */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_prompt)?.text?.toString()

    /** The visible texts under [view], in drawing order. */
    fun texts(view: View): List<String> {
        // Any visibility other than VISIBLE drops the whole subtree; a layout with a TextView "A"
        // and a GONE TextView "B" gives ["A"].
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        if (view !is ViewGroup) return own
        return own + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }
}

/**
 * The suffix runs from 10000000 to 99999998, always eight digits: a random value of 0.5 gives
 * 10000000 + 44999999, so "13954999999".
 */
fun newPhone() = "139" + (10000000 + (Math.random() * 89999999).toLong())

/** A doctor newly signed up in the stand-in with password abc123, in audit [status], bound to brands 1 and 2. */
fun newDoctor(status: Int = 3): Store.Doctor {
    val d = TestEnv.server.store().register(newPhone(), "孙医生", "测试医院", "内科")
    TestEnv.server.store().setPassword(d, "abc123")
    d.srcUser().addProperty("status", status)
    d.srcUser().addProperty("bindingMechanism", "1,2")
    return d
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun Activity.click(id: Int) = findViewById<View>(id).performClick()
/**
 * Lives for the whole JVM; when it is not among the current app's toasts, indexOf gives -1 and the
 * search starts from the first toast.
 */
private var lastMatched: Toast? = null

/** Waits for a toast with [text] among those shown since the last toast this waited for. */
fun toastIs(text: String) {
    val toasts = { shadowOf(RuntimeEnvironment.getApplication()).shownToasts }
    lastMatched = TestEnv.waitFor {
        val all = toasts()
        // With shown toasts [A, B, C] and lastMatched B, drop(2) leaves [C], so a text matched
        // before needs a fresh toast to match again.
        all.drop(all.indexOf(lastMatched) + 1).firstOrNull { it.view?.findViewById<TextView>(R.id.tv_prompt)?.text?.toString() == text }
    }
}

/** The intent of the next screen this one starts, which must be of [type]. */
fun <T : Activity> Activity.opens(type: Class<T>): Intent {
    // Reading nextStartedActivity takes the intent off Robolectric's queue, so each start is
    // returned once.
    val intent = TestEnv.waitFor { shadowOf(this).nextStartedActivity }
    assertEquals(type.name, intent.component!!.className)
    return intent
}

/** Follows the app from this screen to the next one, of [type]. */
fun <T : Activity> Activity.next(type: Class<T>): T = Robolectric.buildActivity(type, opens(type)).setup().get()

/** The login screen, reached from the launcher on a start after the agreement. */
fun loginScreen(): LoginActivity {
    // Touches the lazy server so it runs and "api.host" is set before the splash is built.
    TestEnv.server.baseUrl()
    SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "first", "1")
    return Robolectric.buildActivity(SplashActivity::class.java).setup().get().next(LoginActivity::class.java)
}

/** Signs in with a password from the launcher and gives the main screen. */
fun signIn(phone: String = "13800000001", password: String = "abc123"): MainActivity {
    if (GlobalParam.token.isNotEmpty()) {
        // Any intent the logout starts is taken off the queue here, so that login.next below does
        // not receive it.
        GlobalParam.logoutSuccess(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }
    val login = loginScreen()
    login.click(R.id.layout_agree)
    login.click(R.id.btn_login_psw)
    login.type(R.id.edt_phone, phone)
    login.type(R.id.edt_password, password)
    login.click(R.id.btn_login)
    return login.next(MainActivity::class.java)
}

/** Opens a screen through its own launch, from a plain caller screen. */
fun <T : Activity> open(type: Class<T>, launch: (Activity) -> Unit): T {
    // A bare Activity is the caller, so the launch helper's start is recorded on it for next to
    // read.
    val from = Robolectric.buildActivity(Activity::class.java).setup().get()
    launch(from)
    return from.next(type)
}

fun allFragments(fragments: List<Fragment>): List<Fragment> =
    fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }

/** The list of the first fragment that [pick] accepts, once it shows at least [rows] rows. */
fun FragmentActivity.list(rows: Int = 1, pick: (Fragment) -> Boolean = { true }): RecyclerView = TestEnv.waitFor {
    // Only fragments with a view are searched; with rows = 2, a list whose adapter reports 1 item
    // is passed over until it reports 2.
    allFragments(supportFragmentManager.fragments).filter { it.view != null && pick(it) }
        .mapNotNull { it.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
        .firstOrNull { (it.adapter?.itemCount ?: 0) >= rows }
}

/** The row at [position], scrolled into view. */
fun RecyclerView.row(position: Int): View = TestEnv.waitFor { scrollToPosition(position); findViewHolderForAdapterPosition(position) }.itemView

/** The first row showing [text]. */
fun RecyclerView.rowWith(text: String): View = row((0 until adapter!!.itemCount).first { TestEnv.texts(row(it)).contains(text) })

/** The newest dialog that [kind] takes, once it shows and if it is not [old]; loading dialogs and dialogs of other kinds shown later are passed over. */
fun newDialog(old: Dialog? = null, kind: (Dialog) -> Boolean = { true }): Dialog = TestEnv.waitFor {
    // The newest match is chosen before the old and showing checks, so an earlier dialog is never
    // taken instead; while the newest is [old] or hidden, the wait goes on.
    ShadowDialog.getShownDialogs().lastOrNull { kind(it) && !TestEnv.texts(it.window!!.decorView).contains(it.context.getString(R.string.loading)) }
        ?.takeIf { it !== old && it.isShowing }
}

/** The newest dialog of type [T], once it shows. */
inline fun <reified T : Dialog> dialogOf(): T = newDialog { it is T } as T

/** The newest dialog that has a view [id], once it shows. */
fun dialogWith(id: Int): Dialog = newDialog { it.findViewById<View>(id) != null }

/** The newest dialog whose message holds [text], once it shows. */
fun dialogSaying(text: String): Dialog = newDialog { it.findViewById<TextView>(R.id.tv_content)?.text?.contains(text) == true }

/** Picks [file] from the gallery in the picture chooser a tap on this screen opened, and waits until its upload has been answered. */
fun Activity.pickFromGallery(file: File) {
    shadowOf(dialogOf<AlertDialog>()).clickOnItem(1)
    val pick = shadowOf(this).nextStartedActivityForResult
    assertEquals(PictureChooseUtils.REQUEST_GALLERY, pick.requestCode)
    // The file's Uri comes back as the pick's result; quiet then waits until the upload it starts
    // is answered and handled.
    shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    TestEnv.quiet()
}

/** Selects the main screen's tab [title]. */
fun MainActivity.tab(title: String) = findViewById<ViewGroup>(R.id.layout_tabs).let { tabs ->
    (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.first { it.text.startsWith(title) }.performClick()
}

val westernAdvice = """{"prodSourceHosId":"1201","ordMobileWmFeeDetailDtoList":[{"prodId":"W004","amount":"2","unit":"1","usageType":"1","frequency":"11","singleDose":"1","dayNum":"14"}]}"""

/** A pre-card that [writer] saved for 刘洋 (inquiry 30003, 王主任's team) as the advice sheet sends it; its id. */
fun preCard(writer: String, needAuth: Int, prescriptions: String = westernAdvice): String {
    // needAuth and [prescriptions] are spliced into the text unchanged, so [prescriptions] must be
    // valid JSON inside the array.
    val body = JsonParser().parse("""{"inquiryOrdId":"30003","userId":"20003","brandId":"2","leadId":"10002","needAuth":$needAuth,
        "ordMobileDiagnosisDto":{"preDiagnosis2":[{"diseaseName":"2型糖尿病"}]},"ordMobilePrescriptionDtoList":[$prescriptions]}""").asJsonObject
    return TestEnv.server.store().savePreCard(TestEnv.server.store().findByPhone(writer), body).get("preCardOrdId").asString
}
