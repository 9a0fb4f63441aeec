// Stand-in for Rive's Android runtime (app.rive:rive-android), old API: a plain view holding a renderer that
// records what it plays (see RiveArtboardRenderer).
package app.rive.runtime.kotlin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.rive.runtime.kotlin.core.Direction
import app.rive.runtime.kotlin.core.Loop

open class RiveAnimationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val renderer = RiveArtboardRenderer()

    fun play(
        animationName: String,
        loop: Loop,
        direction: Direction,
        areStateMachines: Boolean,
        settleInitialState: Boolean,
    ) {
        renderer.play(animationName, loop, direction)
    }
}
