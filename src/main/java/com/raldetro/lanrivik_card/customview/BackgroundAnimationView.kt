/*
 * Wraps a Rive view that plays the looping "idle" background animation. startBackground starts it
 * and shows the view, stopBackground hides the view and clears the renderer, and touches always
 * pass through.
 */
package com.raldetro.lanrivik_card.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import app.rive.runtime.kotlin.RiveAnimationView
import app.rive.runtime.kotlin.core.Direction
import app.rive.runtime.kotlin.core.Loop

class BackgroundAnimationView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RiveAnimationView(context, attrs) {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : this(context, attrs)

    /**
     * 开启动画
     */
    fun startBackground() {
        this.play("idle", Loop.LOOP, Direction.FORWARDS, false, true)
        // Showing the view is delayed by 30 ms, so it becomes visible only after the play request
        // has been issued.
        handler.postDelayed({
            this.setVisibility(VISIBLE)
        }, 30)
    }

    /**
     * 停止动画
     */
    fun stopBackground(){
        this.setVisibility(INVISIBLE)
        this.renderer.stopAnimations()
        this.renderer.clear()
    }

    /**
     * Returning false after super leaves the event unconsumed, so views beneath still receive it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        return false
    }

}
