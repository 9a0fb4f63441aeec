/*
 * Gives Flutter window-level screen controls over the "com.lanrivik.plugins/screen" channel:
 * reading and toggling the keep-screen-on flag, and reading and setting the window brightness. The
 * engine binding is stored first, and the channel is created only when an activity attaches, so
 * every call finds activityPluginBinding already set. Reattachment after a configuration change
 * swaps in the new binding, while both detach callbacks leave the previous binding in place.
 */
package com.lanrivik.plugins.screen

import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LJGScreenPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel : MethodChannel
    private lateinit var flutterPluginBinding: FlutterPluginBinding
    private lateinit var activityPluginBinding: ActivityPluginBinding
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // The channel exists only after an activity has attached, so this check avoids reading an
        // uninitialised lateinit property.
        if (::channel.isInitialized) {
            channel.setMethodCallHandler(null)
        }
    }


    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method) {
            "keepOn" -> {
                val keepOn = call.argument<Boolean>("keepOn")
                // A null or absent keepOn leaves the flag unchanged and still reports success.
                if (keepOn != null) {
                    if (keepOn) {
                        activityPluginBinding.activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }else {
                        activityPluginBinding.activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }

                result.success(null)
            }
            "isKeepOn" -> {
                result.success((activityPluginBinding.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
            }
            "getBrightness" -> {
                val brightness = activityPluginBinding.activity.window.attributes.screenBrightness
                // A negative value such as BRIGHTNESS_OVERRIDE_NONE (-1) means the window follows
                // the system brightness, and it is reported as 0.5 because the system level is not
                // read here.
                result.success(if (brightness < 0) 0.5f else brightness)
            }
            "setBrightness" -> {
                // Dart numbers arrive as Double. Values from 0 to 1 set the level, and a null
                // argument changes nothing but still reports success.
                val brightness = call.argument<Double>("brightness")
                val attributes = activityPluginBinding.activity.window.attributes
                brightness?.run {
                    attributes.screenBrightness = brightness.toFloat()
                    // The attributes are assigned back to the window because changing the returned
                    // object alone does not apply the new brightness.
                    activityPluginBinding.activity.window.attributes =  attributes
                }
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        this.activityPluginBinding = activityPluginBinding
        // Each attach creates a new channel and registers this handler on it.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.lanrivik.plugins/screen")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        this.activityPluginBinding = activityPluginBinding

    }

    override fun onDetachedFromActivityForConfigChanges() {
    }
}
