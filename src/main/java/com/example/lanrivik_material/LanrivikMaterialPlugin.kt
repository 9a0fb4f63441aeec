/*
 * Bridges the Dart method channel "lanrivik_material" to native Android. A "pdf" call starts
 * PDFActivity and passes the file path in the intent extra "path", which that activity reads. A
 * "word" call only checks its path argument, and any other method gets notImplemented. The channel
 * is created when the plugin attaches to the engine. The activity field follows the ActivityAware
 * callbacks, so it is set on attach and reattach and cleared on every detach, including config
 * changes.
 */
package com.example.lanrivik_material

import android.app.Activity
import android.content.Intent

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** LanrivikMaterialPlugin */
class LanrivikMaterialPlugin: FlutterPlugin, ActivityAware, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  /**
   * Host activity used to start PDFActivity. It is null from any detach, including a config
   * change, until the next attach, so calls in that window start nothing.
   */
  private var activity: Activity? = null
  
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "lanrivik_material")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "pdf") {
      if (null != activity) {
        // A missing "path" makes !! throw here, before any reply is sent.
        val path = call.argument<String>("path")!!
        var intent = Intent(activity!!, PDFActivity::class.java)
        intent.putExtra("path", path)
        activity!!.startActivity(intent)
      }

      // Replies success(null) whether or not the activity was started, so Dart cannot tell the two
      // cases apart.
      result.success(null)
    } else if (call.method == "word") {
      if (null != activity) {
        val path = call.argument<String>("path")
        // With an activity attached, a missing "path" throws before the reply below; otherwise the
        // branch replies success(null) without further action.
        if (null == path) throw NullPointerException()

      }
      result.success(null)
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivity() {
    activity = null
  }
}
