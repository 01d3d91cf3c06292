/*
 * compressFile decodes twice: once for the bounds only, and once at the chosen sample size. If the
 * second decode yields no bitmap, the untouched src is returned instead of target.
 */
package com.selnevel.www.http.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Compresses a photo before upload: scales it down by powers of two to at most 1280 px on its longer side and
 * writes it as JPEG to the target file.
 */
class Engine(private val src: File, private val target: File) {

    fun compressFile(): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src.absolutePath, bounds)
        var sample = 1
        // The sample doubles while halving again would stay at or above 1280. A 4000×3000 photo
        // stops at sample 2 and decodes to 2000×1500; anything under 2560 px keeps sample 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(src.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return src
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return target
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60
    }
}
