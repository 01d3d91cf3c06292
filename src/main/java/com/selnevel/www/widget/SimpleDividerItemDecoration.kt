/*
 * Reserves one pixel below every item and paints it grey, so rows are split by a line that the
 * item itself never covers.
 */
package com.selnevel.www.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R

/** A one-pixel grey line below each row of a vertical list. */
class SimpleDividerItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        // Without a context, the colour comes from a fixed ARGB constant instead of the resource.
        color = if (context != null) ContextCompat.getColor(context, R.color.color_F5F5F5) else 0xFFF5F5F5.toInt()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 1)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The line spans the list's width inside its padding and fills the gap from the
            // child's bottom to one pixel below it.
            c.drawRect(parent.paddingLeft.toFloat(), child.bottom.toFloat(), (parent.width - parent.paddingRight).toFloat(), child.bottom + 1f, paint)
        }
    }
}
