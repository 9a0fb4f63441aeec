package com.example.lanrivik_app

import android.content.pm.PackageManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Reads the application's manifest meta-data for Dart. */
class ManifestPlugin : ChannelPlugin("com.lanrivik.app/manifest") {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getMetaData") {
            val context = mContext!!
            val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            result.success(metaData?.get(call.argument<String>("key"))?.toString())
        } else {
            result.notImplemented()
        }
    }
}
