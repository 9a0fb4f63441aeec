// Stand-in for Flutter's embedding (not served here): a named stream of events to Dart.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, val name: String) {

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setStreamHandler(name, handler)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun endOfStream()
    }
}
