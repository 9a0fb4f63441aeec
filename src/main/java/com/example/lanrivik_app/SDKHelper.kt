package com.example.lanrivik_app

import android.content.Context
import android.content.pm.PackageManager
import com.umeng.commonsdk.UMConfigure

/** Starts the outside SDKs at launch: Umeng analytics, whose events the player sends. */
object SDKHelper {
    fun init(context: Context) {
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        UMConfigure.init(context, metaData?.getString("UMENG_APPKEY"), "lanrivik", UMConfigure.DEVICE_TYPE_PHONE, null)
    }
}
