/*
 * A process-wide Application that sets up multidex and a default pull-to-refresh header before
 * onCreate, then publishes itself and an IWXAPI handle through the companion object. It registers
 * activity lifecycle callbacks that track whether the app is in the foreground by remembering the
 * class name of the last resumed activity. The same callbacks show or hide the
 * UpdateVersionWindowUtil window as the app enters or leaves the foreground. Other code reads and
 * writes the companion fields as shared global state, with no synchronization.
 */
package com.selnevel.www.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.multidex.MultiDex

import com.selnevel.www.extension.IMManager
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.widget.UpdateVersionWindowUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MyApplication : Application() {

    /**
     * 最后一个处于前台的Activity的类名
     */
    private var lastVisibleActivityName: String? = null

    private var nextOnForegroundIntent: Intent? = null

    /**
     * Runs in attachBaseContext, before onCreate, so every SmartRefreshLayout gets this header.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        // 全局默认的下拉刷新头
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // instance must be set before anything reads application, because until then the getter
        // throws NullPointerException.
        instance = this
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        observeAppInBackground()
        IMManager.init(this)
    }


    /**
     * MainActivity是否已创建且未销毁
     */
    private var isMainActivityIsCreated: Boolean = false

    /**
     * 当程序的切换到前台 或后台时触发该监听器
     */
    private fun observeAppInBackground() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                if (activity is MainActivity) {
                    isMainActivityIsCreated = true
                }
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Only the simple class name is stored, and onActivityPaused compares against it
                // to tell whether the pausing activity is the one last resumed.
                lastVisibleActivityName = activity.javaClass.simpleName
                isAppInForeground = true
                // The update window is shown again only when its WindowManager has already been
                // set.
                if (UpdateVersionWindowUtil.getInstance().getmWindowManager() != null) {
                    UpdateVersionWindowUtil.getInstance().showWindow()
                }
            }

            override fun onActivityPaused(activity: Activity) {
                // Example: when activity A opens B, A pauses first, matches the name and clears
                // the flag, then B resumes and sets it again. When A goes to the background, the
                // flag stays false until the next resume.
                if (activity.javaClass.simpleName == lastVisibleActivityName) {
                    isAppInForeground = false
                    if (UpdateVersionWindowUtil.getInstance().getmWindowManager() != null) {
                        UpdateVersionWindowUtil.getInstance().hideWindow()
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is MainActivity) {
                    isMainActivityIsCreated = false
                }
            }
        })
    }

    companion object {
        var api: IWXAPI? = null
        var leadDoctorName = ""
        var prescriptionAuth = "0" //处方权限
        private var instance: MyApplication? = null
        /**
         * Without this JvmName, the property getter would compile to getApplication() and clash on
         * the JVM with the function below.
         */
        @get:JvmName("applicationValue")
        val application: MyApplication
            get() = instance ?: throw NullPointerException()

        fun getApplication(): MyApplication = application

        /**
         * Starts false and stays false until the first onActivityResumed.
         */
        var isAppInForeground: Boolean = false
        var isReturn: Boolean = false
    }
}
