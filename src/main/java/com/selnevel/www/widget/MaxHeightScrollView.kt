/*
 * Caps a nested scroll view's height at a size read from its styled attributes, and turns single
 * taps into toggles of an expandable text child. onMeasure replaces the incoming height spec with
 * an AT_MOST spec no larger than maxHeight. Once the first child is taller than that cap,
 * onTouchEvent keeps the parent from taking the touches. init installs the tap handling only when
 * attributes are supplied.
 */
package com.selnevel.www.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import com.selnevel.www.R

class MaxHeightScrollView : NestedScrollView {

    /**
     * In raw pixels; used when no attributes are given or the attribute is absent.
     */
    private val defaultHeight = 200
    private var maxHeight: Int = defaultHeight

    private val mOnGestureDetector = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val child = getChildAt(0)
            if (child is MyExpandableTextView) {
                child.toggle()
            }

            return true
        }
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        init(context, attr)
    }

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        init(context, attr)
    }

    private fun init(context: Context, attr: AttributeSet?) {
        // A view built from code with no attributes keeps the default height and gets no tap
        // listener.
        if (attr == null) return
        val arr = context.obtainStyledAttributes(attr, R.styleable.MaxHeightScrollView)

        try {
            // getDimensionPixelOffset   小数取整
            // getDimensionPixelSize   四舍五入
            maxHeight = arr.getDimensionPixelSize(0, defaultHeight)
        } finally {
            arr.recycle()
        }

        val gestureDetector = GestureDetector(context, mOnGestureDetector)
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specSize = MeasureSpec.getSize(heightMeasureSpec)
        // With maxHeight 200, a parent spec of EXACTLY 500 gives AT_MOST 200, AT_MOST 150 gives
        // AT_MOST 150, and UNSPECIFIED gives AT_MOST 200.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || specSize > maxHeight) maxHeight else specSize

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Expects a child at index 0; with no child, getChildAt returns null and this non-null
        // declaration throws.
        val childView: View = getChildAt(0)
        if (childView.measuredHeight <= maxHeight) {
            return super.onTouchEvent(ev)
        } else {
            // Content taller than the cap scrolls here, so the parent is told not to intercept,
            // and the event is always reported as consumed.
            parent.requestDisallowInterceptTouchEvent(true)
            super.onTouchEvent(ev)
            return true
        }
    }
}
