/*
 * Offers a choice of camera or gallery, starts the matching system activity for a result, and
 * turns that result into a file. The camera path writes straight into a cache file whose URI is
 * handed to the camera and kept in cameraFile. The gallery path copies the picked content into a
 * new cache file. The activity must pass every onActivityResult call to getResultFile, which tells
 * the two paths apart by request code.
 */
package com.selnevel.www.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Picks one picture with Android's own camera or gallery intents. The activity hands its
 * onActivityResult to [getResultFile], which gives the picked picture as a file in the app's cache.
 */
object PictureChooseUtils {
    const val REQUEST_CAMERA = 3001
    const val REQUEST_GALLERY = 3002

    /** The file the camera writes into; kept between the request and its result. */
    private var cameraFile: File? = null

    @JvmStatic
    fun showDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setItems(arrayOf("拍照", "从相册选择")) { _, which ->
                if (which == 0) openCamera(activity) else openGallery(activity)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun openCamera(activity: Activity) {
        val file = FileUtil.getImageCacheFile(activity)
        cameraFile = file
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".FileProvider", file)
        // The camera writes the photo to EXTRA_OUTPUT and gets write access to that URI through
        // the grant flag.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CAMERA)
    }

    private fun openGallery(activity: Activity) {
        activity.startActivityForResult(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"),
            REQUEST_GALLERY
        )
    }

    /** The picked picture, or null when the result is not a successful pick. */
    @JvmStatic
    fun getResultFile(context: Context, requestCode: Int, resultCode: Int, data: Intent?): File? {
        if (resultCode != Activity.RESULT_OK) return null
        return when (requestCode) {
            // With EXTRA_OUTPUT the camera returns no data, so success is read from the file
            // itself: it must exist and be non-empty.
            REQUEST_CAMERA -> cameraFile?.takeIf { it.exists() && it.length() > 0 }
            REQUEST_GALLERY -> {
                val uri = data?.data ?: return null
                val file = FileUtil.getImageCacheFile(context)
                // use closes both streams; a null stream from the resolver makes the result null.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                } ?: return null
                file
            }
            else -> null
        }
    }
}
