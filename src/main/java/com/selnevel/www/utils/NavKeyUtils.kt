/*
 * Hides the navigation bar in immersive-sticky mode and declares the callback a picker calls once
 * it is confirmed.
 */
package com.selnevel.www.utils

import android.app.Activity
import android.view.View

object NavKeyUtils {

    /** Called once a picker has been confirmed and closed. */
    fun interface DissDialogShowNavKey {
        fun dissDialogShowNavKey()
    }

    /** Hides the navigation bar before a picker opens; it comes back on the next touch. */
    fun hideBottomUIMenu(activity: Activity) {
        // The assignment replaces every other system UI flag on the decor view instead of adding
        // to them.
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
