// Stand-in for Flutter's embedding (not served here): the engine's messenger that channels are made on (no codec).
package io.flutter.plugin.common

interface BinaryMessenger {
    /** Sets or, with null, removes the channel's method handler. */
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    /** Sets or, with null, removes the channel's stream handler. */
    fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler?)

    /** Sends a method call to Dart. */
    fun invokeMethod(channel: String, method: String, arguments: Any?)
}
