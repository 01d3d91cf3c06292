/*
 * Saves an image to the device gallery, either from a path appended to NetURL.API_HOST or from an
 * in-memory Bitmap. Both methods follow the same path. Inside ThreadUtils.runOnThread, Glide turns
 * the source into a local file. A block posted through ThreadUtils.runOnUIThread then inserts that
 * file into MediaStore, broadcasts a media scan for it and reports the status. Any exception in
 * the Glide step is printed and reported as status 1 through runOnUIThread.
 */
package com.garlaren.taxiu.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.selnevel.www.http.util.NetURL
import com.selnevel.www.utils.ThreadUtils

import java.io.ByteArrayOutputStream

object PictureUtils {

    /**
     * @param callback 0：成功  1：失败
     */
    fun savePhotoAndRefreshGallery(context: Context, url: String, callback: (status: Int) -> Unit) {
        // Glide's get() blocks until the file is ready and refuses to run on the main thread, so
        // the whole download runs inside runOnThread.
        ThreadUtils.runOnThread(object : ThreadUtils.CallBack {
            override fun onCallback() {
                try {
                    // The url is joined to API_HOST with no separator, so exactly one side must
                    // supply the slash. downloadOnly with SIZE_ORIGINAL keeps the source unscaled
                    // and returns the File from Glide's disk cache.
                    val file = Glide.with(context).load(NetURL.API_HOST + url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                    ThreadUtils.runOnUIThread(object : ThreadUtils.CallBack {
                        override fun onCallback() {
                            // 保存相册
                            val resolver = context.contentResolver
                            // insertImage copies the cached file into the media store, using the
                            // cache file's name as the title. The URI it returns is not used.
                            MediaStore.Images.Media.insertImage(resolver, file.absolutePath, file.name, null)
                            // 最后通知图库更新
                            val uri = Uri.parse("file://" + file.absolutePath)
                            // The scan broadcast points at Glide's cache file path, not at the
                            // copy made by insertImage.
                            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                            callback(0)
                        }
                    })
                } catch (e: Exception) {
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

    /**
     * @param callback 0：成功  1：失败
     */
    fun saveBitmapAndRefreshGallery(context: Context, bitmap: Bitmap, callback: (status: Int) -> Unit) {
        ThreadUtils.runOnThread(object : ThreadUtils.CallBack {
            override fun onCallback() {
                try {
                    val stream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality value 100 has no effect. The PNG bytes are
                    // then passed to Glide so the bitmap ends up as a File, the same way a
                    // downloaded image does.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val picByte = stream.toByteArray()
                    val file = Glide.with(context).load(picByte)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                    ThreadUtils.runOnUIThread(object : ThreadUtils.CallBack {
                        override fun onCallback() {
                            // 保存相册
                            val resolver = context.contentResolver
                            MediaStore.Images.Media.insertImage(resolver, file.absolutePath, file.name, null)
                            // 最后通知图库更新
                            val uri = Uri.parse("file://" + file.absolutePath)
                            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                            callback(0)
                        }
                    })
                } catch (e: Exception) {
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
