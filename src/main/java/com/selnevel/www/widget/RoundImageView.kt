/*
 * Clips each draw to a rectangle the size of the view with 6 dp corners, converted to pixels once
 * at creation; at density 3 the radius is 18 pixels.
 */
package com.selnevel.www.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView whose picture is clipped to rounded corners. */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    private val radius = 6 * resources.displayMetrics.density
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // The path is rebuilt on each draw so it follows size changes; save and restore keep the
        // clip to this image.
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
