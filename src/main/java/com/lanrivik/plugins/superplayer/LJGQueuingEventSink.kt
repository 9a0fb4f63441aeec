package com.lanrivik.plugins.superplayer

import io.flutter.plugin.common.EventChannel

/**
 * An event sink that keeps what is sent while Flutter does not listen, and hands it on, in order, to the real
 * sink once setDelegate gives one. After endOfStream nothing more is taken.
 */
class LJGQueuingEventSink : EventChannel.EventSink {
    private var delegate: EventChannel.EventSink? = null
    private val queue = ArrayList<(EventChannel.EventSink) -> Unit>()
    private var ended = false

    fun setDelegate(delegate: EventChannel.EventSink?) {
        this.delegate = delegate
        flush()
    }

    override fun success(event: Any?) = enqueue { it.success(event) }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        enqueue { it.error(errorCode, errorMessage, errorDetails) }

    override fun endOfStream() {
        enqueue { it.endOfStream() }
        ended = true
    }

    private fun enqueue(send: (EventChannel.EventSink) -> Unit) {
        if (ended) return
        queue.add(send)
        flush()
    }

    private fun flush() {
        val sink = delegate ?: return
        val pending = queue.toList()
        queue.clear()
        pending.forEach { it(sink) }
    }
}
