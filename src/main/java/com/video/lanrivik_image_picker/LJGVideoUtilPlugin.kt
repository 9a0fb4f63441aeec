/*
 * Creates a method channel and an event channel under the names in the companion object, and
 * answers every method call with notImplemented. Both channels are built when the plugin attaches
 * to the engine, but their handlers are bound only when an activity attaches. Messages sent before
 * that reach no handler. The event sink is held from onListen until onCancel. The config-change
 * and activity-detach callbacks do nothing, so the activity and handlers stay as they were set.
 */
package com.video.lanrivik_image_picker

import android.app.Activity

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LJGVideoUtilPlugin : FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler,
    ActivityAware {
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel
    private var mFlutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private var mActivity: Activity? = null
    /**
     * Set true by the first activity attach; no shown code sets it back.
     */
    private var isOnAttachActivity = false
    /**
     * Held from onListen until onCancel, so it is non-null only while Dart listens on the compress
     * channel.
     */
    private var mEventSink: EventChannel.EventSink? = null

    companion object {
        const val METHOD_CHANNEL = "lanrivik.app/video"
        const val EVENT_CHANNEL = "lanrivik.app/video_compress"
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        mFlutterPluginBinding = flutterPluginBinding
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, METHOD_CHANNEL)
        eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, EVENT_CHANNEL)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        result.notImplemented()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        mFlutterPluginBinding = null
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        mActivity = activityPluginBinding.activity
        // Handlers are bound here rather than at engine attach, so the channels carry no traffic
        // until an activity is attached.
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
        isOnAttachActivity = true
    }

    override fun onListen(arguments: Any?, sink: EventSink?) {
        mEventSink = sink
    }

    override fun onCancel(arguments: Any?) {
        mEventSink = null
    }

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {}


    override fun onDetachedFromActivity() {
    }
}
