/*
 * Drops clicks that come within a time window of the last accepted one, 500 ms unless given, and
 * passes the rest to onNoDoubleClick; clicks at 1000, 1300 and 1600 ms run, skip and run.
 */
package com.selnevel.www.widget

import android.view.View

abstract class OnNoDoubleClickListener : View.OnClickListener {
    private var mLastClickTime: Long = 0
    private var mThrottleFirstTime: Long = 500

    constructor()

    /**
     * @param throttleFirstTime 时间间隔
     */
    constructor(throttleFirstTime: Long) {
        mThrottleFirstTime = throttleFirstTime
    }
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - mLastClickTime > mThrottleFirstTime) {
            mLastClickTime = currentTime
            onNoDoubleClick(v)
        }
    }

    /**
     * 距上次点击超过 [mThrottleFirstTime] 时回调
     */
    abstract fun onNoDoubleClick(v: View?)

}
