/*
 * Writes debug, error and info lines to Android's log, under the fixed tag "selnevel" unless a tag
 * is passed.
 */
package com.selnevel.www.utils

import android.util.Log

object NLog {
    private const val TAG = "selnevel"

    fun d(msg: String) = d(TAG, msg)
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
    fun e(msg: String) = e(TAG, msg)
    fun e(tag: String, msg: String) { Log.e(tag, msg) }
    fun i(msg: String) = i(TAG, msg)
    fun i(tag: String, msg: String) { Log.i(tag, msg) }
}
