/*
 * Answers two Flutter method-channel calls on "lanrivik_material", each with a required "path"
 * argument. "pdf" opens the file in PDFActivity inside the app, and "word" hands it to any app
 * that handles ACTION_VIEW. The current activity is tracked through the ActivityAware callbacks.
 * When no activity is attached, both calls skip the launch but still report success.
 */
package com.lanrivik.plugins.material

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File

class LJGMaterialPlugin : FlutterPlugin,ActivityAware, MethodCallHandler {
    private var activity: Activity? = null
    private  lateinit var channel : MethodChannel
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "lanrivik_material")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "pdf") {
            activity?.run {
                // If the path is absent, !! throws a NullPointerException before any activity
                // starts.
                val path = call.argument<String>("path")!!
                startActivity(Intent(this, PDFActivity::class.java).apply {
                    putExtra("path",path)
                })

            }
            result.success(null)
        }else if (call.method == "word") {
            activity?.run {
                val path = call.argument<String>("path")!!
                // The authority must match a FileProvider declared for this package, and the file
                // must lie under one of its configured paths, or getUriForFile throws.
                val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path))
                // The MIME type comes from the provider for this uri, and the read grant lets the
                // receiving app open the content uri.
                startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, contentResolver.getType(uri))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            }
            result.success(null)
        }
        else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * A configuration change goes through the plain detach and attach paths, so activity is null
     * between them and then points to the recreated activity.
     */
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
