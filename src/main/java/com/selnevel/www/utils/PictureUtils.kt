/*
 * Saves images into the device's shared photo collection and reports the outcome to a
 * caller-supplied callback: 0 for success, 1 for failure. One path downloads a server-relative
 * image through Glide and copies the file into MediaStore. The other writes an in-memory Bitmap as
 * a JPEG straight into a new MediaStore entry. Both run their blocking work through
 * ThreadUtils.runOnThread and deliver the code through ThreadUtils.runOnUIThread.
 */
package com.selnevel.www.utils

import android.content.ContentResolver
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
import com.selnevel.www.http.util.NetURL

/**
 * 图片保存
 **/
object PictureUtils {

    //保存网络图片刷新到图库
    fun savePhotoAndRefreshGallery(context: Context, url: String, callback: (Int) -> Unit) {
        ThreadUtils.runOnThread(object : ThreadUtils.CallBack {
            override fun onCallback() {
                try {
                    // The url is appended to NetURL.API_HOST, and get() blocks until Glide has the
                    // full-size image as a local file, so this must stay inside runOnThread.
                    val saveFile = Glide.with(context).load(NetURL.API_HOST + url)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get()
                    ThreadUtils.runOnUIThread(object : ThreadUtils.CallBack {
                        override fun onCallback() {
                            //保存图片到图库
                            val contentResolver: ContentResolver = context.contentResolver
                            // Copies the downloaded file into MediaStore images, using its file
                            // name as the title and no description.
                            MediaStore.Images.Media.insertImage(
                                contentResolver,
                                saveFile.absolutePath,
                                saveFile.name,
                                null
                            )
                            //刷新图库
                            val uri = Uri.parse("file://" + saveFile.absolutePath)
                            // Asks the media scanner to index the downloaded file through its
                            // file-path URI.
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                            context.sendBroadcast(intent)
                            callback(0)
                        }
                    })
                } catch (e: Exception) {
                    // Only failures in the download reach this handler; the block posted with
                    // runOnUIThread runs later, outside this try.
                    e.printStackTrace()
                    ThreadUtils.runOnUIThread(object : ThreadUtils.CallBack {
                        override fun onCallback() {
                            callback(1)
                        }
                    })
                }
            }
        })
    }

    //保存图片刷新到图库
    fun saveBitmapAndRefreshGallery(context: Context, bitmap: Bitmap, callback: (Int) -> Unit) {
        ThreadUtils.runOnThread(object : ThreadUtils.CallBack {
            override fun onCallback() {
                try {
                    // The current time in milliseconds becomes the display name.
                    val fileName = System.currentTimeMillis().toString()
                    val relativeLocation = Environment.DIRECTORY_DCIM + "/Camera"
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    // From Android 10 (Q), RELATIVE_PATH places the image under DCIM/Camera, and
                    // IS_PENDING hides it from other apps until its bytes are written; older
                    // versions set neither column.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, true)
                    }
                    val contentUri = context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )
                    // use closes the stream even if compress throws; 100 is the highest JPEG
                    // quality.
                    context.contentResolver.openOutputStream(contentUri!!).use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Clearing IS_PENDING publishes the finished image.
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, false)
                        context.contentResolver.update(contentUri, contentValues, null, null)
                    }
                    ThreadUtils.runOnUIThread(object : ThreadUtils.CallBack {
                        override fun onCallback() {
                            callback(0)
                        }
                    })
                } catch (e: Exception) {
                    // A failure in insert, opening the stream, compressing or updating is reported
                    // as 1.
                    e.printStackTrace()
                    ThreadUtils.runOnUIThread(object : ThreadUtils.CallBack {
                        override fun onCallback() {
                            callback(1)
                        }
                    })
                }
            }
        })
    }
}
