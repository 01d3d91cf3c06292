/*
 * A single floating overlay window showing download progress for a new version. showUpdateWindow
 * checks the overlay permission, removes any earlier window, then adds a bottom-anchored strip
 * through the application context's WindowManager. setProgress, showWindow and hideWindow work on
 * the stored view and do nothing until it exists. dismissWindow removes the window and clears both
 * references.
 */
package com.selnevel.www.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.service.OnPermissionListener

/**
 * The floating window that shows the download progress of a new version over every screen.
 */
class UpdateVersionWindowUtil private constructor() {
    /**
     * Set only after addView succeeds, and cleared again by dismissWindow.
     */
    private var mWindowManager: WindowManager? = null
    private var mView: View? = null

    fun getmWindowManager(): WindowManager? = mWindowManager

    /** Adds the window; without the overlay permission the listener is asked to request it. */
    fun showUpdateWindow(context: Context, listener: OnPermissionListener) {
        // From API 23 the overlay permission is checked, and the window is not added without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            listener.showPermissionDialog()
            return
        }
        // Removes any window added earlier, so repeated calls never stack two overlays.
        dismissWindow()
        // The application context keeps the window independent of the activity that asked for it.
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = LayoutInflater.from(context.applicationContext).inflate(R.layout.window_update_version, null)
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.BOTTOM
        wm.addView(view, params)
        mWindowManager = wm
        mView = view
    }

    fun showWindow() {
        mView?.visibility = View.VISIBLE
    }

    fun hideWindow() {
        mView?.visibility = View.GONE
    }

    fun setProgress(progress: Int) {
        mView?.findViewById<ProgressBar>(R.id.progress_update)?.progress = progress
        // Example: 42 sets the bar to 42 and the label to "42%".
        mView?.findViewById<TextView>(R.id.tv_update_progress)?.text = "$progress%"
    }

    fun dismissWindow() {
        val view = mView
        if (view != null) {
            mWindowManager?.removeView(view)
        }
        // Clearing both references makes a second call, or a call before any window exists, a
        // no-op.
        mView = null
        mWindowManager = null
    }

    companion object {
        /**
         * Created eagerly, so every caller shares one window state.
         */
        private val instance = UpdateVersionWindowUtil()

        @JvmStatic
        fun getInstance(): UpdateVersionWindowUtil = instance
    }
}
