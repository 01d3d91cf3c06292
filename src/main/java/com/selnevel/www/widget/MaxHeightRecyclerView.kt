/*
 * Measures the list against an AT_MOST spec of maxHeight in place of the parent's height spec, so
 * on a 2000-pixel screen it is at most 1000 pixels tall.
 */
package com.selnevel.www.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A list that grows with its rows up to [maxHeight] pixels (half the screen unless set), then scrolls. */
class MaxHeightRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    var maxHeight = context.resources.displayMetrics.heightPixels / 2

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }
}
