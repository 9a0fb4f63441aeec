/*
 * Exposes the device's music-stream volume to Flutter over a method channel. onAttachedToEngine
 * registers the channel, onMethodCall sends getVolume, setVolume and getMaxVolume to private
 * helpers, and each helper answers through the call's Result. An AudioManager is fetched lazily
 * from the attached activity and dropped whenever the activity detaches, so the next call looks it
 * up again from whichever activity is bound then.
 */
package com.lanrivik.plugins.volume

import android.content.Context
import android.media.AudioManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LJGVolumePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Set on attach and reattach and read only by the audioManager getter, so an activity must have
   * been attached before any volume call.
   */
  private lateinit var activityPluginBinding: ActivityPluginBinding

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.lanrivik.plugins/volume")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getVolume") {
      getVolume(call, result)
    } else if (call.method == "setVolume") {
      setVolume(call, result)
    } else if (call.method == "getMaxVolume") {
      getMaxVolume(call, result)
    } else {
      // Any other method name is reported back to Flutter as not implemented.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops the channel from routing further calls to this instance.
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityPluginBinding = binding
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // Dropping the cached manager makes the getter fetch it again from the new binding once the
    // activity is reattached.
    audioManager = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activityPluginBinding = binding
  }

  override fun onDetachedFromActivity() {
    audioManager = null
  }

  private var audioManager: AudioManager? = null
    /**
     * Caches the system audio service from the current activity on first read, then reuses it
     * until a detach resets the field to null.
     */
    get () {
      if (field == null) {
        field = activityPluginBinding.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
      }
      return field
    }

  private fun getVolume(call: MethodCall, result: Result) {
    // Reports the current level as an integer on the same scale as getMaxVolume.
    result.success(audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC))
  }

  private fun getMaxVolume(call: MethodCall, result: Result) {
    result.success(audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
  }

  private fun setVolume(call: MethodCall, result: Result) {
    // Volume is optional: when it is absent nothing changes, but the call still succeeds.
    var volume: Int? = call.argument("volume")
    // Both showUI and playSound must be present in the arguments.
    var showUI = call.argument<Boolean>("showUI")!!
    val flagShowUI = if (showUI) AudioManager.FLAG_SHOW_UI else 0

    var playSound = call.argument<Boolean>("playSound")!!
    var flagSound = if (playSound) AudioManager.FLAG_PLAY_SOUND else 0

    // The flags combine bitwise: showUI true and playSound false gives FLAG_SHOW_UI alone, while
    // both false gives 0, a change with no system UI and no sound.
    var flag: Int = flagShowUI or flagSound

    if (volume != null) {
      audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, volume, flag)
    }
    // Replies with null whether or not the volume was changed.
    result.success(null)
  }
}
