/*
 * Turns any drawable into a bitmap. A bitmap drawable's own bitmap is copied, and other drawables
 * are drawn onto a new canvas.
 */
package com.selnevel.www.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

object BitmapUtils {

    /** The drawable drawn into a bitmap of its own size (1×1 when it has none). */
    fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // The copy is immutable and separate from the drawable's bitmap.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap.copy(drawable.bitmap.config, false)
        // A color drawable reports -1 for both sizes, which coerceAtLeast turns into a 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
