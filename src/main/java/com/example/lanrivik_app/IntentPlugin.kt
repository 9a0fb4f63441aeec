package com.example.lanrivik_app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Opens a URL in whatever app handles it. */
class IntentPlugin : ChannelPlugin("com.lanrivik.app/intent") {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "open") {
            val activity = mActivity ?: return result.success(false)
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(call.argument<String>("url"))))
                result.success(true)
            } catch (e: ActivityNotFoundException) {
                result.success(false)
            }
        } else {
            result.notImplemented()
        }
    }
}
