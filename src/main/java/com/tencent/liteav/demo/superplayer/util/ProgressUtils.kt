/*
 * Relays each progress and duration pair to every registered listener, in the order the listeners
 * were added, without checking or changing the values.
 */
package com.tencent.liteav.demo.superplayer.util

object ProgressUtils {

    interface Listener {
        fun onProgress(progress: Long, duration: Long)
    }


    private val listeners = arrayListOf<Listener>()
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     *进度条信息
     */
    fun onProgress(progress: Long, duration: Long) {
        listeners.forEach {
            it.onProgress(progress, duration)
        }
    }
}
