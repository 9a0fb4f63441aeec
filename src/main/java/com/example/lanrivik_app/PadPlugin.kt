/*
 * Answers the "DeviceInfo" call on the "ios/Application" method channel with whether the current
 * screen counts as a tablet. The channel is created when the plugin joins an engine, but calls are
 * handled only while an activity is attached. Configuration changes go through the same detach and
 * attach steps.
 */
package com.example.lanrivik_app

import android.content.Context
import android.content.res.Configuration
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PadPlugin : ActivityAware,
    FlutterPlugin,
    MethodChannel.MethodCallHandler {
    // flutter通信
    private var methodChannel: MethodChannel? = null
    /**
     * Activity used to read the screen size; it is null between detach and reattach, and
     * DeviceInfo then answers false.
     */
    private var mContext: Context? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mContext = binding.activity
        // Relies on onAttachedToEngine having run first, because the channel is created there and
        // the !! would throw otherwise.
        methodChannel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        methodChannel!!.setMethodCallHandler(null)
        mContext = null
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, "ios/Application")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // DeviceInfo returns a Boolean; any other method name gets notImplemented.
        if (call.method == "DeviceInfo") {
            if (mContext != null) {
                result.success(mContext!!.isTablet())
            } else {
                result.success(false)
            }
        } else {
            result.notImplemented()
        }
    }

    private fun Context.isTablet(): Boolean {
        // Same rule as MainActivity.isTablet: LARGE or XLARGE size buckets count as tablet.
        val screenSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
