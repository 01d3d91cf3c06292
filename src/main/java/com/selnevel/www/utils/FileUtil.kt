/*
 * Builds file paths under the app's cache and files folders, creating each folder when it is asked
 * for.
 */
package com.selnevel.www.utils

import android.content.Context
import java.io.File

/** Where the app keeps its cached images and downloaded installers. */
object FileUtil {
    private const val DOWNLOAD_DIR = "download"

    /** A new file for a compressed image in the cache. */
    fun getImageCacheFile(context: Context): File {
        val dir = File(context.cacheDir, "image").apply { mkdirs() }
        return File(dir, "img_" + System.currentTimeMillis() + ".jpg")
    }

    @JvmStatic
    fun getDownloadCachePath(): String = DOWNLOAD_DIR

    /** The folder [path] under the app's external files (or internal files when there are none). */
    @JvmStatic
    fun getFileCacheDirectory(context: Context, path: String): File {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used then.
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        return File(root, path).apply { mkdirs() }
    }

    /** Makes an empty file for the installer [apkName] in the download folder, replacing an old one. */
    @JvmStatic
    fun createNewApk(context: Context, apkName: String?): Boolean {
        if (apkName.isNullOrEmpty()) return false
        // For "app.apk" this is <files root>/download/app.apk.
        val file = File(getFileCacheDirectory(context, getDownloadCachePath()), apkName)
        if (file.exists()) file.delete()
        // True only when the file was newly created. A null or empty name gives false before the
        // disk is touched.
        return file.createNewFile()
    }
}
