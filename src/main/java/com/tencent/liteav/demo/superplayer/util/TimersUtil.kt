/*
 * Sends two timer events to all registered listeners: sendNewTimer forwards a type and a value
 * unchanged, and resetTimer signals a reset with no arguments.
 */
package com.tencent.liteav.demo.superplayer.util

object TimersUtil {

    interface Listener {
        fun onNewTimer(type: Int, value: Int)
        fun onResetTimer()
    }


    private val listeners = arrayListOf<Listener>()
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     *剩余时间刷新
     */
    fun sendNewTimer(type: Int, value: Int) {
        listeners.forEach {
            it.onNewTimer(type, value)
        }
    }

    /**
     *剩余时间归零
     */
    fun resetTimer() {
        listeners.forEach {
            it.onResetTimer()
        }
    }
}
