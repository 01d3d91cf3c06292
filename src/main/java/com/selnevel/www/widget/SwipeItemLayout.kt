/*
 * A swipe-to-reveal list row and the RecyclerView touch listener that drives it. The row measures
 * and lays out its first child to fill itself and puts the second child just past its right edge,
 * so only scrolling the row shows it. The listener picks the row under each ACTION_DOWN, takes
 * over the gesture once a horizontal move passes the touch slop, and moves the row's scrollX with
 * the finger. On release it snaps the row fully open or shut.
 */
package com.selnevel.www.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A list row with a menu: the first child is the row's content and fills it, the second (such as a delete button)
 * lies beyond its right edge until a left swipe, handled by [OnSwipeItemTouchListener], scrolls it in.
 */
class SwipeItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Zero when there is no second child, so open() and the drag clamp both stay at scrollX 0.
     */
    private val menuWidth get() = if (childCount > 1) getChildAt(1).measuredWidth else 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0)
        // Needs MarginLayoutParams on the child, which is why the layout-params overrides below
        // always produce that type.
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val height = content.measuredHeight
        // UNSPECIFIED lets the menu take its own preferred width, while EXACTLY forces it to the
        // content's height.
        if (childCount > 1) getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        // The row's size is the content's alone, so the menu adds no width and lies outside the
        // row's bounds.
        setMeasuredDimension(content.measuredWidth, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        getChildAt(0).layout(0, 0, r - l, b - t)
        // The menu starts at x = row width, so a scrollX of menuWidth brings it fully into view at
        // the right.
        if (childCount > 1) getChildAt(1).layout(r - l, 0, r - l + menuWidth, b - t)
    }

    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)
    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    /**
     * Any other params type fails this check and is converted through generateLayoutParams(p), so
     * measureChildWithMargins always gets margin params.
     */
    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams
    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    /**
     * Shifts the content left by the whole menu width; close() returns it to 0.
     */
    fun open() = scrollTo(menuWidth, 0)
    fun close() = scrollTo(0, 0)

    /** Swipes the row under the finger open or shut; a tap elsewhere shuts an open row. */
    class OnSwipeItemTouchListener(context: Context) : RecyclerView.OnItemTouchListener {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var row: SwipeItemLayout? = null
        private var downX = 0f
        private var downY = 0f
        // Holds the row's scrollX at touch-down, so a drag continues from a row that is already
        // open.
        private var startScroll = 0
        private var dragging = false

        private fun rowUnder(rv: RecyclerView, e: MotionEvent): SwipeItemLayout? {
            var v: View? = rv.findChildViewUnder(e.x, e.y)
            // Walks down through first children from the item view under the touch until it
            // reaches a SwipeItemLayout, and stops with null at a non-ViewGroup or an empty group.
            while (v != null && v !is SwipeItemLayout) v = (v as? ViewGroup)?.let { if (it.childCount > 0) it.getChildAt(0) else null }
            return v as? SwipeItemLayout
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val under = rowUnder(rv, e)
                    // A touch on another row, or on no row, shuts the row that was previously
                    // tracked.
                    if (row != null && row !== under) row?.close()
                    row = under
                    downX = e.x
                    downY = e.y
                    startScroll = under?.scrollX ?: 0
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = e.x - downX
                    // The move must pass the touch slop and be more horizontal than vertical, so
                    // vertical list scrolling is left to the RecyclerView.
                    if (row != null && abs(dx) > touchSlop && abs(dx) > abs(e.y - downY)) dragging = true
                }
            }
            // Once this returns true, later events of the gesture go to onTouchEvent.
            return dragging
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val target = row ?: return
            when (e.actionMasked) {
                // Example: startScroll 0 and the finger 60 px left of its down point gives 0 -
                // (-60) = 60, clamped to 0..menuWidth.
                MotionEvent.ACTION_MOVE -> target.scrollTo((startScroll - (e.x - downX)).toInt().coerceIn(0, target.menuWidth), 0)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Snaps at the midpoint: with a menu 200 px wide, scrollX 120 opens the row
                    // and scrollX 90 closes it.
                    if (target.scrollX > target.menuWidth / 2) target.open() else target.close()
                    dragging = false
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
