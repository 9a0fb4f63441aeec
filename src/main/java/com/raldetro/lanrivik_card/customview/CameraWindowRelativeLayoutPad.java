/*
 * Floating camera window that the user drags by its margins, which snaps to a side edge or tucks
 * mostly off-screen, and which paints its own decorations. Touch handling moves the window on drag
 * and, on release, either snaps it to the nearer side or shrinks it; a tap on the top-right button
 * also shrinks it, and any touch on a shrunk window expands it. shrinkStatus is the state shared
 * by drawing, touch and every animation frame; it is set when a shrink starts and cleared when an
 * expand ends. A warning request expands a shrunk window first and starts speaking only after the
 * expand finishes.
 */
package com.raldetro.lanrivik_card.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.rive.runtime.kotlin.RiveAnimationView;

import com.raldetro.lanrivik_card.R;

public class CameraWindowRelativeLayoutPad extends CameraWindowRelativeLayout {

    private BitmapDrawable icon;
    private BitmapDrawable warning;
    /**
     * Side of the square shrink button in dp; it is also the unit for offsetting the Rive child:
     * half of it horizontally, one or two and a half of it vertically.
     */
    private static final int BUTTON_SIDES = 40;
    // 填充像素基数
    private static final int PADDING_NORMAL = 6;
    // 选择侧时的填充像素
    private static final int PADDING_SPECIAL = 16;
    // 窗口的填充像素
    private static final int PARENT_PADDING = 70;
    // 填充像素增量
    private static final int PADDING_DELTA = 10;
    // 0表示未缩小，1表示缩小到左边，2表示缩小到右边
    private int shrinkStatus;

    /**
     * Set only on ACTION_DOWN. Because getX is relative to this view and each move shifts the view
     * by the delta, the finger stays near the down point in local coordinates, so each delta works
     * as an increment.
     */
    private int lastX, lastY;
    /**
     * animatorSet, animateShrink and animateExpand are replaced on every run so earlier animators
     * and listeners do not pile up.
     */
    AnimatorSet animatorSet = new AnimatorSet(),
            animateShrink = new AnimatorSet(), animateExpand = new AnimatorSet();

    public CameraWindowRelativeLayoutPad(Context context) {
        super(context);
        init(context);
    }

    public CameraWindowRelativeLayoutPad(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public CameraWindowRelativeLayoutPad(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    /**
     * The casts require both mipmaps to be BitmapDrawable, since drawChild needs their Bitmaps.
     */
    private void init(Context context) {
        shrinkStatus = 0;
        icon = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_shrink_button, null);
        warning = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_warning, null);
    }

    /**
     * The Rive child is placed with canvas transforms instead of its layout bounds and is not
     * clipped. Every other child is clipped to a rounded rect and then gets the shrink icon drawn
     * over it.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child instanceof RiveAnimationView) {
            canvas.save();
            int childWidth = child.getWidth();
            if (shrinkStatus != 0) {
                if (isAppearing()) {
                    if (shrinkStatus == 1) {
                        // Left-tucked case. At density 1 with childWidth 300, this shifts by 280
                        // px right and 40 px down.
                        canvas.translate(childWidth-dpToPx(BUTTON_SIDES/2), dpToPx(BUTTON_SIDES));
                    } else {
                        // Mirrored for the right side. With childWidth 300 at density 1, a point x
                        // maps to 280 - x, so the image is flipped and spans -20..280.
                        canvas.scale(-1, 1);
                        canvas.translate(dpToPx(BUTTON_SIDES/2) - childWidth, dpToPx(BUTTON_SIDES));
                    }
                }
            }
            else {
                if (isSpeaking()) {
                    // While expanded and speaking, the animation is mirrored when the window is in
                    // the left half. With width 300, a point x maps to 320 - x.
                    int side = stickLeftOrRight();
                    if (side == 1) {
                        canvas.scale(-1, 1);
                        canvas.translate(-childWidth-dpToPx(BUTTON_SIDES/2), 0);
                    }
                    // Lifts the animation by 100 dp (40*5/2). A y translation is unaffected by the
                    // x flip.
                    canvas.translate(0, -dpToPx(BUTTON_SIDES*5/2));
                }
            }
            child.draw(canvas);
            canvas.restore();
            return true;
        }

        int left = child.getLeft();
        int right = child.getRight();
        int top = child.getTop();
        int bottom = child.getBottom();

        // Child bounds in this layout's coordinates. rectF is reused across draws.
        rectF.set(left, top, right, bottom);

        int paddingRight = child.getPaddingRight();
        int paddingTop = child.getPaddingTop();

        Path clipPath = new Path();
        clipPath.addRoundRect(rectF, dpToPx(20), dpToPx(20), Path.Direction.CW);

        canvas.save();
        canvas.clipPath(clipPath);

        // Drawn inside the clip so the child's content gets the 20 dp corners. The restore comes
        // before the icon so the icon is not clipped.
        boolean ret = super.drawChild(canvas, child, drawingTime);

        canvas.restore();

        Bitmap bitmap = icon.getBitmap();
        // A BUTTON_SIDES dp square placed inside the child's top and right padding.
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(right - paddingRight - dpToPx(BUTTON_SIDES), top + paddingTop, right - paddingRight, top + paddingTop + dpToPx(BUTTON_SIDES)), null);

        if (isSpeaking()) {
            bitmap = warning.getBitmap();
            // A fixed 72 dp square at (51,125) dp in this layout's coordinates, independent of
            // where the child sits.
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(dpToPx(51), dpToPx(125), dpToPx(123), dpToPx(197)),
                    null);
        }
        return ret;
    }

    /**
     * Returns 1 when the left margin is within the left half of the root width, otherwise 2. For
     * example, with a root width of 1080 and a margin of 540, it returns 1.
     */
    private int stickLeftOrRight() {
        ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int scrWidth = getRootView().getWidth();
        if (para.leftMargin <= scrWidth / 2) { return 1; }
        else { return 2; }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, including those ignored while a shrink or expand is running.
        // stopAnimation runs on every event before the other checks.
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        int buttonRealRight = getPreviewView().getRight();
        int buttonRealTop = getPreviewView().getTop();

        stopAnimation();
        // 缩小或展开动画进行中时忽略触摸
        if (!animateShrink.isRunning() && !animateExpand.isRunning()) {
            // 点击右上角缩小按钮时缩小窗口
            if (eventX > buttonRealRight - dpToPx(BUTTON_SIDES)
                    && eventX <= buttonRealRight
                    && eventY > buttonRealTop
                    && eventY < buttonRealTop + dpToPx(BUTTON_SIDES)) {
                animateToShrink();
                return true;
            }
            // Any action on a shrunk window, ACTION_DOWN included, expands it. The rest of that
            // gesture is then ignored while the expand runs.
            if (shrinkStatus != 0) {
                animateToExpand(false);
                return true;
            }

            // Restores the normal paddings that shrinking enlarged before a drag moves the window.
            setPadding(0, 0, 0, 0);
            getPreviewView().setPadding(dpToPx(PADDING_NORMAL), dpToPx(PADDING_NORMAL), dpToPx(PADDING_NORMAL), dpToPx(PADDING_NORMAL));

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = eventX;
                    lastY = eventY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    onMove(eventX - lastX, eventY - lastY);
                    break;
                case MotionEvent.ACTION_UP:
                    shrinkOrStick();
                    break;
            }
        }

        return true;
    }

    private void shrinkOrStick() {
        ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int x = para.leftMargin;
        // The threshold is 100 raw px, not dp. With a screen width of 1080 and a preview width of
        // 300, the window shrinks when leftMargin is below -100 or above 880.
        if (x < -100 || x > getRootView().getWidth() - getPreviewView().getWidth() + 100) {
            animateToShrink();
        }
        else {
            animateToBorder();
        }
    }

    private void onMove(int offsetX, int offsetY) {
        ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) getLayoutParams();
        para.leftMargin += offsetX;
        para.topMargin += offsetY;
        setLayoutParams(para);
    }

    /**
     * Snaps by comparing the preview's centre with the screen centre. With x=400, width 300 and
     * screen 1080, the centre is 550, which is greater than 540, so endX is 780.
     */
    private int calEndMarginX(int x) {
        int screenWidth = getRootView().getWidth();
        int previewWidth = getPreviewView().getWidth();
        int endX;
        if (x + previewWidth / 2 <= screenWidth / 2) { endX = 0; }
        else { endX = screenWidth - previewWidth; }
        return endX;
    }

    /**
     * Clamps y into [0, screenHeight - previewHeight]. A negative y is checked first, so it always
     * gives 0.
     */
    private int calEndMarginY(int y) {
        int screenHeight = getRootView().getHeight();
        int previewHeight = getPreviewView().getHeight();
        int endY;
        if (y < 0) { endY = 0; }
        else if (y < (screenHeight - previewHeight)){ endY = y; }
        else { endY = screenHeight - previewHeight; }
        return endY;
    }

    /**
     * A 0..1 value with ease in-out over 300 ms drives a linear blend from start to end margins.
     * The captured params object is mutated and reapplied on each frame.
     */
    private void animateToBorder() {
        if (animatorSet.isRunning()) { return; }
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int startX = para.leftMargin;
        int startY = para.topMargin;
        int endX = calEndMarginX(para.leftMargin);
        int endY = calEndMarginY(para.topMargin);
        ValueAnimator animatorX = ValueAnimator.ofFloat(0, 1);
        animatorX.setDuration(300);
        animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorX.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            para.leftMargin = (int) (startX * (1 - value) + endX * value);
            para.topMargin = (int) (startY * (1 - value) + endY * value);
            setLayoutParams(para);
        });
        animatorSet.playTogether(animatorX);
        animatorSet.start();
    }

    /**
     * Chooses the side from leftMargin against half the screen width. On the left, PADDING_SPECIAL
     * dp of the preview stays visible. On the right, the margin ends PADDING_SPECIAL +
     * PARENT_PADDING dp from the edge.
     */
    private void animateToShrink() {
        if (animateShrink.isRunning()) { return; }
        animateShrink.cancel();
        animateShrink = new AnimatorSet();
        ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int x = para.leftMargin;
        int screenWidth = getRootView().getWidth();
        if (x <= screenWidth / 2) { shrinkStatus = 1; }
        else { shrinkStatus = 2; }
        int previewWidth = getPreviewView().getWidth();
        int startX = para.leftMargin;
        int endX;
        if (shrinkStatus == 1) { endX = -previewWidth + dpToPx(PADDING_SPECIAL); }
        else { endX = screenWidth - dpToPx(PADDING_SPECIAL + PARENT_PADDING); }
        int startY = para.topMargin;
        int endY = calEndMarginY(para.topMargin);
        ValueAnimator animatorX = ValueAnimator.ofFloat(0, 1);
        animatorX.setDuration(300);
        animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorX.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            // The layout padding grows to PARENT_PADDING dp on the side facing the screen: left
            // when tucked right, right when tucked left.
            setPadding(shrinkStatus == 2 ? dpToPx(value * PARENT_PADDING) : 0, 0, shrinkStatus == 1 ? dpToPx(value * PARENT_PADDING) : 0, 0);
            // The preview padding changes only in the second half. At the end it is value*16 dp on
            // the tucked side and 11 dp at top and bottom.
            if (value > 0.5) {
                getPreviewView().setPadding(
                        shrinkStatus == 2 ? dpToPx(value * PADDING_SPECIAL) : dpToPx(PADDING_NORMAL),
                        dpToPx(PADDING_NORMAL + 5f * value), shrinkStatus == 1 ? dpToPx(value * PADDING_SPECIAL) : dpToPx(PADDING_NORMAL),
                        dpToPx(PADDING_NORMAL + 5f * value));
            }
            float a = 1 - value;
            para.leftMargin = (int) (a * startX + (double) value * endX);
            // Adding 0.5f rounds the vertical position instead of truncating it.
            para.topMargin = (int) (a * startY + value * endY + 0.5f);
            setLayoutParams(para);
        });
        animateShrink.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // 在这里触发appear过程
                startAppear();
            }

            @Override
            public void onAnimationStart(Animator animator){}

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animateShrink.playTogether(animatorX);
        animateShrink.start();
    }

    /**
     * Unlike the other two animations, this one has no isRunning guard; a running expand is
     * cancelled and replaced.
     */
    private void animateToExpand(boolean canWarning) {
        animateExpand.cancel();
        animateExpand = new AnimatorSet();
        ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int startX = para.leftMargin;
        // A right-tucked window moves its margin by PARENT_PADDING dp and drops its layout padding
        // before animating. startX was read before this shift.
        if (shrinkStatus == 2) {
            para.leftMargin = para.leftMargin + dpToPx(PARENT_PADDING);
            setLayoutParams(para);
            setPadding(0, 0, 0, 0);
        }
        int endX;
        int screenWidth = getRootView().getWidth();
        int previewWidth = getPreviewView().getWidth();
        if (shrinkStatus == 1) { endX = 0; }
        else { endX = screenWidth - previewWidth; }
        ValueAnimator animatorX = ValueAnimator.ofFloat(0, 1);
        animatorX.setDuration(300);
        animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorX.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            // The layout padding shrinks from 70 dp to 0. In the first half, the tucked-side
            // preview padding goes from 16 to 6 dp (6 + (1-2v)*10) and the top and bottom padding
            // from 11 to 6 dp. After that, all sides stay at 6 dp.
            setPadding(shrinkStatus == 2 ? dpToPx((1 - value) * PARENT_PADDING) : 0, 0, shrinkStatus == 1 ? dpToPx((1 - value) * PARENT_PADDING) : 0, 0);
            if (value < 0.5) {
                getPreviewView().setPadding(
                        shrinkStatus == 2 ? dpToPx(PADDING_NORMAL + (1 - value * 2) * PADDING_DELTA) : dpToPx(PADDING_NORMAL),
                        dpToPx(PADDING_NORMAL + 5f * (1 - value * 2)), shrinkStatus == 1 ? dpToPx(PADDING_NORMAL + (1 - value * 2) * PADDING_DELTA) : dpToPx(PADDING_NORMAL),
                        dpToPx(PADDING_NORMAL + 5f * (1 - value * 2)));
            }
            else {
                getPreviewView().setPadding(dpToPx(PADDING_NORMAL), dpToPx(PADDING_NORMAL), dpToPx(PADDING_NORMAL), dpToPx(PADDING_NORMAL));
            }
            // Only the horizontal margin is animated here; topMargin keeps its current value.
            para.leftMargin = (int) ((1-value) * startX + (double) value * endX);
            setLayoutParams(para);
        });
        animateExpand.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // 展开开始时停止当前动画
                stopAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Cleared only at the end, so drawing and touch handling still treat the window as
                // shrunk throughout the expand.
                shrinkStatus = 0;
                if (canWarning) {
                    startSpeak();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animateExpand.playTogether(animatorX);
        animateExpand.start();
    }


    RectF rectF = new RectF();

    @Override
    public void startWarningAnimation() {
        // A shrunk window expands first with canWarning true, so startSpeak runs from the expand's
        // end listener.
        if (shrinkStatus != 0) { animateToExpand(true); }
        else { startSpeak(); }
    }

    @Override
    public void stopWarningAnimation() {
        stopAnimation();
    }

    /**
     * An empty override, so this two-argument call has no effect on this layout.
     */
    @Override
    public void setVisibility(int savedVisibility, int needSetVisibility) {}

}
