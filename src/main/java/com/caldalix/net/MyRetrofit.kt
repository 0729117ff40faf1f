/*
 * Builds a Retrofit instance over a new OkHttp client with request logging and timeouts. It
 * decodes bodies with Gson. Each call creates a separate client, so it should run once per base
 * URL.
 */
package com.caldalix.net

import android.util.Log

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun createRetrofit(baseUrl: String, connectTimeout: Long, readTimeout: Long, writeTimeout: Long, isDebug: Boolean): Retrofit {
    val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            // The interceptor always runs; isDebug only decides whether its lines reach Logcat.
            if (isDebug) Log.w("RetrofitLog", message)
        }
    })
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
    val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .build()
    return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
