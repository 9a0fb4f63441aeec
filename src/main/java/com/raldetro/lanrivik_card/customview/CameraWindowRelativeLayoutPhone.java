/*
 * Floating camera window for phones that switches between a centred full-screen layout and a small
 * draggable window; setVisibility(savedVisibility, needSetVisibility) picks the mode. In the small
 * mode, touch moves shift the leftMargin and topMargin of the view's layout params. On release,
 * animateToBorder slides the window to the nearer side edge and clamps it vertically. shrinkStatus
 * records a docked side; while it is non-zero, a touch or startWarningAnimation runs
 * animateToExpand, which clears it when done. drawChild clips ordinary children to rounded corners
 * and moves or mirrors the RiveAnimationView child according to the docking and speaking state.
 */
package com.raldetro.lanrivik_card.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.rive.runtime.kotlin.RiveAnimationView;

import com.raldetro.lanrivik_card.tools.DeviceCheck;
import com.tencent.mm.opensdk.utils.Log;

/**
 * 带拍照的浮窗，手机版本
 *
 * */
public class CameraWindowRelativeLayoutPhone extends CameraWindowRelativeLayout {
    private static final String TAG = CameraWindowRelativeLayoutPhone.class.getSimpleName();
    private final float windowViewMultipleHeight = 0.6f;
    /**
     * Share of screen width given to the full-screen content box; that box's height is taken as
     * 1.3 times this width.
     */
    private final float windowViewMultipleWidth = 0.8f;
    private Context context;
    private int lastX;
    private int lastY;
    /**
     * Read during field initialisation, before init runs, so screenWidth and screenHeight are
     * captured from these metrics once per instance.
     */
    Resources resources = getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    // 0：未停靠，1：停靠左侧，2：停靠右侧
    private int shrinkStatus;

    /**
     * Side length in dp of the square top-right zone that touches ignore; shrinkOrStick also uses
     * it as the slack allowed past either edge.
     */
    private static final int BUTTON_SIDES = 20;
    private static final int PADDING_NORMAL = 3;
    private static final int PADDING_SPECIAL = 10;
    private static final int PADDING_DELTA = 7;
    /**
     * Extra dp added to leftMargin when expanding from the right-docked state.
     */
    private static final int PARENT_PADDING = 30;

    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Sum of the top and bottom system window insets, added to screenHeight only while the
     * full-screen layout is computed.
     */
    int insetVertical = 0;
    /**
     * Separate sets let a border slide and an expand be checked and cancelled independently of
     * each other.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    AnimatorSet animateExpand = new AnimatorSet();
    RectF rectF = new RectF();
    /**
     * Touches are handled only while true; setVisibility sets it for the floating mode and clears
     * it for full screen.
     */
    private boolean isOnTouch = false;
    /**
     * Makes the take-photo layout's top margin be set on the first full-screen switch only.
     */
    private boolean isInit = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tick counter for the take-photo frame cycle; its value modulo 3 picks how many images are
     * shown.
     */
    int animCount = 0;

    public CameraWindowRelativeLayoutPhone(Context context) {
        super(context);
        init(context);
    }

    public CameraWindowRelativeLayoutPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraWindowRelativeLayoutPhone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 默认未停靠
        shrinkStatus = 0;

        this.context = context;

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        insetVertical = insets.getSystemWindowInsetTop() + insets.getSystemWindowInsetBottom();
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is reported as handled even when dragging is off.
        if (!isOnTouch) {
            return true;
        }

        // Coordinates are local to this view, so they stay roughly constant while the window
        // follows the finger.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int previewRight = getPreviewView().getRight();
        int previewTop = getPreviewView().getTop();
        // 触摸即打断动画
        stopAnimation();

        // 伸展画中画视频时禁止操作
        if (animateExpand.isRunning()) {
            return true;
        }

        if (x > previewRight - dpToPx(BUTTON_SIDES)
                && x <= previewRight
                && y > previewTop
                && y < (previewTop + dpToPx(BUTTON_SIDES))) {
            // 触摸落在右上角按钮区域内，不处理
            return true;
        }

        // 之前已经停靠到侧边，触发移动立即伸展
        if (shrinkStatus != 0) {
            // While docked, any event, DOWN included, only starts the expand; no drag is tracked
            // until shrinkStatus returns to 0 at the end of the expand.
            animateToExpand(false);
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The anchor is set only on DOWN: after onMove shifts the window by dx, the
                // finger's local x falls back toward lastX, so each MOVE delta is measured from
                // the same point. Example: DOWN at 100, MOVE to 110 moves the window 10 px, after
                // which the finger reads about 100 again.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x - lastX, y - lastY);
                break;
            case MotionEvent.ACTION_UP:
                shrinkOrStick();
                break;
        }

        return true;
    }

    /**
     * 松手后停靠到侧边
     */
    private void shrinkOrStick() {
        // CoordinatorLayout.LayoutParams, installed by setVisibility, extends MarginLayoutParams,
        // so this cast holds after either mode switch.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams.leftMargin >= -dpToPx(BUTTON_SIDES)
                && layoutParams.leftMargin <= getRootView().getWidth() - getPreviewView().getWidth() + dpToPx(BUTTON_SIDES)) {
            // 若未靠近边缘，回弹至正常边缘位置
            animateToBorder();
            return;
        }

        animateToBorder();
    }

    private void onMove(int dx, int dy) {
        // Margins are edited in place, and setLayoutParams requests a new layout; no bounds are
        // applied here, only after release in animateToBorder.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.leftMargin = layoutParams.leftMargin + dx;
        layoutParams.topMargin = layoutParams.topMargin + dy;

        setLayoutParams(layoutParams);
    }

    /**
     * Docks by comparing the window's centre with the root view's centre. Example: root 1080,
     * preview 270: margin 300 puts the centre at 435 ≤ 540 and gives 0; margin 500 puts it at 635
     * and gives 810.
     */
    private int calEndMarginX(int srcMarginX) {
        // 若松手时中心点在父布局左半边，则停靠至左侧，否则停靠至右侧
        int parentWidth = getRootView().getWidth();
        int viewBodyWidth = getPreviewView().getWidth();
        if (srcMarginX + viewBodyWidth / 2 <= parentWidth / 2) {
            return 0;
        }

        return parentWidth - viewBodyWidth;
    }

    /**
     * Keeps the top margin inside [0, rootHeight - previewHeight] and returns a margin already
     * inside that range unchanged. Example: root 2340, preview 351: -50 gives 0, 2100 gives 1989,
     * 800 stays 800.
     */
    private int calEndMarginY(int srcMarginY) {
        int parentHeight = getRootView().getHeight();
        int viewBodyHeight = getPreviewView().getHeight();
        if (srcMarginY < 0) {
            return 0;
        }

        int bottomBorder = parentHeight - viewBodyHeight;
        if (srcMarginY >= bottomBorder) {
            return bottomBorder;
        }

        return srcMarginY;
    }

    private void animateToBorder() {
        // A release during a running slide is ignored rather than restarting it, so the target
        // chosen at the first release stands.
        if (animatorSet.isRunning()) {
            return;
        }

        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Start and end are captured once; each frame blends them linearly by the eased fraction
        // and writes into the same params object. Example: start 900, end 810, fraction 0.5 gives
        // 855.
        int startMarginX = layoutParams.leftMargin;
        int startMarginY = layoutParams.topMargin;
        int endMarginX = calEndMarginX(layoutParams.leftMargin);
        int endMarginY = calEndMarginY(layoutParams.topMargin);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            int marginX = (int) (startMarginX * (1 - fraction) + endMarginX * fraction);
            layoutParams.leftMargin = marginX;
            int marginY = (int) (startMarginY * (1 - fraction) + endMarginY * fraction);
            layoutParams.topMargin = marginY;
            setLayoutParams(layoutParams);
        });

        animatorSet.playTogether(valueAnimator);
        animatorSet.start();
    }

    /**
     * 侧边画中画窗口伸展至全屏
     */
    private void animateToExpand(boolean startDetect) {
        // Cancelling a running AnimatorSet still delivers onAnimationEnd to its listeners, which
        // resets shrinkStatus before it is read below.
        animateExpand.cancel();
        animateExpand = new AnimatorSet();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // 仅需横坐标变化
        int startMarginX = layoutParams.leftMargin;
        // Right-docked windows get PARENT_PADDING dp added and applied at once; startMarginX was
        // read before this, so the frames interpolate from the earlier value.
        if (shrinkStatus == 2) {
            // 矫正偏差
            layoutParams.leftMargin = layoutParams.leftMargin + dpToPx(PARENT_PADDING);
            setLayoutParams(layoutParams);
        }

        int parentWidth = getRootView().getWidth();
        int viewBodyWidth = getPreviewView().getWidth();

        double endMarginX;
        // Only status 1 returns to the left edge; any other status goes to rootWidth -
        // previewWidth, for example 1080 - 270 = 810.
        if (shrinkStatus == 1) {
            endMarginX = 0;
        } else {
            endMarginX = parentWidth - viewBodyWidth;
        }

        ValueAnimator xValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        xValueAnimator.setDuration(300);
        xValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Copied to an effectively final local so the lambda can capture it.
        double finalEndMarginX = endMarginX;
        xValueAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            layoutParams.leftMargin = (int) (startMarginX * (1 - fraction) + finalEndMarginX * fraction);
            setLayoutParams(layoutParams);
        });
        animateExpand.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // stopAnimation is called as the slide begins, as the touch path does.
                stopAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The status returns to undocked only here, so touches during the slide are
                // dropped by the animateExpand.isRunning check in onTouchEvent; startSpeak follows
                // only on the warning path.
                shrinkStatus = 0;
                if (startDetect) {
                    startSpeak();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animateExpand.playTogether(xValueAnimator);
        animateExpand.start();
    }

    @Override
    public void startWarningAnimation() {
        // A docked window slides back first and speaks from onAnimationEnd; an undocked one speaks
        // at once.
        if (shrinkStatus != 0) {
            // 伸展全屏，播放预警动画
            animateToExpand(true);
        } else {
            startSpeak();
        }
    }

    @Override
    public void stopWarningAnimation() {
        stopAnimation();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // 获取子View的坐标和尺寸
        if (child instanceof RiveAnimationView) {
            // child.draw skips the offset to the child's left and top that super.drawChild
            // applies, so the Rive child's position comes only from the translations below, and it
            // is not clipped.
            canvas.save();
            int childWidth = child.getWidth();
            if (shrinkStatus != 0) {
                if (isAppearing()) {
                    if (shrinkStatus == 1) {
                        // Left-docked and appearing: the child is shifted right by its width less
                        // 20dp and down 20dp; with 20dp as 60 px and width 300, that is (240, 60).
                        canvas.translate(childWidth - dpToPx(20), dpToPx(20));
                    } else {
                        // Right-docked: mirrored, then translated in mirrored space, so the image
                        // spans x from -20dp to width - 20dp, flipped and moved 20dp left.
                        canvas.scale(-1.0f, 1.0f);
                        canvas.translate(dpToPx(20) - childWidth, dpToPx(20));
                    }
                }
            } else {

                if (isSpeaking()) {
                    // Speaking with the window in the left half: mirrored so it spans x from 10dp
                    // to width + 10dp; both sides are then raised 55dp.
                    if (stickLeftOrRight() == 1) {
                        canvas.scale(-1.0f, 1.0f);
                        canvas.translate(-childWidth - dpToPx(10), 0);
                    }

                    canvas.translate(0, -dpToPx(55));
                }
            }

            child.draw(canvas);
            canvas.restore();
            return true;
        }

        int childLeft = child.getLeft();
        int childRight = child.getRight();
        int childTop = child.getTop();
        int childBottom = child.getBottom();
        // 定义圆角矩形的路径
        rectF.set(childLeft, childTop, childRight, childBottom);
        Path path = new Path();
        path.addRoundRect(rectF, dpToPx(10), dpToPx(10), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    /**
     * @return 停靠在左(1)or右(2)
     */
    private int stickLeftOrRight() {
        // This compares the left margin, not the centre, with half the root width, so it can
        // disagree with calEndMarginX: root 1080, width 270, margin 500 gives 1 here but docks
        // right there.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

        int parentWidth = getRootView().getWidth();
        if (layoutParams.leftMargin <= parentWidth / 2) {
            return 1;
        }

        return 2;
    }

    @Override
    public void setVisibility(int savedVisibility, int needSetVisibility) {
        // A VISIBLE savedVisibility selects the floating layout and any other value the
        // full-screen one; needSetVisibility is then applied to this view in both cases.
        if (savedVisibility == VISIBLE) {
            setPadding(10, 10, 10, 10);
            // 浮层
            int floatScreenWidth = (int) (screenWidth * 0.25f);
            int floatScreenHeight = (int) (floatScreenWidth * 1.3f);
            Log.e(TAG, floatScreenWidth + "----" + floatScreenHeight);
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(floatScreenWidth, floatScreenHeight);
            layoutParams.topMargin = floatScreenHeight / 2;
            layoutParams.leftMargin = screenWidth - floatScreenWidth;
            setLayoutParams(layoutParams);


            isOnTouch = true;
            closeButton.setVisibility(GONE);
            miniWindowDog.setVisibility(GONE);
            takePhotoLayout.setVisibility(GONE);
            if (miniAnimDogAnimatable != null) {
                miniAnimDogAnimatable.stop();
            }
        } else {
            // screenHeight is raised by the insets only for the calculations below and restored at
            // the end of this branch.
            int savedScreenHeight = screenHeight;
            setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));
            float fullScreenWidth = screenWidth * windowViewMultipleWidth;
            screenHeight += insetVertical;

            // Example: 1080 x 2340 with no insets: the content is 864 wide and 1123.2 tall, with
            // padding 108 horizontally and 608 vertically.
            float padding_left = (screenWidth * 1.0f - fullScreenWidth) / 2;
            float padding_top = (screenHeight - fullScreenWidth * 1.3f) / 2;

            setPadding((int) padding_left, (int) padding_top, (int) padding_left, (int) padding_top);

            isOnTouch = false;
            closeButton.setVisibility(VISIBLE);
            miniWindowDog.setVisibility(VISIBLE);
            takePhotoLayout.setVisibility(VISIBLE);
            // Continuing the example: the close button is 86 px, placed at (914, 574) so it
            // overlaps the content box's top-right corner.
            int closeButtonSize = (int) (fullScreenWidth / 10f);
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(closeButtonSize, closeButtonSize);
            lp.setMargins((int) (fullScreenWidth + padding_left - closeButtonSize / 1.5f), (int) (padding_top - closeButtonSize / 2.5f), 0, 0);
            closeButton.setLayoutParams(lp);
            int miniDogSize = (int) (screenWidth - padding_left * 2);
            if (DeviceCheck.isPad(context)) {
                miniDogSize = 900;
            }
            CoordinatorLayout.LayoutParams miniWindowDogParams = new CoordinatorLayout.LayoutParams(px2dp(miniDogSize), px2dp(miniDogSize));

            if (DeviceCheck.isPad(context)) {
                miniWindowDogParams.setMargins((int) padding_left / 3, (int) (screenHeight - padding_top - miniDogSize / 2), 0, 0);
            } else {
                miniWindowDogParams.setMargins((int) padding_left / 3, (int) (screenHeight - padding_top - miniDogSize / 4), 0, 0);
            }
            miniWindowDog.setLayoutParams(miniWindowDogParams);

            if (isInit) {
                isInit = false;
                CoordinatorLayout.LayoutParams takePhotoLayoutParams = (CoordinatorLayout.LayoutParams) takePhotoLayout.getLayoutParams();
                takePhotoLayoutParams.topMargin = (int) (screenHeight - padding_top + dpToPx(12));
                takePhotoLayout.setLayoutParams(takePhotoLayoutParams);
            }

            // Enables and restarts the one-second frame cycle each time full screen is entered.
            setStartTakePhotoAnim(true);
            startTakePhotoAnim();
            if (miniAnimDogAnimatable != null) {
                miniAnimDogAnimatable.start();
            }
            screenHeight = savedScreenHeight;
        }

        setVisibility(needSetVisibility);
    }

    /**
     * Each call increments animCount and schedules a step 1000 ms later that shows all three
     * images and then hides some. A count of 1 mod 3 leaves only the first, 2 leaves the first
     * two, and 0 leaves all three. The step calls this method again, so the cycle keeps going
     * until isStartTakePhotoAnim is false.
     */
    private void startTakePhotoAnim() {
        if (!isStartTakePhotoAnim()) {
            return;
        }

        animCount = animCount + 1;
        handler.postDelayed(() -> {
            takePhoto001IV.setVisibility(VISIBLE);
            takePhoto002IV.setVisibility(VISIBLE);
            takePhoto003IV.setVisibility(VISIBLE);
            if (animCount % 3 == 1) {
                takePhoto002IV.setVisibility(INVISIBLE);
                takePhoto003IV.setVisibility(INVISIBLE);
            } else if (animCount % 3 == 2) {
                takePhoto003IV.setVisibility(INVISIBLE);
            }
            startTakePhotoAnim();
        }, 1000);
    }
}
