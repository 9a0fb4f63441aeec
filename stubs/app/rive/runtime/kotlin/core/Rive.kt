// Stand-in for Rive's Android runtime (app.rive:rive-android): only a newer, incompatible API with Android-only
// natives is served. No .riv file is rendered here; the views record what they play and tell their listeners.
package app.rive.runtime.kotlin.core

import android.content.Context

object Rive {
    /** The real runtime loads its native renderer here; this one has none to load. */
    fun init(context: Context) {}
}

enum class Loop { ONESHOT, LOOP }

enum class Direction { FORWARDS }

/** An animation or state machine that is playing. */
interface PlayableInstance {
    val name: String
}
