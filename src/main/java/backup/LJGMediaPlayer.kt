/*
 * Wraps one Android MediaPlayer under a string id and reports its completion and errors to Flutter
 * over a MethodChannel, with each event tagged with that id through LJGMediaUtils. The getters
 * read the native player directly, so they belong before dispose releases it.
 */
package backup

import android.media.MediaPlayer
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

class LJGMediaPlayer(val id: String, channel: MethodChannel): MediaPlayer.OnCompletionListener, 
MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    private var mPlayer: MediaPlayer = MediaPlayer()

    init {
        mPlayer.setOnCompletionListener(this)
        mPlayer.setOnErrorListener(this)
        mPlayer.setOnSeekCompleteListener(this)
    }

    /**
     * The channel is held weakly: once it is collected, get() yields null and events are silently
     * dropped.
     */
    private var channel: WeakReference<MethodChannel>? = WeakReference(channel)
    
    private var url:String? = null
    private var isPause: Boolean? = null
    
    val isPlaying: Boolean 
        get() = mPlayer.isPlaying

    val isLooping: Boolean 
        get() = mPlayer.isLooping
    
    val position: Int 
        get() = mPlayer.currentPosition

    val duration: Int 
        get() = mPlayer.duration

    fun play() {

    }

    fun pause() {

    }

    fun stop() {

    }
    
    fun dispose(){
        mPlayer.release()
    }

    override fun onCompletion(mp: MediaPlayer) {
        channel?.get()?.invokeMethod("audio.onComplete", LJGMediaUtils.buildArguments(id, true))
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        channel?.get()?.invokeMethod("audio.onError", LJGMediaUtils.buildArguments(id, what))
        // Returning false tells MediaPlayer the error was not handled, so onCompletion also fires
        // afterwards.
        return false
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        
    }

    
    
}
