/*
 * Declares four POST endpoints as suspend functions, each returning its body wrapped in
 * HttpResult. Paths are relative to the base URL that HttpManager gives Retrofit.
 */
package com.tencent.liteav.demo.player.http

import com.tencent.liteav.demo.player.util.ModelCourse

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface CourseApi {
    @POST("app/v1/AICourse/item/read/record/v1")
    suspend fun uploadHistory(@Body data: List<@JvmSuppressWildcards ModelCourse.Records>): HttpResult<Int>

    @POST("app/aiCourse/collect")
    suspend fun favoriteCourse(@Body data: Map<String, String>): HttpResult<Int>

    @POST("mall/MyChockIn/learnComplete")
    suspend fun clockInComplete(@Body data: Map<String, String>): HttpResult<String>

    /**
     * activityId is substituted into the {activityId} path segment.
     */
    @POST("mall/MyChockIn/chockIn/{activityId}")
    suspend fun shareClockIn(@Path("activityId") activityId: String): HttpResult<Any>
}
