// Stand-in for Rive's Android runtime (app.rive:rive-android), old API: the renderer behind a RiveAnimationView.
// It keeps the animations that play and tells its listeners when one plays or stops.
package app.rive.runtime.kotlin

import android.os.Handler
import android.os.Looper
import app.rive.runtime.kotlin.core.Direction
import app.rive.runtime.kotlin.core.Loop
import app.rive.runtime.kotlin.core.PlayableInstance

class RiveArtboardRenderer {
    interface Listener {
        fun notifyPlay(animation: PlayableInstance)
        fun notifyPause(animation: PlayableInstance)
        fun notifyStop(animation: PlayableInstance)
        fun notifyLoop(animation: PlayableInstance)
        fun notifyStateChanged(stateMachineName: String, stateName: String)
    }

    class Animation(override val name: String, val loop: Loop, val direction: Direction) : PlayableInstance

    private val listeners = mutableListOf<Listener>()
    private val handler = Handler(Looper.getMainLooper())

    /** The animations now playing, in the order they started. */
    val playingAnimations = mutableListOf<Animation>()

    fun registerListener(listener: Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    internal fun play(name: String, loop: Loop, direction: Direction) {
        val animation = Animation(name, loop, direction)
        playingAnimations.add(animation)
        listeners.toList().forEach { it.notifyPlay(animation) }
        // A one-shot ends by itself; with no frames to advance here, it ends on the next pass of the main loop.
        if (loop == Loop.ONESHOT) handler.post { stop(animation) }
    }

    private fun stop(animation: Animation) {
        if (playingAnimations.remove(animation)) listeners.toList().forEach { it.notifyStop(animation) }
    }

    fun stopAnimations() {
        playingAnimations.toList().forEach { stop(it) }
    }

    /** Drops the artboard and everything on it, without telling the listeners. */
    fun clear() {
        playingAnimations.clear()
    }
}
