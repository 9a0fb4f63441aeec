/*
 * Image view that clips its drawing to a rectangle with a separate radius for each corner, and can
 * paint a fill over the image when locked. The radii come from XML attributes. onDraw rebuilds the
 * clip path from the current size on each draw, so it follows size changes without extra
 * bookkeeping.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.liteav.demo.superplayer.R;

public class RoundImageView extends AppCompatImageView {

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    /**
     * When true, onDraw paints lockPaint over the whole view after the image; setLock redraws at
     * once.
     */
    private boolean lock = false;
    private Paint lockPaint = new Paint();
    private Rect rect = new Rect();

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
            // The shared radius attribute is the fallback for any corner not given its own.
            // Without attributes all four stay 0, and the view draws square corners.
            float defRadius = array.getDimension(R.styleable.RoundImageView_radius, 0);
            topLeftRadius = array.getDimension(R.styleable.RoundImageView_topLeftRadius, defRadius);
            topRightRadius = array.getDimension(R.styleable.RoundImageView_topRightRadius, defRadius);
            bottomLeftRadius = array.getDimension(R.styleable.RoundImageView_bottomLeftRadius, defRadius);
            bottomRightRadius = array.getDimension(R.styleable.RoundImageView_bottomRightRadius, defRadius);
            array.recycle();
        }
        lockPaint.setColor(Color.parseColor("#66000000"));
        lockPaint.setStyle(Paint.Style.FILL);
    }

    public void setLock(boolean isLock){
        this.lock = isLock;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The clip is applied before super.onDraw and the lock fill, so both the image and the
        // fill get the rounded corners. restore removes the clip afterwards.
        canvas.clipPath(getClipPath(getWidth(), getHeight()));
        super.onDraw(canvas);
        if (this.lock){
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(rect,lockPaint);
        }
        canvas.restore();
    }

    private Path getClipPath(int width, int height) {
        Path result = new Path();
        float[] radius = new float[8];

        // addRoundRect takes x and y radius pairs clockwise from top-left, so the order is
        // top-left, top-right, bottom-right, bottom-left. Equal x and y values give circular
        // corners.
        radius[0] = radius[1] = topLeftRadius;
        radius[2] = radius[3] = topRightRadius;
        radius[4] = radius[5] = bottomRightRadius;
        radius[6] = radius[7] = bottomLeftRadius;

        result.addRoundRect(new RectF(0,0,width,height), radius, Path.Direction.CW);
        return result;
    }

}
