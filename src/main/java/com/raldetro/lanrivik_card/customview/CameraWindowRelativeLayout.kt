/*
 * Base frame layout for a camera mini window whose children are found by position: index 0 is the
 * background, 1 the speak view, 2 the appear view and 3 the preview. Protected helpers start and
 * stop the Rive animations on those children and report which phase each is in by its current
 * animation name. Subclasses supply the warning animations and visibility handling. The layout
 * also offers dp and pixel conversions.
 */
package com.raldetro.lanrivik_card.customview

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView

abstract class CameraWindowRelativeLayout: FrameLayout {
    /**
     * Each constructor sets the same flags: drawing is enabled so onDraw runs, and children may
     * draw outside this layout's bounds and padding.
     */
    constructor(context: Context): super(context){
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
    }

    /**
     * These lateinit views must be assigned before use; reading one earlier throws.
     */
    open lateinit var takePhotoLayout: ConstraintLayout
    lateinit var takePhotoIV: ImageView
    lateinit var takePhoto001IV: ImageView
    lateinit var takePhoto002IV: ImageView
    lateinit var takePhoto003IV: ImageView
    lateinit var miniWindowDog: SimpleDraweeView
    lateinit var miniAnimDogAnimatable: Animatable
    lateinit var closeButton: ImageButton
    var isStartTakePhotoAnim: Boolean = false
    abstract fun startWarningAnimation()

    abstract fun stopWarningAnimation()

    protected fun getBackgndView(): BackgroundAnimationView{
        // Child order is a precondition: a missing child or a child of another type makes this
        // cast throw.
        return this.getChildAt(0) as BackgroundAnimationView
    }

    protected fun getSpeakView(): MiniWindowAnimationView{
        return this.getChildAt(1) as MiniWindowAnimationView
    }

    protected fun getAppearView(): MiniWindowAnimationView{
        return this.getChildAt(2) as MiniWindowAnimationView
    }

    protected fun getPreviewView(): View{
        return getChildAt(3)
    }

    abstract fun setVisibility(savedVisibility: Int, needSetVisibility: Int)

    /**
     * 停止所有动画
     */
    protected fun stopAnimation(){
        getSpeakView().stopAll()
        getAppearView().stopAll()
        getBackgndView().stopBackground()
    }

    /**
     * 开始出现动画
     */
    protected fun startAppear(){
        getAppearView().playAppear()
    }

    /**
     * 开始说话动画
     */
    protected fun startSpeak(){
        getBackgndView().startBackground()
        getSpeakView().playSpeak()
    }

    protected fun isAppearing(): Boolean{
        // True through the whole appear sequence, meaning the one-shot appear animation and the
        // "idle" loop it chains into. It turns false once stopAll clears the name.
        return getAppearView().selectAnimationName == ANIMATION_APPEAR || getAppearView().selectAnimationName == "idle"
    }

    protected fun isSpeaking(): Boolean{
        // Likewise covers the one-shot "idle1" and the "speak" loop that follows it.
        return getSpeakView().selectAnimationName == "idle1" || getSpeakView().selectAnimationName == "speak"
    }

    protected fun dpToPx(dp: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        // Scales by densityDpi/160 and adds 0.5 before truncating, which rounds: 10 dp at 480 dpi
        // gives 30.5, so 30 px.
        return (displayMetrics.densityDpi.toFloat() * dp / 160 + 0.5f).toInt()
    }

    protected fun dpToPx(dp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        return ((dp * displayMetrics.densityDpi / 160)+ 0.5f).toInt()
    }

    protected fun px2dp(pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Divides by density with the same rounding: 30 px at density 3.0 gives 10.5, so 10 dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    protected fun getDp(dp: Int): Int{
        return dpToPx(dp)
    }

    protected fun getDp(dp: Float): Int{
        return dpToPx(dp)
    }

    companion object {
        const val ANIMATION_APPEAR = "chuxian"
    }

}
