/*
 * Keeps a process-wide list of Processor listeners and passes each course event to every
 * registered listener, in the order they were added. A listener added twice receives each event
 * twice.
 */
package com.tencent.liteav.demo.player.util

object CourseResult {
    interface Processor {
        fun onPlayCallback(records: List<ModelCourse.Records>)
        fun onLearnComplete()
        fun onShareComplete()
        fun onSeeDetails()
    }

    private val listeners: MutableList<Processor> = mutableListOf()

    fun addListener(listener: Processor) { listeners.add(listener) }

    /**
     * Removes only the first matching entry, so a listener added twice keeps receiving events
     * after one removal.
     */
    fun removeListener(listener: Processor) { listeners.remove(listener) }

    fun playCallback(records: List<ModelCourse.Records>) {
        listeners.forEach { it.onPlayCallback(records) }
    }

    fun learnComplete() {
        listeners.forEach { it.onLearnComplete() }
    }

    fun shareComplete() {
        listeners.forEach { it.onShareComplete() }
    }

    fun seeDetails() {
        listeners.forEach { it.onSeeDetails() }
    }
}
