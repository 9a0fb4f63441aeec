package com.example.lanrivik_app

import android.content.Intent
import com.raldetro.lanrivik_card.GameSelectActivity
import com.raldetro.lanrivik_card.MagicCoinRechargeActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Opens the AR card game and its magic-coin recharge screen. */
class ARMirrorPlugin : ChannelPlugin("com.lanrivik.app/ar_mirror") {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val screen = when (call.method) {
            "open" -> GameSelectActivity::class.java
            "recharge" -> MagicCoinRechargeActivity::class.java
            else -> return result.notImplemented()
        }
        val activity = mActivity ?: return result.success(false)
        activity.startActivity(Intent(activity, screen))
        result.success(true)
    }
}
