/*
 * Stores the application context once, so that later code can fetch it without holding a context.
 */
package com.tencent.liteav.demo.superplayer.util

import android.content.Context
import java.util.Objects

object HttpUtils {

    //Application 上下文
    private var application: Context? = null

    /**
     * 使用HttpUtils.init(context)初始化
     */
    fun init(context: Context) {
        application = context.applicationContext
    }

    /**
     * 获取已初始化的Application
     */
    fun getApplication(): Context {
        // Throws NullPointerException with this message if init was never called.
        Objects.requireNonNull(application, "使先用HttpUtils.init(context)初始化")
        return application!!
    }

}
