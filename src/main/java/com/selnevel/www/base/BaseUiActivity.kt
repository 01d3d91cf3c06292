/*
 * Builds screens with a shared title bar. The base layout puts an optional toolbar layout into the
 * header and the subclass layout from attachChildLayoutRes into the content container, then styles
 * the toolbar. Each color, icon, text and visibility comes from an overridable getter, so
 * subclasses change the bar by overriding getters. Both the navigation click and the back image
 * call onBackPressed.
 */
package com.selnevel.www.base

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.selnevel.www.R
import com.selnevel.www.utils.StatusBarUtil
import com.selnevel.www.widget.BoldTextView

abstract class BaseUiActivity : BaseActivity() {

    override fun initBaseLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null outline provider removes the header's elevation shadow; this API exists from
            // Lollipop on.
            findViewById<AppBarLayout>(R.id.layout_header).outlineProvider = null
        }

        // Returning a negative id from getToolbarLayout skips the toolbar; otherwise it is
        // inflated unattached and then added to the header.
        if (getToolbarLayout() >= 0) {
            findViewById<AppBarLayout>(R.id.layout_header).addView(
                    LayoutInflater.from(this).inflate(
                            getToolbarLayout(), findViewById<AppBarLayout>(R.id.layout_header), false
                    )
            )
        }
        // Inflating with a null parent means the layout_ attributes on the child's root view are
        // not applied.
        findViewById<FrameLayout>(R.id.content_container).addView(layoutInflater.inflate(attachChildLayoutRes(), null))
        // Runs after both inflations, because it looks up views from the toolbar layout.
        initToolbar()
    }

    private fun initToolbar() {
        StatusBarUtil.setPaddingSmart(this, findViewById<Toolbar>(R.id.base_toolbar))
        // 设置buttonbar
        setSupportActionBar(findViewById<Toolbar>(R.id.base_toolbar))
        // The action bar's own title shows only when hasBackIcon returns true, which is false by
        // default; the text in base_title_tv is set separately.
        supportActionBar?.setDisplayShowTitleEnabled(hasBackIcon())
        findViewById<Toolbar>(R.id.base_toolbar)?.background = ContextCompat.getDrawable(this,
                getToolbarBgColor())
        findViewById<ImageView>(R.id.toolbar_back)?.setImageResource(getToolbarBackIcon())
        findViewById<Toolbar>(R.id.base_toolbar)?.setNavigationOnClickListener { onBackPressed() }
        findViewById<BoldTextView>(R.id.base_title_tv)?.setTextColor(ContextCompat.getColor(this,
                getToolbarTitleColor()))
        findViewById<BoldTextView>(R.id.base_title_tv)?.text = getToolbarTitle()
        findViewById<TextView>(R.id.btn_toolbar_right).text = getToolbarRightTitle()
        findViewById<TextView>(R.id.btn_toolbar_right).setTextColor(ContextCompat.getColor(this,
                getToolbarRightTitleColor()))
        findViewById<TextView>(R.id.btn_toolbar_right).background = ContextCompat.getDrawable(this,
                getToolbarRightBg())
        // hintToolbarRight defaults to true, so the right button stays hidden until a subclass
        // overrides it.
        findViewById<TextView>(R.id.btn_toolbar_right).visibility = if (hintToolbarRight())
            View.GONE
        else
            View.VISIBLE
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { onBackPressed() }
    }

    protected abstract fun attachChildLayoutRes(): Int

    protected open fun getToolbarBgColor(): Int {
        return  R.drawable.base_toolbar_bg
    }

    protected open fun getToolbarBackIcon() : Int {
        return R.mipmap.nav_icon_return
    }

    protected open fun getToolbarLayout() : Int {
        return R.layout.base_toolbar
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_base_title
    }

    protected open fun getToolbarTitleColor() : Int {
        return R.color.white
    }

    protected open fun getToolbarTitle() : String {
        return ""
    }

    protected open fun getToolbarRightTitle() : String {
        return ""
    }

    protected open fun getToolbarRightTitleColor() : Int {
        return R.color.white
    }

    protected open fun getToolbarRightBg() : Int {
        return R.drawable.btn_toolbar_right_line
    }

    protected open fun hintToolbarRight() : Boolean {
        return true
    }

    open fun hasBackIcon(): Boolean {
        return false
    }


}
