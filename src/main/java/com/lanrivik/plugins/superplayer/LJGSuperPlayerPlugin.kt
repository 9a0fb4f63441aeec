/*
 * Flutter plugin that owns a method channel and a table of LJGSuperPlayer instances keyed by
 * texture id. A "create" call builds a new player from the attached activity, and that player
 * replies with its own texture id. Every other call must carry that textureId and is passed to
 * onPlayerMethodCall for the matching player. Attaching to or detaching from an activity only sets
 * or clears the stored binding, while detaching from the engine disposes every player.
 */
package com.lanrivik.plugins.superplayer

import androidx.collection.LongSparseArray

import com.lanrivik.plugins.superplayer.data.LJGSuperPlayerConstant

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LJGSuperPlayerPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {

    private var mPluginBinding: FlutterPluginBinding? = null
    private var mActivityBinding: ActivityPluginBinding? = null
    /**
     * The key is each player's texture id, the same value returned to Dart on create.
     */
    private val videoPlayers = LongSparseArray<LJGSuperPlayer>()
    private var mMethodChannel: MethodChannel? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        mPluginBinding = flutterPluginBinding
        onAttachedToEngine()
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        onDetachedFromEngine()
        mPluginBinding = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivityBinding = binding
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    /**
     * Clears the binding, so calls that arrive during a configuration change get the "No activity"
     * error until onReattachedToActivityForConfigChanges sets it again.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromActivity() {
        mActivityBinding = null
    }

    private fun onAttachedToEngine() {
        val name = LJGSuperPlayerConstant.CHANNEL_NAME + "/method"
        val binaryMessenger = mPluginBinding!!.binaryMessenger
        mMethodChannel = MethodChannel(binaryMessenger, name)
        mMethodChannel?.setMethodCallHandler(this)
    }

    private fun onDetachedFromEngine() {
        // The handler is removed first, so no new call can arrive while the players are being
        // disposed.
        mMethodChannel?.setMethodCallHandler(null)
        mMethodChannel = null
        disposeAllPlayers()
    }

    private fun disposeAllPlayers() {
        for (i in 0 until videoPlayers.size()) {
            val player = videoPlayers.valueAt(i)
            player.dispose()
        }
        videoPlayers.clear()
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // With no activity attached, the call is answered with an error.
        if (mActivityBinding == null) {
            result.error("No activity", "No activity is attached", null)
            return
        }
        val player: LJGSuperPlayer
        if (call.method == "create") {
            // There is no result.success here: the LJGSuperPlayer constructor answers this call
            // with the texture id, and the new player is stored under that same id.
            player = LJGSuperPlayer(mActivityBinding!!.activity, mPluginBinding!!, result)
            videoPlayers.put(player.textureID, player)
        } else {
            // The id arrives as an Int and is widened to Long to match the table keys; a call
            // without it gets success(null) and does nothing.
            val textureId = call.argument<Int>("textureId")?.toLong()
            if (textureId == null) {
                result.success(null)
                return
            }
            val nullablePlayer = videoPlayers[textureId]
            if (nullablePlayer == null) {
                result.error(
                    "Unknown textureId",
                    "No video player associated with texture id $textureId",
                    null
                )
                return
            }
            player = nullablePlayer
            onPlayerMethodCall(call, result, player)
        }
    }

    private fun onPlayerMethodCall(call: MethodCall, result: Result, player: LJGSuperPlayer) {
        when (call.method) {
            "setUrl" -> {
                val url = call.argument<String>("url")
                val autoPlay = call.argument<Boolean>("autoPlay")
                val lastPosition = call.argument<Number>("lastPosition")
                // All three arguments are required; a missing one throws before the player is
                // touched. lastPosition may be any Number, e.g. 12.9 becomes 12.
                player.setUrl(url!!, autoPlay!!, lastPosition!!.toInt())
                result.success(null)
            }
            "play" -> {
                player.play()
                result.success(null)
            }
            "seekTo" -> {
                val position = call.argument<Number>("position")!!.toInt()
                player.seekTo(position)
                result.success(null)
            }
            "pause" -> {
                player.pause()
                result.success(null)
            }
            "stop" -> {
                player.stop()
                result.success(null)
            }
            "isLoop" -> result.success(player.isLoop)
            "setLoop" -> {
                player.setLoop(call.argument<Boolean>("loop")!!)
                // Replies with the loop state read back from the player after it is set.
                result.success(player.isLoop)
            }
            "setRate" -> {
                player.setRate(call.argument<Number>("rate")!!.toFloat())
                result.success(null)
            }
            "dispose" -> {
                player.dispose()
                // Removed from the table after disposal, so later calls with this id get the
                // "Unknown textureId" error.
                videoPlayers.remove(player.textureID)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
