/*
 * Custom view that draws a horizontal progress bar: a rounded track filled with the progress
 * color, and inside it, inset by the border width, a rounded bar whose length follows a fraction
 * from 0 to 1, painted as two blurred layers. onSizeChanged sets the track to the view bounds,
 * setPercent clamps the fraction and requests a redraw, and onDraw rebuilds the bar rectangles
 * from that state on every frame.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raldetro.lanrivik_card.R;

public class LoadingProgressView extends View {
    /**
     * Corner radius in pixels; the bar is always at least twice this long.
     */
    private float indicatorRadius = 0;
    private float indicatorBorder = 0;//边框宽度
    private int indicatorColor = 0xffffffff;
    private int progressColor = 0xffffffff;

    /**
     * Fill fraction, held between 0 and 1 by setPercent.
     */
    private float percent = 0;

    /**
     * Whole view bounds, set only in onSizeChanged.
     */
    private final RectF total = new RectF();
    /**
     * Scratch rectangles refilled in every onDraw instead of being allocated per frame.
     */
    private final RectF current = new RectF();
    private final RectF inner = new RectF();
    private final RectF outer = new RectF();
    private final Paint paint = new Paint();
    private final Paint innerShadow = new Paint();
    private final Paint outerShadow = new Paint();

    public LoadingProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadingProgressView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public LoadingProgressView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Each attribute falls back to the field's default when absent, and the TypedArray is
            // recycled once read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingProgressView);
            indicatorRadius = a.getDimension(R.styleable.DialogProgressView_indicatorRadius, indicatorRadius);
            indicatorBorder = a.getDimension(R.styleable.DialogProgressView_indicatorBorder, indicatorBorder);
            indicatorColor = a.getColor(R.styleable.DialogProgressView_indicatorColor, indicatorColor);
            progressColor = a.getColor(R.styleable.DialogProgressView_progressColor, progressColor);
            a.recycle();
        }
        paint.setStyle(Paint.Style.FILL);

        // Both bar layers use fixed colors and an inner blur of radius 2, whatever colors the XML
        // sets.
        innerShadow.setColor(Color.parseColor("#BD3CFF87"));
        innerShadow.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER));

        outerShadow.setColor(Color.parseColor("#9C00B652"));
        outerShadow.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        total.set(0, 0, w, h);
    }

    public void setPercent(float percent) {
        // Clamps into 0 to 1, e.g. 1.4 becomes 1 and -0.2 becomes 0, then schedules a redraw.
        this.percent = Math.min(Math.max(0, percent), 1);

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.clearShadowLayer();
        paint.setColor(progressColor);
        canvas.drawRoundRect(total, indicatorRadius, indicatorRadius, paint);

        current.set(total);
        deflateRect(current, indicatorBorder, indicatorBorder);

        // Right edge grows linearly from two radii at percent 0 to the inset right edge at percent
        // 1; e.g. inset right 200, radius 10 and percent 0.5 give (200 - 20) * 0.5 + 20 = 110.
        current.set(current.left,
                current.top,
                (current.right - indicatorRadius * 2) * percent + indicatorRadius * 2,
                current.bottom
        );

        // Outer layer starts 6 pixels below the bar top and the inner layer stops 6 pixels above
        // its bottom, so the two blurred shapes overlap in the middle and differ at the edges.
        outer.set(current);
        outer.top = current.top + 6;
        canvas.drawRoundRect(outer, indicatorRadius, indicatorRadius, outerShadow);

        inner.set(current);
        inner.bottom = current.bottom - 6;
        canvas.drawRoundRect(inner, indicatorRadius, indicatorRadius, innerShadow);

    }

    /**
     * Shrinks the rectangle in place by dx on each side and dy on top and bottom.
     */
    private void deflateRect(RectF rect, float dx, float dy) {
        rect.set(rect.left + dx, rect.top + dy, rect.right - dx, rect.bottom - dy);
    }

}
