/*
 * Shows one state view at a time over the layout's own children. Showing loading, empty or error
 * hides every existing child and adds the new view, while showContent removes it and makes the
 * children visible again. The three flags record which state is shown, and every switch clears
 * them all.
 */
package com.selnevel.www.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.selnevel.www.R

/**
 * Shows its content, or in its place a loading, empty or error state.
 */
class ProgressLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var stateView: View? = null
    private var emptyViewRes = 0

    var isLoading = false
        private set
    var isEmpty = false
        private set
    var isError = false
        private set

    fun setEmptyViewRes(layoutRes: Int) {
        emptyViewRes = layoutRes
    }

    fun showLoading() {
        showState(LayoutInflater.from(context).inflate(R.layout.layout_progress_loading, this, false))
        isLoading = true
    }

    fun showContent() {
        showState(null)
    }

    @JvmOverloads
    fun showEmpty(msg: String = "暂无数据", icon: Int = 0, listener: OnClickListener? = null) {
        // A custom empty layout set through setEmptyViewRes ignores msg and icon.
        val view = if (emptyViewRes != 0) LayoutInflater.from(context).inflate(emptyViewRes, this, false)
        else stateView(msg, icon)
        view.setOnClickListener(listener)
        showState(view)
        // The flag is set after showState, because showState clears all three.
        isEmpty = true
    }

    fun showEmpty(listener: OnClickListener) = showEmpty("暂无数据", 0, listener)

    @JvmOverloads
    fun showError(msg: String, listener: OnClickListener? = null) {
        val view = stateView(msg, 0)
        view.setOnClickListener(listener)
        showState(view)
        isError = true
    }

    private fun stateView(msg: String, icon: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_progress_state, this, false)
        view.findViewById<TextView>(R.id.tv_state).text = msg
        val image = view.findViewById<ImageView>(R.id.iv_state)
        // An icon of 0 hides the image, so only the text shows.
        if (icon != 0) image.setImageResource(icon) else image.visibility = View.GONE
        return view
    }

    private fun showState(view: View?) {
        // The old state view is removed first, so the loop below only hides or shows content
        // children.
        stateView?.let { removeView(it) }
        stateView = view
        isLoading = false
        isEmpty = false
        isError = false
        for (i in 0 until childCount) getChildAt(i).visibility = if (view == null) View.VISIBLE else View.GONE
        // The new view is added after the loop, so the loop does not hide it.
        if (view != null) addView(view)
    }
}
