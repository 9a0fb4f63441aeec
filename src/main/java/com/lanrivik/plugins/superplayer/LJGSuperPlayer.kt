/*
 * Wraps one video-on-demand TXVodPlayer for Flutter. It draws into a Flutter texture and sends
 * player callbacks to Dart as maps over an event channel named after that texture. The constructor
 * runs a fixed set of setup steps, then answers the creating method call with the texture id.
 * Control methods pass straight through to the player, while onPlayEvent and onNetStatus turn
 * callbacks into maps tagged with an "event" key. dispose detaches the listener, stops playback
 * and releases the texture, channel handler and surface.
 */
package com.lanrivik.plugins.superplayer

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Surface

import com.lanrivik.plugins.superplayer.data.LJGSuperPlayerConstant
import com.lanrivik.plugins.superplayer.data.SuperPlayerGlobalConfig
import com.lanrivik.plugins.superplayer.extension.success
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry

/**
 * Serves both as the player's listener and as the stream handler of its own event channel, so
 * playback callbacks and Flutter's listen/cancel calls all reach this one object.
 */
class LJGSuperPlayer(context: Context, flutterPluginBinding: FlutterPluginBinding, result: MethodChannel.Result)
    : ITXVodPlayListener, EventChannel.StreamHandler {
    private lateinit var mPlayer: TXVodPlayer
    private lateinit var mPlayConfig: TXVodPlayConfig
    private lateinit var mTextureEntry: TextureRegistry.SurfaceTextureEntry
    private lateinit var mSurface: Surface
    private var mEventChannel:EventChannel? = null
    /**
     * Every outgoing event goes through this sink; its delegate is the Flutter sink set in
     * onListen and cleared in onCancel.
     */
    private val eventSink = LJGQueuingEventSink()
    /**
     * Start position stored by setUrl and applied by a seek once the player reports it is
     * prepared.
     */
    var lastPosition: Int = 0

    /**
     * Order matters: the player must exist before its config is applied, and the texture entry
     * must exist before the event channel name, the surface and the reply can read textureID.
     */
    init {
        initPlayer(context)
        initPlayerConfig(context)
        initTextureEntry(flutterPluginBinding)
        initEventChannel(flutterPluginBinding)
        initVideoPlayer()
        resultToFlutter(result)
    }

    private fun initPlayer(context: Context) {
        mPlayer = TXVodPlayer(context)
    }

    private fun initPlayerConfig(context: Context) {
        val conf = SuperPlayerGlobalConfig.getInstance()
        mPlayConfig = TXVodPlayConfig()

        mPlayConfig.setCacheFolderPath(context.cacheDir.path + "/videoCache")
        mPlayConfig.setMaxCacheItems(20)
        mPlayer.setConfig(mPlayConfig)
        mPlayer.setRenderMode(conf.renderMode)
        mPlayer.setVodListener(this)
        mPlayer.enableHardwareDecode(conf.enableHWAcceleration)
    }

    private fun initTextureEntry(binding: FlutterPluginBinding) {
        mTextureEntry = binding.textureRegistry.createSurfaceTexture()
    }

    private fun initVideoPlayer() {
        val surfaceTexture = mTextureEntry.surfaceTexture()
        mSurface = Surface(surfaceTexture)
        mPlayer.setSurface(mSurface)
    }

    private fun initEventChannel(binding: FlutterPluginBinding) {
        // With texture id 5 the name is CHANNEL_NAME + "/5/event", so each player has its own
        // stream, which Dart can find from the id returned on create.
        val channelName = LJGSuperPlayerConstant.CHANNEL_NAME + "/" + textureID + "/event"
        mEventChannel = EventChannel(binding.binaryMessenger, channelName)
        mEventChannel!!.setStreamHandler(this)
    }

    private fun resultToFlutter(result: MethodChannel.Result) {
        // Reply to the "create" call: a map whose only key, textureId, carries the id Dart uses to
        // address this player.
        val map: MutableMap<String, Any> = emptyMap<String, Any>().toMutableMap()
        map["textureId"] = textureID
        result.success(map)
    }

    fun setUrl(url: String, autoPlay: Boolean, position: Int = 0) {
        // Stops any current playback before loading the new URL; the listener is set again because
        // the disconnect branch of onPlayEvent clears it.
        mPlayer.stopPlay(true)
        mPlayer.setStartTime(0f)
        mPlayer.setAutoPlay(autoPlay)
        mPlayer.setToken(null)
        mPlayer.setVodListener(this)
        mPlayer.startPlay(url)
        // Stored after startPlay; the seek happens later on PLAY_EVT_VOD_PLAY_PREPARED, e.g.
        // setUrl(url, true, 30) leads to seek(30) once the player is prepared.
        lastPosition = position
    }

    fun play() {
        // Resumes only when the player is not already playing, so a repeated play call does
        // nothing.
        if (!mPlayer.isPlaying) {
            mPlayer.resume()
        }
    }

    fun pause() {
        mPlayer.pause()
    }

    fun stop() {
        mPlayer.stopPlay(false)
    }

    fun setLoop(loop: Boolean) {
        mPlayer.setLoop(loop)
    }

    fun seekTo(position: Int) {
        mPlayer.seek(position)
    }

    fun setRate(rate: Float) {
        mPlayer.setRate(rate)
    }

    val duration: Float
        get() = mPlayer.duration

    val isLoop: Boolean
        get() = mPlayer.isLoop

    val textureID: Long
        get() = mTextureEntry.id()

    override fun onPlayEvent(player: TXVodPlayer, event: Int, bundle: Bundle) {
        val map : MutableMap<String, Any> = emptyMap<String, Any>().toMutableMap()
        when (event) {
            // VOD prepared
            TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {
                map["event"] = "init"
                map["width"] = player.width
                map["height"] = player.height
                // The Float duration is truncated to Int, e.g. 12.7 becomes 12.
                map["duration"] = (player.duration).toInt()
                eventSink.success(map)
                // Applies the start position recorded by setUrl, which is 0 unless one was passed.
                player.seek(lastPosition)
                Log.e("Acme", "======PLAY_EVT_VOD_PLAY_PREPARED====")
            }
            // playback started
            TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                map["event"] = "playBegin"
                map["playState"] = player.isPlaying
                map.success(eventSink)
            }
            // VOD loading finished
            TXLiveConstants.PLAY_EVT_VOD_LOADING_END -> {
                map["event"] = "loadingEnd"
                map["playState"] = player.isPlaying
                eventSink.success(map)
            }
            // playback progress
            TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                map["event"] = "progress"
                map["position"] = bundle.getInt("EVT_PLAY_PROGRESS_MS")
                map["playable"] = bundle.getInt("EVT_PLAYABLE_DURATION_MS")
                map["duration"] = bundle.getInt("EVT_PLAY_DURATION_MS")
                map.success(eventSink)
            }
            // playback finished
            TXLiveConstants.PLAY_EVT_PLAY_END -> {
                map["event"] = "playEnd"
                eventSink.success(map)
            }
            // loading
            TXLiveConstants.PLAY_EVT_PLAY_LOADING -> {
                map["event"] = "loading"
                eventSink.success(map)
            }
            // network disconnected
            TXLiveConstants.PLAY_ERR_NET_DISCONNECT -> {
                map["event"] = "disconnect"
                // Clears the listener before stopping, so no further callbacks are handled until
                // setUrl registers this object again.
                mPlayer.setVodListener(null)
                mPlayer.stopPlay(true)
                eventSink.success(map)
            }
        }
        // Checked after the when, so any negative event code also sends a separate error map
        // carrying the bundle's EVT_MSG text, even if a branch above already sent a map.
        if (event < 0) {
            val errorMap : MutableMap<String, Any> = emptyMap<String, Any>().toMutableMap()
            errorMap["event"] = "error"
            errorMap["errorInfo"] = bundle.getString("EVT_MSG")!!
            eventSink.success(errorMap)
        }
    }

    override fun onNetStatus(player: TXVodPlayer, bundle: Bundle) {
        val map : MutableMap<String, Any?> = emptyMap<String, Any?>().toMutableMap()
        map["event"] = "netStatus"
        map["netSpeed"] = bundle.getInt("NET_SPEED")
        map["cacheSize"] = bundle.getInt("V_SUM_CACHE_SIZE")
        eventSink.success(map)
    }

    fun dispose() {
        // The listener is removed first, so no callback can emit events while the texture, channel
        // handler and surface are being released.
        mPlayer.setVodListener(null)
        mPlayer.stopPlay(true)
        mTextureEntry.release()
        mEventChannel?.setStreamHandler(null)
        mEventChannel = null
        mSurface.release()
    }

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) {
        eventSink.setDelegate(sink)
    }

    override fun onCancel(arguments: Any?) {
        eventSink.setDelegate(null)
    }
}
