/*
 * Passes each timeout flag, true or false, to every registered listener in registration order, and
 * keeps no state between calls.
 */
package com.tencent.liteav.demo.superplayer.util

object TimeoutUtil {

    interface Listener {
        fun onTimeout(timeout: Boolean)
    }


    private val listeners = arrayListOf<Listener>()
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     *超时信息
     */
    fun sendTimeout(timeout: Boolean) {
        listeners.forEach {
            it.onTimeout(timeout)
        }
    }
}
