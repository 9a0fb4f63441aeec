package com.example.lanrivik_app

import com.raldetro.lanrivik_card.fragment.saveImage
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Saves an image from Dart into the gallery, as the card game saves its poster. */
class SaveImagePlugin : ChannelPlugin("com.lanrivik.app/save_image") {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "save") {
            val saved = try {
                mContext!!.saveImage(call.argument<ByteArray>("bytes")!!, call.argument<String>("name")!!)
                true
            } catch (e: Exception) {
                false
            }
            result.success(saved)
        } else {
            result.notImplemented()
        }
    }
}
