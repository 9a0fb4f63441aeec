/*
 * Holds one lazily built OkHttp client and Retrofit instance that every created service shares.
 * The course service is created when the object initialises, which forces both lazy values to
 * build.
 */
package com.tencent.liteav.demo.player.http

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager {
    private const val BASE_URL = "https://open.api.example/"
    /**
     * Read as milliseconds, so connect, read and write each time out after 30 seconds.
     */
    private const val TIMEOUT: Long = 30000
    private val okHttpClient by lazy<OkHttpClient> {
        // Application interceptors run in the order added, so the logger sees the request before
        // the token header is added.
        OkHttpClient.Builder().connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            })
            .addInterceptor(AuthorizationInterceptor())
            .build()
    }

    /**
     * The system property "course.api" overrides BASE_URL when set.
     */
    private val retrofit by lazy<Retrofit> {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(System.getProperty("course.api", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val course: CourseApi = create<CourseApi>()

    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }

    inline fun <reified T> create(): T = create(T::class.java)
}
