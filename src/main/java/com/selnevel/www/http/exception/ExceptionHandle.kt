/*
 * Maps a failure to a fixed Chinese message by its type, with the types checked in order. HTTP
 * errors carry their status code; a 500, for example, gives "服务器异常(500)".
 */
package com.selnevel.www.http.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Turns a request's failure into the text shown to the user.
 */
object ExceptionHandle {
    fun handleException(e: Throwable): String {
        // The stack trace is logged before mapping, so the cause is not lost behind the plain
        // text.
        e.printStackTrace()
        return when (e) {
            is SocketTimeoutException -> "网络连接超时，请稍后重试"
            is ConnectException, is UnknownHostException -> "网络连接异常，请检查网络"
            is HttpException -> "服务器异常(" + e.code() + ")"
            is JsonParseException, is JSONException, is ParseException -> "数据解析错误"
            else -> "未知错误"
        }
    }
}
