/*
 * Adds a "token" header, read from shared preferences, to each request. Any exception from the
 * rest of the chain becomes a local 200 response whose JSON body carries status 500 and the error
 * message. The token is cached in the field after the first non-null read.
 */
package com.tencent.liteav.demo.player.http

import android.content.Context

import com.tencent.liteav.demo.superplayer.util.HttpUtils

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class AuthorizationInterceptor : Interceptor {
    private var token: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        // A missing preference leaves token null, so the lookup repeats on every request and the
        // header is sent empty until a value appears.
        if (token == null) {
            val preference = HttpUtils.getApplication().getSharedPreferences("FlutterSharedPreferences",
                Context.MODE_PRIVATE)
            token = preference.getString("flutter.token", null)
        }
        val newRequest = chain.request().newBuilder().addHeader("token", token ?: "").build()
        return try {
            chain.proceed(newRequest)
        } catch (e: Throwable) {
            // On failure, answer with a local JSON body carrying an error status
            Response.Builder()
                .request(newRequest)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("")
                .body(internalError(e.message ?: "网络错误").toResponseBody())
                .build()
        }
    }

    /**
     * Backslashes are escaped first so that backslashes added by the later replacements are not
     * doubled. For example, a"b becomes a\"b inside msg.
     */
    private fun internalError(message: String): String {
        val escaped = message.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r")
        return "{\"status\":500,\"data\":null,\"msg\":\"$escaped\"}".trimIndent()
    }
}
