/*
 * Reads and writes the private "app_settings" preference file, which every call opens by name
 * through the context.
 */
package com.selnevel.www.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Plain key-value settings of the app.
 */
object SharedPreferencesUtil {
    private const val FILE = "app_settings"
    private const val KEY_DEBUG = "is_debug"

    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Stores each value by its runtime type; any other type is saved as its toString, so a Double
     * 1.5 becomes the string "1.5" and must be read with getString.
     */
    fun put(context: Context, key: String, value: Any) {
        val editor = prefs(context).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException from
     * SharedPreferences.
     */
    fun get(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    fun getString(context: Context, key: String, default: String): String = prefs(context).getString(key, default) ?: default

    /** The stored switch to the test server. */
    fun isDebug(context: Context): Boolean = prefs(context).getBoolean(KEY_DEBUG, false)

    fun setDebug(context: Context, debug: Boolean) {
        // commit writes synchronously before it returns, whereas put uses apply.
        prefs(context).edit().putBoolean(KEY_DEBUG, debug).commit()
    }
}
