/*
 * Sends a callback either to a cached thread pool, which reuses idle threads and makes new ones as
 * needed, or to the main looper, where it runs later even when it is posted from the main thread.
 */
package com.selnevel.www.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Runs callbacks on a background thread or on the main thread. */
object ThreadUtils {
    interface CallBack {
        fun onCallback()
    }

    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnThread(callBack: CallBack) {
        executor.execute { callBack.onCallback() }
    }

    fun runOnUIThread(callBack: CallBack) {
        mainHandler.post { callBack.onCallback() }
    }
}
