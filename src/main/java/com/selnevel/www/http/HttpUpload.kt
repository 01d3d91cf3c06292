package com.selnevel.www.http

import android.content.Context
import com.selnevel.www.http.util.Engine
import com.selnevel.www.utils.FileUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import com.selnevel.www.http.rx.subscribeOnMain
import java.io.File

object HttpUpload {

    fun uploadFile(context: Context, file: File, callback: UploadCallback, isShowLoad: Boolean = true) {
        val engine = Engine(file, FileUtil.getImageCacheFile(context))
        val files = engine.compressFile()
        val requestBody = files.asRequestBody("image/*".toMediaType())
        val part = MultipartBody.Part.createFormData("imgFile", files.name, requestBody)
        if (files.exists()) {
            ApiManager.apiService.uploadFile(part).subscribeOnMain(context, isShowLoad, {
                // A null data field reaches uploadSuccess as an empty string, so the callback
                // always gets a non-null String.
                callback.uploadSuccess(it.data ?: "")
            }, onError = {
                callback.uploadFail("上传失败")
            })
        }
    }

    fun uploadFileType(context: Context, file: File, type: String, callback: UploadCallback, isShowLoad: Boolean = true) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("function", type)

        val engine = Engine(file, FileUtil.getImageCacheFile(context))
        val files = engine.compressFile()
        val requestBody = files.asRequestBody("image/*".toMediaType())
        builder.addFormDataPart("file", files.name, requestBody)
        if (files.exists()) {
            ApiManager.apiService.uploadFileForType(builder.build()).subscribeOnMain(context, isShowLoad, {
                callback.uploadSuccess(it.data ?: "")
            }, onError = {
                callback.uploadFail("上传失败")
            })
        }
    }

    /**
     * uploadFail is given only the fixed failure text, never the underlying error.
     */
    interface UploadCallback {
        fun uploadFail(errMsg: String?)
        fun uploadSuccess(url: String)
    }

}
