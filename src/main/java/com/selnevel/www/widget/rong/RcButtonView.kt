/*
 * Lays out a horizontal row of tappable text buttons, one per string, and forwards the tapped view
 * and its text to a listener. Callers set the list and listener, then call notifyDataSetChanged,
 * which rebuilds every child from scratch; setList alone changes nothing on screen.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.utils.ScreenUtil

class RcButtonView : LinearLayout {
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Held by reference, so edits to the caller's list show up only after the next
     * notifyDataSetChanged.
     */
    private var mDatas: MutableList<String>? = null
    private var clickListener: ItemClickView? = null
    private var clickTextView: TextView? = null

    private fun init() {
        orientation = HORIZONTAL
    }

    fun setList(list: MutableList<String>) {
        mDatas = list
    }

    fun setClickListener(clickListener: ItemClickView) {
        this.clickListener = clickListener
    }

    fun notifyDataSetChanged() {
        removeAllViews()
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // One params object with 3dp side margins is shared by all children, and each addView
        // takes the next index, so buttons keep the list order; a null list leaves the row empty.
        params.setMargins(ScreenUtil.dip2px(context, 3f), 0, ScreenUtil.dip2px(context, 3f), 0)
        mDatas?.forEachIndexed() { index, str ->
            addView(getTextTitleView(str), index, params)
        }
    }

    private fun getTextTitleView(str: String): TextView {
        val textView = TextView(context)
        textView.textSize = 13f
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_303030))
        textView.background = ContextCompat.getDrawable(context, R.drawable.shape_patient_btn)
        textView.text = str
        textView.gravity = Gravity.CENTER
        textView.setPadding(
            ScreenUtil.dip2px(context, 16f),
            ScreenUtil.dip2px(context, 6f),
            ScreenUtil.dip2px(context, 16f),
            ScreenUtil.dip2px(context, 6f)
        )
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The listener is read at tap time, so setClickListener may be called after
                // notifyDataSetChanged as long as it runs before the first tap.
                clickListener!!.itemClick(textView, str)
            }
        })
        return textView
    }

    interface ItemClickView {
        fun itemClick(view: View, target: String)
    }
}
