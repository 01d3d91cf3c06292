package com.selnevel.www

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer

/** The backend stand-in, started once for the test JVM, and waits that keep the main looper running. */
object TestEnv {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("api.host", it.baseUrl()) }
    }

    /** Runs the main looper until [probe] gives a value; the app's timers and requests finish on other threads. */
    fun <T> waitFor(timeoutMs: Long = 8000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /** The text of the newest toast (the app's toasts carry their own view). */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_prompt)?.text?.toString()

    /** The visible texts under [view], in drawing order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        if (view !is ViewGroup) return own
        return own + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }
}
