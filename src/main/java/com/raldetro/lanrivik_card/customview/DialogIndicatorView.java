/*
 * Inflates a layout holding an image and a percentage label, and slides all its children sideways
 * in proportion to a percent value. setPercent clamps the value, writes it as a whole-number label
 * and invalidates the view, and dispatchDraw applies the shift when the view redraws.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetro.lanrivik_card.R;

public class DialogIndicatorView extends FrameLayout {

    private ImageView bgImage;
    private TextView percentText;
    private float percent = 0.0f;

    public DialogIndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public DialogIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DialogIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    public DialogIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.dialog_indicator_view, this);
        bgImage = findViewById(R.id.image_indicator_percent);
        percentText = findViewById(R.id.text_indicator_percent);
    }

    public void setPercent(float percent) {
        // Clamped to [0, 1] before it drives the label and the slide in dispatchDraw.
        this.percent = Math.min(Math.max(0.0f, percent), 1.0f);
        // The cast truncates, so 0.456 is shown as 45%.
        percentText.setText((int)(this.percent * 100)+"%");
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The shift goes from 0 up to the view width minus the image width. Example: width 300,
        // image 60 and percent 0.5 shift the children 120 px.
        canvas.translate((getWidth() - bgImage.getWidth()) * percent, 0);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
