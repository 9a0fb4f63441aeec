package com.example.lanrivik_app

import android.os.Build
import com.raldetro.lanrivik_card.tools.DeviceCheck
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Tells Dart what device this is. */
class DevicePlugin : ChannelPlugin("com.lanrivik.app/device") {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getDeviceInfo") {
            result.success(mapOf(
                "brand" to Build.BRAND,
                "model" to Build.MODEL,
                "release" to Build.VERSION.RELEASE,
                "sdkInt" to Build.VERSION.SDK_INT,
                "isPad" to DeviceCheck.isPad(mContext!!)
            ))
        } else {
            result.notImplemented()
        }
    }
}
