/*
 * Every screen inherits this setup. onCreate hands the activity to AppManager.addActivity and sets
 * the attachLayoutRes layout before any hook runs, so every hook can already find its views.
 * onDestroy passes the same instance to AppManager.removeActivity after onViewDetach.
 */
package com.selnevel.www.base

import android.view.View
import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import com.selnevel.www.utils.KeyBoardUtil
import androidx.appcompat.app.AppCompatActivity
import com.selnevel.www.utils.AppManager

/**
 * Base of every screen: sets the layout, then runs the hooks in the order
 * initBaseLayout, onViewAttach, initView, initData, initListener; onViewDetach on destroy.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is see-through; StatusBarUtil.setPaddingSmart moves toolbars below it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        AppManager.addActivity(this)
        setContentView(attachLayoutRes())
        initBaseLayout()
        onViewAttach()
        initView()
        initData()
        initListener()
    }

    abstract fun attachLayoutRes(): Int

    open fun initBaseLayout() {}

    open fun initView() {}

    open fun initData() {}

    open fun initListener() {}

    /** Dark status bar icons (for a light bar) when [dark], else light ones. */
    fun setStatusBarIcon(activity: Activity, dark: Boolean) {
        // This assigns the flags rather than adding them. SYSTEM_UI_FLAG_VISIBLE is 0, so passing
        // false clears every flag the decor view had, not only the light-bar one.
        activity.window.decorView.systemUiVisibility =
            if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_VISIBLE
    }

    /** Focuses [editText] and opens the soft keyboard for it. */
    fun showSoftInputFromWindow(editText: EditText) {
        KeyBoardUtil.openKeyBord(editText, this)
    }

    open fun onViewAttach() {}

    open fun onViewDetach() {}

    override fun onDestroy() {
        super.onDestroy()
        // Subclass cleanup runs after the framework's own onDestroy, and only then is the activity
        // removed from AppManager.
        onViewDetach()
        AppManager.removeActivity(this)
    }
}
