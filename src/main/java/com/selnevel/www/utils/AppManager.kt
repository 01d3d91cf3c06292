/*
 * Holds the live screens in a list that callers add to and remove from. AppExit finishes each
 * screen, empties the list and kills the process.
 */
package com.selnevel.www.utils

import android.app.Activity
import android.content.Context
import android.os.Process

/**
 * Keeps the open screens so that the app can be closed as a whole.
 */
object AppManager {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every open screen and ends the process. */
    fun AppExit(context: Context) {
        // Loops over a copy, so removals made while screens finish cannot disturb the iteration.
        for (activity in activities.toList()) {
            activity.finish()
        }
        activities.clear()
        Process.killProcess(Process.myPid())
    }
}
