/*
 * Builds the app's single ApiService once, when the object is first used. Every call goes through
 * RequestInterceptor, waits up to 15 s to connect and 30 s to read, decodes replies with
 * CustomGsonConverterFactory, and returns RxJava 2 types.
 */
package com.selnevel.www.http

import com.selnevel.www.http.gson.CustomGsonConverterFactory
import com.selnevel.www.http.interceptor.RequestInterceptor
import com.selnevel.www.http.util.NetURL
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's one Retrofit client of ApiService, on NetURL.API_HOST.
 */
object ApiManager {

    @JvmField
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(NetURL.API_HOST)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(RequestInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(CustomGsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    fun getApiService(): ApiService = apiService
}
