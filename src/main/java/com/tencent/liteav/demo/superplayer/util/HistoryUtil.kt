/*
 * Broadcasts played spans, with their section id, to every registered listener in the order the
 * listeners were added.
 */
package com.tencent.liteav.demo.superplayer.util

object HistoryUtil {

    interface Listener {
        fun onHistory(start: Long, end: Long, sectionId: String)
    }


    private val listeners = arrayListOf<Listener>()
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     *播放历史信息
     */
    fun sendHistory(start: Long, end: Long, sectionId: String) {
        // Empty or reversed spans are dropped: a start of 4000 with an end of 4000 reaches no
        // listener.
        if (end <= start) return
        listeners.forEach {
            it.onHistory(start, end, sectionId)
        }
    }
}
