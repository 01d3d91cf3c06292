/*
 * Compresses a bitmap to PNG bytes. PNG is lossless, so the quality value 100 has no effect, and
 * the bitmap is recycled only after its bytes are written.
 */
package com.selnevel.www.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object Util {

    /** The bitmap as PNG bytes (WeChat's thumbData); recycles it when asked. */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) bmp.recycle()
        return output.toByteArray()
    }
}
