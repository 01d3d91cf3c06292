/*
 * Reads and writes the session (token, user JSON, login phone) and small per-key caches in one
 * private SharedPreferences file, with Gson for objects. loginSuccess writes token and user in one
 * edit, the token getter and getUserInfo read them back, and logoutSuccess removes just those two
 * before restarting at the login screen. Cache keys are a prefix plus the caller's id; for
 * example, saveProd("1", json) stores under "prod_1".
 */
package com.selnevel.www.extension

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selnevel.www.app.MyApplication
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.mine.login.LoginActivity
import com.selnevel.www.ui.prescription.bean.ProdUnitBean

/**
 * The signed-in session and the app's small caches, kept in SharedPreferences.
 */
object GlobalParam {
    private const val PREFS = "global_param"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER = "user_info"
    private const val KEY_PHONE = "login_phone"
    private val gson = Gson()

    private val prefs: SharedPreferences
        get() = MyApplication.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The session token, "" when signed out. */
    val token: String
        get() = prefs.getString(KEY_TOKEN, "") ?: ""

    var loginPhone: String
        get() = prefs.getString(KEY_PHONE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PHONE, value).apply()

    /**
     * JvmName gives this getter its own JVM name, because the default getUserInfo would clash with
     * the function below.
     */
    @get:JvmName("userInfoValue")
    val userInfo: LoginBean?
        get() = getUserInfo()

    fun getUserInfo(): LoginBean? {
        val json = prefs.getString(KEY_USER, null) ?: return null
        return gson.fromJson(json, LoginBean::class.java)
    }

    fun saveUserInfo(bean: LoginBean) {
        prefs.edit().putString(KEY_USER, gson.toJson(bean)).apply()
    }

    fun loginSuccess(bean: LoginBean) {
        prefs.edit().putString(KEY_TOKEN, bean.token).putString(KEY_USER, gson.toJson(bean)).apply()
    }

    /** Clears the session and returns to the login screen. */
    fun logoutSuccess(context: Context) {
        // Only token and user are removed; the login phone and the caches stay. apply() writes in
        // the background, but later reads in this process already see the removal.
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER).apply()
        val intent = Intent(context, LoginActivity::class.java)
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TASK drops the screens
        // beneath it, so back cannot return to a signed-in page.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    fun saveProd(type: String, json: String) {
        prefs.edit().putString("prod_$type", json).apply()
    }

    fun getProd(type: String): List<ProdUnitBean> {
        val json = prefs.getString("prod_$type", null) ?: return emptyList()
        // A missing key and a stored JSON null both give an empty list.
        return gson.fromJson<List<ProdUnitBean>>(json, object : TypeToken<List<ProdUnitBean>>() {}.type) ?: emptyList()
    }

    fun saveSendMessageTime(targetId: String, time: Long) {
        prefs.edit().putLong("send_time_$targetId", time).apply()
    }

    fun getSendMessageTime(targetId: String): Long = prefs.getLong("send_time_$targetId", 0)

    fun getHistoryData(ryUserId: String): Long = prefs.getLong("history_$ryUserId", 0)

    fun setHistoryData(ryUserId: String) {
        // This is a flag: getHistoryData returns 1 for the id once this has run, and 0 before.
        prefs.edit().putLong("history_$ryUserId", 1).apply()
    }

    fun getAdviseState(diagnoseId: String): String = prefs.getString("advise_$diagnoseId", "0") ?: "0"

    fun setAdviseState(diagnoseId: String, state: String) {
        prefs.edit().putString("advise_$diagnoseId", state).apply()
    }

    fun setOpenTime() {
        prefs.edit().putLong("open_time", System.currentTimeMillis()).apply()
    }

    fun getOpenTime(): Long = prefs.getLong("open_time", 0)

    fun saveTargetId(userId: String) {
        prefs.edit().putString("target_id", userId).apply()
    }
}
