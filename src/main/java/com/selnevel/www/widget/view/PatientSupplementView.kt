/*
 * A vertical list of plain text rows, one TextView per string, with a drawable divider between
 * neighbouring rows. Callers must call setList and then notifyDataSetChanged. setList only stores
 * the strings, and notifyDataSetChanged rebuilds every child from them.
 */
package com.selnevel.www.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selnevel.www.R
import com.selnevel.www.utils.ScreenUtil

class PatientSupplementView : LinearLayout {
    private var mContext: Context? = null
    private var mDatas: List<String>? = null

    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
    }

    private fun init() {
        orientation = VERTICAL
        // Dividers appear only between children, because showDividers is SHOW_DIVIDER_MIDDLE.
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.line_bg)
        showDividers = SHOW_DIVIDER_MIDDLE
    }
    /**
     * This only stores the list; nothing is redrawn until notifyDataSetChanged is called.
     */
    fun setList(context: Context?, list: List<String>) {
        mContext = context
        mDatas = list
    }
    fun notifyDataSetChanged() {
        // Old rows are cleared first, so repeated calls never stack duplicates, and a null or
        // empty list leaves the view empty.
        removeAllViews()
        if (mDatas == null || mDatas!!.isEmpty()) {
            return
        }
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // One params object is shared by all rows, giving each row 12dp top and bottom margins.
        params.setMargins(ScreenUtil.dip2px(context, 0f), ScreenUtil.dip2px(context, 12f), ScreenUtil.dip2px(context, 0f), ScreenUtil.dip2px(context, 12f))

        for(i in mDatas!!.indices) {
            addView(getView(i), i, params)
        }
    }

    private fun getView(position: Int): View {
        var s = mDatas!![position]
        var  textView = TextView(context)
        textView.textSize = 17F
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
        textView.text = s
        return textView
    }

}
