/*
 * Draws a rounded progress bar. First comes a track in progressColor, inset by the border, then a
 * white fill from the left whose length follows a clamped percent. Two blurred overlays with fixed
 * colours are drawn on top of the fill. Radius, border and colours come from styled attributes at
 * construction, and the track rectangle is recomputed on each size change.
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

public class DialogProgressView extends View {
    private float indicatorRadius = 0;
    private float indicatorBorder = 0;
    private int indicatorColor = 0xFFFFFFFF;
    private int progressColor = 0xFFFFFFFF;

    private float percent = 0.0f;

    private final RectF total = new RectF();
    private final RectF current = new RectF();
    private final RectF inner = new RectF();
    private final RectF outer = new RectF();
    private final Paint paint = new Paint();
    private final Paint innerShadow = new Paint();
    private final Paint outerShadow = new Paint();

    public DialogProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public DialogProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DialogProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DialogProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes, radius and border stay 0 and the colours stay white; recycle must
        // follow the reads.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialogProgressView);
            indicatorRadius = typedArray.getDimension(R.styleable.DialogProgressView_indicatorRadius, indicatorRadius);
            indicatorBorder = typedArray.getDimension(R.styleable.DialogProgressView_indicatorBorder, indicatorBorder);
            indicatorColor = typedArray.getColor(R.styleable.DialogProgressView_indicatorColor, indicatorColor);
            progressColor = typedArray.getColor(R.styleable.DialogProgressView_progressColor, progressColor);
            typedArray.recycle();
        }

        // With INNER blur, the softening shows only inside each shape drawn with these paints.
        paint.setStyle(Paint.Style.FILL);
        innerShadow.setColor(Color.parseColor("#FF448FFE"));
        innerShadow.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));
        outerShadow.setColor(Color.parseColor("#FF0B57C7"));
        outerShadow.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is set only here, so border values read in init must be final before the first
        // layout. It is inset by the border on each side: w 300, h 40, border 4 gives (4, 4, 296,
        // 36).
        total.set(indicatorBorder, indicatorBorder, w - indicatorBorder, h - indicatorBorder);
    }

    public void setPercent(float percent) {
        // Out-of-range values only pin the fill at an end.
        this.percent = Math.min(Math.max(0.0f, percent), 1.0f);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.clearShadowLayer();
        paint.setColor(progressColor);
        canvas.drawRoundRect(total, indicatorRadius, indicatorRadius, paint);

        paint.setColor(0xFFFFFFFF);
        // The fill is 2r wide plus the remaining width scaled by percent, so a 2r-wide pill shows
        // even at 0. Example: width 300, radius 20, percent 0.5 gives 40 + 260 × 0.5 = 170.
        current.set(0, 0, 2 * indicatorRadius + (getWidth() - 2 * indicatorRadius) * percent,
                getHeight());
        canvas.drawRoundRect(current, indicatorRadius, indicatorRadius, paint);

        // The overlays use the fill shrunk by the border; the outer one moves its top down 8 px
        // and the inner one moves its bottom up 8 px, so they shade the lower and upper bands.
        deflateRect(current, indicatorBorder, indicatorBorder);
        outer.set(current);
        outer.top = current.top + 8;
        canvas.drawRoundRect(outer, indicatorRadius, indicatorRadius, outerShadow);

        inner.set(current);
        inner.bottom = current.bottom - 8;
        canvas.drawRoundRect(inner, indicatorRadius, indicatorRadius, innerShadow);
    }

    /**
     * Shrinks the rectangle in place by the given amount on each side; for example, (0, 0, 170,
     * 40) deflated by 4 becomes (4, 4, 166, 36).
     */
    private void deflateRect(RectF rect, float widthDeflation, float heightDeflation) {
        rect.set(
                rect.left + widthDeflation,
                rect.top + heightDeflation,
                rect.right - widthDeflation,
                rect.bottom - heightDeflation
        );
    }
}
