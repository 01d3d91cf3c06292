/*
 * A count badge styled entirely in code, with white 10sp centred text on a red rounded background
 * whose sizes are scaled by screen density.
 */
package com.selnevel.www.widget.badge

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A small count badge: white text on a red rounded background.
 */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setTextColor(Color.WHITE)
        textSize = 10f
        gravity = Gravity.CENTER
        // Density converts 4dp to pixels; at density 2 this is 8 px of side padding.
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#FF3B30"))
            // The 8dp corner radius gets the same scaling, for example 16 px at density 2.
            cornerRadius = 8 * resources.displayMetrics.density
        }
    }
}
