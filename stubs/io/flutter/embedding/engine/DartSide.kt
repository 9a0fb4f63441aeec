// Stand-in for Flutter's embedding (not served here): the Dart end of an engine's channels, for tests and the console.
package io.flutter.embedding.engine

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ConcurrentHashMap

class DartSide {

    /** One thing native code sent to Dart: kind is "call", "event", "error", "end" or "route". */
    data class Sent(val kind: String, val channel: String, val name: String?, val value: Any?)

    /** Dart's view of the answer to one [invoke]. */
    class Reply internal constructor() {
        enum class Kind { SUCCESS, ERROR, NOT_IMPLEMENTED, NO_HANDLER }

        @Volatile var kind: Kind? = null
            private set
        @Volatile var value: Any? = null
            private set
        @Volatile var errorCode: String? = null
            private set
        @Volatile var errorMessage: String? = null
            private set
        @Volatile var errorDetails: Any? = null
            private set

        @Volatile var done = false
            private set

        internal val result = object : MethodChannel.Result {
            override fun success(result: Any?) = submit(Kind.SUCCESS, value = result)
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                submit(Kind.ERROR, code = errorCode, message = errorMessage, details = errorDetails)
            override fun notImplemented() = submit(Kind.NOT_IMPLEMENTED)
        }

        @Synchronized
        internal fun submit(kind: Kind, value: Any? = null, code: String? = null, message: String? = null, details: Any? = null) {
            checkMainThread()
            check(!done) { "Reply already submitted" }
            this.value = value
            errorCode = code
            errorMessage = message
            errorDetails = details
            this.kind = kind
            done = true
        }

        override fun toString() =
            if (kind == Kind.ERROR) "Reply(ERROR $errorCode: $errorMessage, $errorDetails)" else "Reply($kind, $value)"
    }

    private val methodHandlers = ConcurrentHashMap<String, MethodChannel.MethodCallHandler>()
    private val streamHandlers = ConcurrentHashMap<String, EventChannel.StreamHandler>()
    private val log = ArrayList<Sent>()

    @Volatile var initialRoute: String? = null
        internal set
    @Volatile var shellArgs: List<String> = emptyList()
        internal set

    /** The engine's messenger: channels made on it register their handlers here. */
    val messenger: BinaryMessenger = object : BinaryMessenger {
        override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
            if (handler == null) methodHandlers.remove(channel) else methodHandlers[channel] = handler
        }

        override fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler?) {
            if (handler == null) streamHandlers.remove(channel) else streamHandlers[channel] = handler
        }

        override fun invokeMethod(channel: String, method: String, arguments: Any?) {
            record(Sent("call", channel, method, arguments))
        }
    }

    /**
     * Calls the channel's method handler on this thread; with none, the reply is NO_HANDLER. An exception in
     * the handler becomes the error reply "error", as the engine's channels answer it.
     */
    @JvmOverloads
    fun invoke(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        val handler = methodHandlers[channel]
        if (handler == null) reply.submit(Reply.Kind.NO_HANDLER)
        else try {
            handler.onMethodCall(MethodCall(method, arguments), reply.result)
        } catch (e: RuntimeException) {
            if (!reply.done) reply.submit(Reply.Kind.ERROR, code = "error", message = e.message, details = e.stackTraceToString())
        }
        return reply
    }

    /** True if the channel has a method handler or a stream handler. */
    fun hasHandler(channel: String): Boolean = methodHandlers.containsKey(channel) || streamHandlers.containsKey(channel)

    fun channels(): Set<String> = methodHandlers.keys + streamHandlers.keys

    /** Calls the channel's onListen with a sink that records events; throws if the channel has no stream handler. */
    @JvmOverloads
    fun listen(channel: String, arguments: Any? = null) {
        streamHandler(channel).onListen(arguments, object : EventChannel.EventSink {
            override fun success(event: Any?) = record(Sent("event", channel, null, event))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                record(Sent("error", channel, errorCode, mapOf("message" to errorMessage, "details" to errorDetails)))
            override fun endOfStream() = record(Sent("end", channel, null, null))
        })
    }

    /** What native code sent to Dart, in order. */
    val sent: List<Sent> get() = synchronized(log) { log.toList() }

    /** Returns [sent] and clears it. */
    fun take(): List<Sent> = synchronized(log) { log.toList().also { log.clear() } }

    internal fun record(sent: Sent) {
        checkMainThread()
        synchronized(log) { log += sent }
    }

    private fun streamHandler(channel: String) =
        streamHandlers[channel] ?: throw IllegalStateException("No stream handler on $channel")
}

/** The engine takes replies, calls and events for Dart on the platform (main) thread only, and refuses them elsewhere. */
private fun checkMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) {
    "Methods marked with @UiThread must be executed on the main thread. Current thread: ${Thread.currentThread().name}"
}
