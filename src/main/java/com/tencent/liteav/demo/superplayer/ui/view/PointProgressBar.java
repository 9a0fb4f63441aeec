/*
 * Custom seek bar drawn straight onto the canvas: a rounded background, a rounded fill whose width
 * is progress/max of the view width, and an optional thumb drawable centred on the fill's right
 * edge. A drag can start only when the press lands near the thumb. During a drag the bar sets
 * progress from the finger position and reports each change, plus the start and end of the
 * gesture, to its listener. It also ignores setProgress during a drag, so outside updates do not
 * fight the finger. setProgress and setMax keep the value within minValue..maxValue through
 * internalResetValue.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.liteav.demo.superplayer.R;

public class PointProgressBar extends View {
    private final static int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#FFFFFF");
    private final static int DEFAULT_PROGRESS_COLOR = Color.parseColor("#FF1234");
    private final int minValue = 0;
    private int backgroundColor;
    private int progressColor;
    /**
     * Clamped to 0..maxValue by setProgress and setMax; during a drag it is written directly from
     * the touch position.
     */
    private int progress;
    /**
     * Stays 0 when the view is built without attributes, until setMax supplies a positive value.
     */
    private int maxValue;
    /**
     * Pixel dimensions. The thumb's width and height default to progressHeight when the attributes
     * are not set.
     */
    private float progressHeight, trackWidth, trackHeight;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF backgroundRect;
    private RectF progressRect;
    private Drawable trackDrawable;
    private OnProgressBarChangeListener mListener;

    public PointProgressBar(Context context) {
        this(context, null);
    }

    public PointProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PointProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setWillNotDraw(false);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PointProgressBar, defStyleAttr, defStyleRes);
            backgroundColor = a.getColor(R.styleable.PointProgressBar_backgroundColor, DEFAULT_BACKGROUND_COLOR);
            progressColor = a.getColor(R.styleable.PointProgressBar_progressColor, DEFAULT_PROGRESS_COLOR);
            progressHeight = a.getDimension(R.styleable.PointProgressBar_progressHeight, 0);
            trackDrawable = a.getDrawable(R.styleable.PointProgressBar_trackDrawable);
            trackWidth = a.getDimension(R.styleable.PointProgressBar_trackWidth, progressHeight);
            trackHeight = a.getDimension(R.styleable.PointProgressBar_trackHeight, progressHeight);
            if (trackDrawable != null) {
                // Bounds are fixed once at the origin; onDraw moves the canvas, not the bounds, to
                // place the thumb.
                trackDrawable.setBounds(0, 0, (int) trackWidth, (int) trackHeight);
            }
            maxValue = a.getInt(R.styleable.PointProgressBar_maxValue, 100);
            progress = a.getInt(R.styleable.PointProgressBar_progress, 0);
            a.recycle();
        }

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        backgroundRect = new RectF();
        progressRect = new RectF();
    }

    public int getMax() {
        return maxValue;
    }

    public void setMax(int max) {
        // Non-positive values are ignored, but the current progress is still re-clamped and the
        // view redrawn.
        if (max > 0) {
            maxValue = max;
        }
        internalResetValue();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // While the user drags, updates from outside are dropped, so the fill keeps following the
        // finger.
        if (mIsOnDrag)
        {
            return;
        }
        this.progress = progress;
        internalResetValue();
    }

    public void setListener(OnProgressBarChangeListener listener) {
        this.mListener = listener;
    }

    private void internalResetValue() {
        // Example: progress 150 with max 100 becomes 100; -5 becomes 0.
        if (progress > maxValue) {
            progress = maxValue;
        }

        if (progress < minValue) {
            progress = minValue;
        }
        invalidate();
    }

    private boolean mIsOnDrag;
    private float mLastX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsumedEvent = false;
        // A disabled bar returns false for every event, so no drag can start and the listener
        // hears nothing.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If DOWN is not consumed, Android does not deliver the rest of that gesture to
                // this view, so a press away from the thumb never reaches move or up handling
                // here.
                isConsumedEvent = handleDownEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                isConsumedEvent = handleMoveEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isConsumedEvent = handleUpEvent(event);
                break;
        }
        return isConsumedEvent;
    }

    // A drag only starts when the touch lands within 100px of the current thumb position.
    private boolean handleDownEvent(MotionEvent event) {

        // Example: width 1000 and touch at x 400 give a window of 0.3..0.5 of the width. Progress
        // 45 of 100 (0.45) starts a drag; progress 60 does not.
        float x = event.getX();
        float w = 100.0F;
        float left = (x - w) / getWidth();
        float right = (x + w) / getWidth();
        float progressLeft = (progress + 0.0f) / maxValue;
        if (progressLeft >= left && progressLeft <= right) {
            if (mListener != null){
                mListener.onStartTrackingTouch(this);
            }
            mIsOnDrag = true;
            mLastX = x;
            return true;
        }

        return false;
    }

    private boolean handleMoveEvent(MotionEvent event) {
        float x = event.getX();
        // Clamping x to the view keeps the computed progress within 0..maxValue, since this path
        // bypasses internalResetValue.
        if (x < 0) {
            x = 0;
        }
        if (x > getWidth()) {
            x = getWidth();
        }
        Log.d("PointProgressBar", "handleMoveEvent x:" + progress);
        if (mIsOnDrag) {
            // Truncates toward zero: x 255 on width 1000 with max 100 gives 25.
            progress = (int) (x / getWidth() * maxValue);
            Log.d("PointProgressBar", "handleMoveEvent p:" + progress);
            invalidate();
            callbackProgress();
            mLastX = x;
            return true;
        }
        return false;
    }

    private boolean handleUpEvent(MotionEvent event) {
        // UP and CANCEL both end the drag and fire onStopTrackingTouch, which is where
        // CastingPlayer reads the final progress to seek.
        if (mIsOnDrag) {
            mIsOnDrag = false;
            if (mListener != null){
                mListener.onStopTrackingTouch(this);
            }
            return true;
        }

        return false;
    }


    private void callbackProgress() {
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both rectangles take the full view height. Only the fill's right edge changes, and
        // onDraw sets it on each draw.
        backgroundRect.set(0, 0, w, h);
        progressRect.set(0, 0, 0, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: progress 30 of 100 on a 500 px wide view puts the fill edge at 150.
        float percent = (progress + 0F) / maxValue;
        progressRect.right = getWidth() * percent;
        // Corner radius is half of progressHeight for both the background and the fill.
        canvas.drawRoundRect(backgroundRect, progressHeight / 2F, progressHeight / 2F, backgroundPaint);
        canvas.drawRoundRect(progressRect, progressHeight / 2F, progressHeight / 2F, progressPaint);
        if (trackDrawable != null) {
            canvas.save();
            // Shifts the thumb left by half its width so it is centred on the fill edge. It also
            // shifts the thumb up by half the height difference, centring it on a bar
            // progressHeight tall; for example, trackHeight 20 and progressHeight 4 shift it up by
            // 8.
            canvas.translate(-trackWidth / 2F, -((trackHeight - progressHeight) / 2F));
            canvas.translate(progressRect.right, 0f);
            trackDrawable.draw(canvas);
            // restore undoes both translations so later drawing is not offset.
            canvas.restore();
        }

    }

    /**
     * A callback that notifies clients when the user drags the progress bar.
     */
    public interface OnProgressBarChangeListener {

        /**
         * Notification that the progress level has changed while dragging.
         *
         * @param seekBar  The bar whose progress has changed
         * @param progress The current progress level. This will be in the range
         *                 0..max where max was set by {@link PointProgressBar#setMax(int)}.
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(PointProgressBar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar The bar in which the touch gesture began
         */
        void onStartTrackingTouch(PointProgressBar seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The bar in which the touch gesture began
         */
        void onStopTrackingTouch(PointProgressBar seekBar);
    }
}
