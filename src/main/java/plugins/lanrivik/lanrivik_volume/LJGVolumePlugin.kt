/*
 * Exposes the music stream volume to Dart over the method channel "com.lanrivik.plugins/volume",
 * answering getVolume, getMaxVolume and setVolume. The channel is wired when the engine attaches.
 * The AudioManager is fetched lazily from the stored activity binding, so calls work only after an
 * activity has attached. Detaching from the activity clears the cached manager, and the next call
 * fetches it again from the newer binding.
 */
package plugins.lanrivik.lanrivik_volume

import android.content.Context.AUDIO_SERVICE
import android.media.AudioManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LJGVolumePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private lateinit var activityPluginBinding: ActivityPluginBinding
    private var audioManager: AudioManager? = null
    private lateinit var channel: MethodChannel
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.lanrivik.plugins/volume")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any other method name gets notImplemented, which Dart receives as a
        // MissingPluginException.
        when {
            call.method == "getVolume" -> getVolume(call, result)
            call.method == "setVolume" -> setVolume(call, result)
            call.method == "getMaxVolume" -> getMaxVolume(call, result)
            else -> result.notImplemented()
        }
    }
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Unregisters the handler so later Dart calls no longer reach this instance.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityPluginBinding = binding
    }

    override fun onDetachedFromActivityForConfigChanges() {
        audioManager=null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityPluginBinding = binding
    }

    override fun onDetachedFromActivity() {
        audioManager=null
    }

    private fun getAudioManager() : AudioManager {
        // The lookup goes through the activity, so onAttachedToActivity or
        // onReattachedToActivityForConfigChanges must have stored a binding first.
        if (audioManager == null) audioManager = activityPluginBinding.activity.getSystemService(AUDIO_SERVICE) as AudioManager
        return audioManager!!
    }

    private fun getVolume(call: MethodCall, result: MethodChannel.Result) {
        // Replies with a stream index, not a fraction, so Dart must compare it with getMaxVolume
        // to scale it.
        result.success(getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    private fun getMaxVolume(call: MethodCall, result: MethodChannel.Result) {
        result.success(getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC))
    }

    private fun setVolume(call: MethodCall, result: MethodChannel.Result) {
        val volume = call.argument<Int>("volume")
        // showUI and playSound must both be sent, because a missing one throws before any reply.
        val showVolumeUI = call.argument<Boolean>("showUI")!!
        val playSound = call.argument<Boolean>("playSound")!!
        // A missing volume leaves the stream unchanged but still replies success.
        volume?.let {
            var flag = if (showVolumeUI) AudioManager.FLAG_SHOW_UI else 0
            // The flags combine bitwise: with both true the flag is FLAG_SHOW_UI or
            // FLAG_PLAY_SOUND, and with both false it is 0, so the change happens silently.
            flag = if (playSound) (flag or AudioManager.FLAG_PLAY_SOUND) else flag
            getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, it, flag)
        }
        result.success(null)
    }

}
