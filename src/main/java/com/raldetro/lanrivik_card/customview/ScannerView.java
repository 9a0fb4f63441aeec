/*
 * Animates a thin line that sweeps down the view and restarts at the top, driven by a
 * Choreographer frame callback that re-posts itself every frame while the view is attached. pause
 * freezes the position and hides the line; resume continues from where it stopped.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

public class ScannerView extends View {
    /**
     * Fraction of the height where the line sits; it grows by 0.008 per frame, so a full sweep
     * takes 125 frames.
     */
    private float value = 0;
    private Paint paint;
    private Path path;
    private boolean isPause = false;
    private Choreographer.FrameCallback frameCallback;

    public ScannerView(Context context) {
        super(context);
        init();
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#479dd2"));
    }

    /**
     * A new callback is created and stored on each frame, so frameCallback always holds the
     * pending one that onDetachedFromWindow removes.
     */
    private void startAnimation() {
        Choreographer.getInstance().postFrameCallback(frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (!isPause) {
                    if (value >= 1) {
                        value = 0;
                    }
                    value += 0.008;
                }
                // Invalidation and re-posting continue while paused, so frames keep arriving and
                // draw simply skips the line.
                invalidate();
                startAnimation();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A flat diamond across the full width, 3 px thick at the center and tapering to a point
        // at each edge.
        path = new Path();
        path.moveTo(0, 1.5f);
        path.lineTo(w / 2, 0);
        path.lineTo(w, 1.5f);
        path.lineTo(w / 2, 3);
        path.close();
    }

    public void resume() {
        isPause = false;
    }

    public void pause() {
        isPause = true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isPause) {
            return;
        }
        canvas.save();
        // Moves the line down by value times the height; height 500 and value 0.5 draw it between
        // y 250 and 253.
        canvas.translate(0, getHeight() * value);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
