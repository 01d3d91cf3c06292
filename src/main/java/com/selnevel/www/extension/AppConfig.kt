/*
 * Shared app settings plus helpers that turn a map into a JSON request body and find the app's
 * external files directory.
 */
package com.selnevel.www.extension

import android.content.Context
import com.google.gson.Gson
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object AppConfig {
    const val TAG = "ruolin"
    var debug  = false
    fun createRequestBody(params:Map<String, Any>):RequestBody{
        val json = Gson().toJson(params)
        return json.toRequestBody("application/json;charset=utf-8".toMediaType())
    }
    fun getPhotoSavePath(context: Context):String?{
        val path: String?
        val files: File? = context.getExternalFilesDir(null)
        path = files?.absolutePath
        return path
    }
    /**
     * A one-argument call picks the overload above, because Kotlin prefers a match that needs no
     * default; both return null when external storage is unavailable.
     */
    fun getPhotoSavePath(context: Context,type:String? = null):String?{
        val path: String?
        val files: File? = context.getExternalFilesDir(type)
        path = files?.absolutePath
        return path
    }
}
