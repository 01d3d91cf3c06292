/*
 * Places children left to right with horizontalSpacing between them and starts a new row when the
 * next child would pass the width inside the padding. Rows are verticalSpacing apart, and each is
 * as tall as its tallest child. onMeasure and onLayout follow the same wrap rule, so the size
 * measured matches what is laid out, and GONE children take no space.
 */
package com.selnevel.www.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/** Lays its children out in rows, wrapping to a new row when one is full. */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    var horizontalSpacing = 0
    var verticalSpacing = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 check puts a child wider than the row on a row of its own, instead of
            // wrapping first and leaving an empty row.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + verticalSpacing
                rowHeight = 0
            }
            x += child.measuredWidth + horizontalSpacing
            // With width 300, spacing 10 and children 100 wide, x goes to 110, then 220, and the
            // third child wraps; widest is 210 because the trailing spacing is left out.
            widest = maxOf(widest, x - horizontalSpacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + verticalSpacing
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + horizontalSpacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
