/*
 * Saves images into the device gallery through MediaStore, either from an in-memory Bitmap or by
 * streaming the body of an HTTP URL. On API 29 (Q) and above, the methods insert a MediaStore row
 * and write into the output stream opened on its Uri. Below Q, the first two methods write a file
 * themselves and register it with insertImage plus a media-scanner broadcast. The URL-based
 * methods share the private download helper, which copies the response body into whatever stream
 * the caller opened. Where a MediaStore insert or openOutputStream yields null, the method returns
 * false.
 */
package com.selnevel.www.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

object PhotoUtils {
    /**
     * 保存bitmap到相册
     */
    fun saveBitmap2Gallery(context: Context, bitmap: Bitmap) : Boolean {
        // On Q and above the bitmap is written as JPEG at quality 100 straight into a new
        // MediaStore row, and returning true inside use closes the stream first.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val insertUri = context.contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()) ?: return false
            context.contentResolver.openOutputStream(insertUri)?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,it)
                return true
            }
            false
        } else {
            // Below Q the work is handed to ThreadUtils.runOnThread, and the true at the end is
            // returned without waiting for that work to run.
            ThreadUtils.runOnThread(object : ThreadUtils.CallBack {
                override fun onCallback() {
                    try {
                        val stream = ByteArrayOutputStream()
                        // The bitmap is re-encoded as PNG bytes so Glide can load them, and
                        // downloadOnly(...).get() blocks until Glide has produced a File for those
                        // bytes, whose path is then given to insertImage.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        val value: ByteArray = stream.toByteArray()

                        val glide = Glide.with(context).load(value)
                        val saveFile = glide.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()

                        // The gallery insert and the scanner broadcast are posted through
                        // runOnUIThread, while any exception from encoding or from Glide's get()
                        // is only printed, so the caller is not told of it.
                        ThreadUtils.runOnUIThread(object : ThreadUtils.CallBack {
                            override fun onCallback() {
                                MediaStore.Images.Media.insertImage(
                                    context.contentResolver,
                                    saveFile.absolutePath,
                                    saveFile.name,
                                    null
                                )

                                val uri = Uri.fromFile(File(saveFile.path))
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                                context.sendBroadcast(intent)
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            true
        }
    }

    /**
     * 保存网络文件到相册
     */
    fun saveFile2Gallery(context: Context, url : String) : Boolean {
        // On Q and above the URL body is streamed straight into the new MediaStore row, and the
        // result is download's result, which is false for any status other than 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val insertUri = context.contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()) ?: return false
            context.contentResolver.openOutputStream(insertUri)?.use {
                return download(url, it)
            }
            return false
        } else {
            // Below Q the file goes into the app's external DCIM directory, named after the
            // current millis, e.g. <millis>.jpg, and use closes the FileOutputStream before
            // insertImage reads the file.
            var dcim =
                context.getExternalFilesDir(Environment.DIRECTORY_DCIM) ?: return false
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            dcim = File(dcim, fileName)
            if (!FileOutputStream(dcim).use { download(url, it) }) return false
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                dcim.absolutePath,
                fileName,
                "desc"
            )
            val fileUri = Uri.fromFile(File(dcim.path))
            // The broadcast asks the media scanner to index the file just written.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri))
        }
        return true
    }

    fun saveFile2Gallery2(context: Context, url : String) : Boolean {
        // The display name is the current time in millis, and on Q and above the row is placed
        // under DCIM/Camera and marked IS_PENDING until the write finishes.
        val displayName = System.currentTimeMillis().toString()
        val parentPath = Environment.DIRECTORY_DCIM + "/Camera"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, parentPath)
                put(MediaStore.Images.Media.IS_PENDING, true)
            }
        }
        val insertUri = context.contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false

        // 写入
        context.contentResolver.openOutputStream(insertUri)?.use {
            // apply hands back download's Boolean unchanged while clearing IS_PENDING on Q and
            // above, and it clears the flag whether or not download succeeded.
            return download(url, it).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.IS_PENDING, false)
                    context.contentResolver.update(insertUri, values, null, null)
                }
            }
        }
        return false
    }

    fun saveBitmap2Gallery2(context: Context, bitmap: Bitmap) : Boolean {
        val displayName = System.currentTimeMillis().toString()
        val parentPath = Environment.DIRECTORY_DCIM + "/Camera"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, parentPath)
                put(MediaStore.Images.Media.IS_PENDING, true)
            }
        }
        val insertUri = context.contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false

        // 写入
        context.contentResolver.openOutputStream(insertUri)?.use {
            // The Boolean from compress is not checked, so true is returned once the stream has
            // been opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.IS_PENDING, false)
                context.contentResolver.update(insertUri, values, null, null)
            }
            return true
        }
        return false
    }

    /**
     * Issues a GET with a 5-second connect timeout, and any status other than 200 returns false
     * without writing anything; the caller opens and closes os.
     */
    private fun download(url: String, os: OutputStream) : Boolean {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 5*1000
        if (connection.responseCode == 200) {
            connection.inputStream.use { it ->
                val bytes = ByteArray(2048)
                var len : Int
                // also stores the read count in len before the comparison, so chunks of up to 2048
                // bytes are copied until read returns -1 at end of stream.
                while (it.read(bytes).also { len = it } != -1) {
                    os.write(bytes, 0, len)
                }
                os.flush()
            }
            return true
        }
        return false
    }
}
