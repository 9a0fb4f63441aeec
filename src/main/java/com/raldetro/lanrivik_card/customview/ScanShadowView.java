/*
 * Draws a dark mask over the whole view with a transparent rounded square cut out of it, a white
 * rounded square around that hole forming a frame, and a transparent-to-black fade near the
 * bottom. Sizes and corner radii come from XML attributes; every shape is rebuilt in
 * onSizeChanged, and onDraw only paints them.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.raldetro.lanrivik_card.R;

public class ScanShadowView extends View {

    private int maskColor = Color.argb(209, 19,13,10);
    /**
     * All four stay 0 without XML attributes, which leaves the hole and frame empty, so only the
     * mask and fade show.
     */
    private float previewRadius = 0, previewSize = 0, borderRadius = 0, borderSize = 0;

    private LinearGradient gradient;
    private RectF previewRect;
    private Path previewPath;
    private Paint previewPaint, borderPaint, gradientPaint;
    private RectF borderRect;
    private Path borderPath;
    private Rect gradientRect;
    private int[] colors = {
            Color.parseColor("#00000000"),
            Color.parseColor("#FF000000"),
    };

    public ScanShadowView(Context context) {
        super(context);
        init(context, null);
    }

    public ScanShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScanShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 确保图层类型为软件模式
        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR erases pixels of this view's own layer instead of painting, so the hole becomes
        // see-through to whatever lies behind the view.
        previewPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);

        gradientPaint = new Paint();

        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScanShadowView, 0, 0);
        previewSize = a.getDimension(R.styleable.ScanShadowView_previewSize, 0);
        previewRadius = a.getDimension(R.styleable.ScanShadowView_previewRadius, 0);
        borderSize = a.getDimension(R.styleable.ScanShadowView_borderSize, 0);
        borderRadius = a.getDimension(R.styleable.ScanShadowView_borderRadius, 0);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //设置渐变
        int width = getWidth();
        int height = getHeight();
        // The fade covers only the bottom 200 px, going from transparent to opaque black; CLAMP
        // keeps the rows above it transparent.
        gradient = new LinearGradient(width / 2f, height - 200, width / 2f, height, colors, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);

        // The square is centered horizontally and placed 80 px above vertical center, with its top
        // clamped at 0; w 1080, h 1920 and size 600 give 240,580 to 840,1180.
        previewRect = new RectF((w - previewSize) / 2, Math.max(0, (h - previewSize) / 2 - 80), (w - previewSize) / 2 + previewSize, Math.max(0, (h - previewSize) / 2 - 80) + previewSize);
        previewPath = new Path();
        previewPath.addRoundRect(previewRect, previewRadius, previewRadius, Path.Direction.CW);

        // Same placement using borderSize; a 620 px border then spans 230,570 to 850,1190, leaving
        // a 10 px frame around a 600 px hole.
        borderRect = new RectF((w - borderSize) / 2, Math.max(0, (h - borderSize) / 2 - 80), (w - borderSize) / 2 + borderSize, Math.max(0, (h - borderSize) / 2 - 80) + borderSize);
        borderPath = new Path();
        borderPath.addRoundRect(borderRect, borderRadius, borderRadius, Path.Direction.CW);

        // Starts 100 px below the frame's bottom edge and runs to the bottom, 1290 to 1920 in the
        // example above.
        gradientRect = new Rect(0, (int) (Math.max(0, (h - borderSize) / 2 - 80) + borderSize + 100), w, h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景层
        canvas.drawColor(maskColor);
        canvas.drawRect(gradientRect, gradientPaint);
        // The frame is painted before the hole, so clearing the hole removes its middle and leaves
        // only a ring.
        canvas.drawPath(borderPath, borderPaint);
        //中间挖空
        canvas.drawPath(previewPath, previewPaint);
    }
}
