/*
 * Rive view that plays two-step sequences. playAppear runs "chuxian" once and playSpeak runs
 * "idle1" once, then this view's own notifyStop listener starts the matching loop, "idle" or
 * "speak". selectAnimationName records the current step so the owning layout can tell which phase
 * is running. stopAll sets it back to null, hides the view and detaches the listener.
 */
package com.raldetro.lanrivik_card.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import app.rive.runtime.kotlin.RiveAnimationView
import app.rive.runtime.kotlin.RiveArtboardRenderer
import app.rive.runtime.kotlin.core.Direction
import app.rive.runtime.kotlin.core.Loop
import app.rive.runtime.kotlin.core.PlayableInstance

class MiniWindowAnimationView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RiveAnimationView(context, attrs) , RiveArtboardRenderer.Listener {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : this(context, attrs)

    var selectAnimationName: String? = null
        private set

    /**
     * 显示第一个动画，之后到idle状态
     */
    fun playAppear() {
        // Registering here is what lets notifyStop chain into the loop once the one-shot animation
        // ends.
        this.renderer.registerListener(this)
        val name = "chuxian"
        selectAnimationName = name
        this.play(name, Loop.ONESHOT, Direction.FORWARDS, false, true)
        handler.postDelayed({
            this.setVisibility(VISIBLE)
        }, 30)
    }

    /**
     * 显示第二个动画，之后到speak状态
     */
    fun playSpeak() {
        this.renderer.registerListener(this)
        val name = "idle1"
        selectAnimationName = name
        this.play(name, Loop.ONESHOT, Direction.FORWARDS, false, true)
        handler.postDelayed({
            this.setVisibility(VISIBLE)
        }, 30)
    }

    /**
     * 停止动画
     */
    fun stopAll() {
        selectAnimationName = null
        this.setVisibility(INVISIBLE)
        // Detaching the listener before stopAnimations keeps stop notifications from starting a
        // new loop during shutdown.
        this.renderer.unregisterListener(this)
        this.renderer.stopAnimations()
        this.renderer.clear()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        return false
    }

    override fun notifyPause(animation: PlayableInstance) {

    }

    override fun notifyPlay(animation: PlayableInstance) {

    }

    override fun notifyStateChanged(stateMachineName: String, stateName: String) {

    }

    /**
     * Only the two one-shot names trigger a follow-up; when a loop or any other animation stops,
     * the view is left as it is.
     */
    override fun notifyStop(animation: PlayableInstance) {
        if(animation.name == "chuxian"){
            val idleName = "idle"
            selectAnimationName = idleName
            this.play(idleName, Loop.LOOP, Direction.FORWARDS, false, true)
        }
        if(animation.name == "idle1"){
            val idleName = "speak"
            selectAnimationName = idleName
            this.play(idleName, Loop.LOOP, Direction.FORWARDS, false, true)
        }
    }

    override fun notifyLoop(animation: PlayableInstance) {

    }

}
