package com.tencent.liteav.demo.player.http

/**
 * The course API's answer: {"status": 200, "data": ..., "msg": "..."}.
 */
data class HttpResult<T>(
    val status: Int,
    val data: T?,
    val msg: String?
)
