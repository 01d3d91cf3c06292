/*
 * Builds a fragment screen from a shared base layout: a header app bar that can take an inflated
 * toolbar, and a content container that takes the subclass's own layout. initBaseLayout sets up
 * the header first, then the content, and then configures the toolbar. That last step needs the
 * toolbar views to exist already. Subclasses must supply attachChildLayoutRes and can override the
 * protected hooks below to change the toolbar's icon, background, title, title colour and back
 * behaviour.
 */
package com.selnevel.www.base

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.selnevel.www.R
import com.selnevel.www.utils.StatusBarUtil
import com.selnevel.www.widget.BoldTextView

abstract class BaseUiFragment : BaseFragment() {

    override fun attachLayoutRes(): Int {
        return R.layout.activity_base_title
    }

    override fun initBaseLayout(rootView: ViewGroup?) {
        //取消阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<AppBarLayout>(R.id.layout_header).outlineProvider = null
        }
        // A negative getToolbarLayout() skips adding a toolbar to the header.
        if (getToolbarLayout() >= 0) {
            // The toolbar is inflated with attachToRoot false, so it takes layout params from the
            // header but is attached here by addView.
            requireView().findViewById<AppBarLayout>(R.id.layout_header).addView(
                LayoutInflater.from(mActivity).inflate(
                    getToolbarLayout(),
                    requireView().findViewById<AppBarLayout>(R.id.layout_header),
                    false
                )
            )
        }
        // The subclass layout fills content_container beneath the header.
        requireView().findViewById<FrameLayout>(R.id.content_container)
            .addView(layoutInflater.inflate(attachChildLayoutRes(), null))

        // Runs last because it looks up base_toolbar, toolbar_back and base_title_tv from the
        // toolbar layout added above.
        initToolbar()
    }
    /**
     * Left empty because the screen is assembled in initBaseLayout.
     */
    override fun initView(view: View) {}

    private fun initToolbar() {
        StatusBarUtil.setPaddingSmart(mActivity, requireView().findViewById(R.id.base_toolbar))
        mActivity.setSupportActionBar(requireView().findViewById(R.id.base_toolbar))
        // The action bar's own title is shown only when hasBackIcon returns true; the text from
        // getToolbarTitle goes to base_title_tv instead.
        mActivity.supportActionBar?.setDisplayShowTitleEnabled(hasBackIcon())

        val toolbarBack: ImageView? = requireView().findViewById(R.id.toolbar_back)
        toolbarBack?.setImageResource(getToolbarBackIcon())

        val baseToolbar: Toolbar? = requireView().findViewById(R.id.base_toolbar)
        // The id is passed to getDrawable, so an override must return an id that resolves to a
        // drawable.
        baseToolbar?.background = ContextCompat.getDrawable(mActivity, getToolbarBgColor())
        // The navigation icon and toolbar_back both call onBackPressed, so overriding it changes
        // both.
        baseToolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        val textView: BoldTextView? = requireView().findViewById(R.id.base_title_tv)
        textView?.setTextColor(
            ContextCompat.getColor(
                mActivity,
                getToolbarTitleColor()
            )
        )
        textView?.text = getToolbarTitle()
        // toolbar_back is read as non-null here, so any layout returned by getToolbarLayout must
        // contain it.
        requireView().findViewById<ImageView>(R.id.toolbar_back).visibility =
            if (isHintBack()) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
    }


    /**
     * bar是否显示返回按钮
     */
    open fun hasBackIcon(): Boolean {
        return false
    }

    /**
     * By default this hands back handling to the host activity.
     */
    protected open fun onBackPressed() {
        mActivity.onBackPressed()
    }

    /**
     * 隐藏返回按钮
     */
    protected open fun isHintBack(): Boolean {
        return false
    }

    /**
     * App bar layout
     */
    protected open fun getToolbarLayout(): Int {
        return R.layout.base_toolbar
    }

    /**
     * toolbar 背景
     */
    protected open fun getToolbarBgColor(): Int {
        return R.drawable.base_toolbar_bg
    }

    /**
     * toolbar 返回图标
     */
    protected open fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_return
    }

    /**
     * 标题文字颜色
     */
    protected open fun getToolbarTitleColor(): Int {
        return R.color.white
    }


    /**
     * toolbar标题
     */
    protected open fun getToolbarTitle(): String {
        // An empty default leaves the title text blank.
        return ""
    }

    /**
     * 加载子类布局
     */
    protected abstract fun attachChildLayoutRes(): Int
}
