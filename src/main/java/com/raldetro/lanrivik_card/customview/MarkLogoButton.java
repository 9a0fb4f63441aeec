/*
 * Draws a panel with a translucent rounded background, an upper box holding a logo that switches
 * to a lit image when lightLogo is set, and a lower box with six vertical slots. Each slot shows
 * the color image of the button whose position matches its index, or a dashed empty circle when no
 * button is there. One Paint is shared by every drawing step, so onDraw switches it between fill
 * and dashed stroke and resetPaint restores the default. A setButtonData call with success true
 * locks the view, so later data and logo changes are ignored until clearData.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.raldetro.lanrivik_card.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarkLogoButton extends RelativeLayout {
    private Paint mPaint;
    private boolean lightLogo = false;
    private List<LanrivikButton> data;
    /**
     * Color name per slot index 0 to 5, rebuilt from data on every draw; null marks an empty slot.
     */
    private String[] colors = new String[6];
    private boolean lock = false;

    public MarkLogoButton(Context context) {
        super(context);
        init();
    }

    public MarkLogoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkLogoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MarkLogoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // A RelativeLayout skips onDraw unless this flag is cleared, so none of the panel would
        // appear without it.
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#66FFFFFF"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        mPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
    }

    /**
     * Restores the dashed stroke from init after onDraw has switched the shared Paint to fill for
     * the background.
     */
    private void resetPaint() {
        mPaint.setColor(Color.parseColor("#66FFFFFF"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        mPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(Color.parseColor("#33000000"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 15, 15, mPaint);
        resetPaint();

        // The logo box spans the middle half of the width, from 30 px down to a quarter of the
        // height; for 400 x 800 that is 100,30 to 300,200.
        RectF rectF = new RectF((int) (width * 0.25f), 30, (int) (width * 0.75f), (int) (height / 4f));
        canvas.drawRoundRect(rectF, 15, 15, mPaint);

        Bitmap src = BitmapFactory.decodeResource(getResources(), R.mipmap.board_logo);
        Bitmap bitmap = lightLogo ? BitmapFactory.decodeResource(getResources(),
                R.mipmap.board_logo_success) : src;
        // Images wider than 80 % of the box are scaled down proportionally, never up; with a 200
        // px box and a 320 px image the ratio is 160 / 320 = 0.5.
        if (bitmap.getWidth() > rectF.width() * 0.8f) {
            Matrix matrix = new Matrix();
            float ratio = rectF.width() * 0.8f / bitmap.getWidth();
            matrix.postScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        // Centered horizontally, and vertically within the top quarter of the view rather than
        // within the box; height 800 and a 100 px image give y = (200 - 100) / 2 = 50.
        canvas.drawBitmap(bitmap, (width / 2) - (bitmap.getWidth() / 2),
                ((int) (height / 4f) - bitmap.getHeight()) / 2, null);

        rectF = new RectF((int) (width * 0.25f), (int) (height / 4f) + 30,
                (int) (width * 0.75f), height - 30);
        canvas.drawRoundRect(rectF, 15, 15, mPaint);

        // The lower box is split into 32 cells: each of the six slots is 5 cells tall, starting
        // 1.5 cells down and ending at 31.5, with a circle of radius 2 cells centered 2 cells into
        // the slot; a 540 px box gives cells of 16.875 px.
        float cellHeight = rectF.height() / 32f;
        float cirCenterY = rectF.top + cellHeight * 1.5f;
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.parseColor("#FFFFFFFF"));
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 15}, 0));

        // Cleared first so slots of buttons no longer in data turn empty; positions of 6 or more
        // are skipped, positions must not be negative, and a later button with the same position
        // overwrites an earlier one.
        Arrays.fill(colors, null);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                LanrivikButton button = data.get(i);
                if (button.getPosition() < 6) {
                    colors[button.getPosition()] = button.getColor().name().toLowerCase();
                }
            }
        }

        for (int i = 0; i < 6; i++) {
            if (colors[i] == null) {
                canvas.drawCircle(rectF.centerX(), cirCenterY + cellHeight * 2, cellHeight * 2, mPaint);
            }
            cirCenterY += cellHeight * 5;
        }

        cirCenterY = rectF.top + cellHeight * 1.5f;
        // This second pass fills the same empty circles with translucent white on top of the
        // dashed outlines drawn above.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(Color.parseColor("#66FFFFFF"));

        for (int i = 0; i < 6; i++) {
            if (colors[i] == null) {
                canvas.drawCircle(rectF.centerX(), cirCenterY + cellHeight * 2, cellHeight * 2, mPaint);
            }
            cirCenterY += cellHeight * 5;
        }

        float colorTop = rectF.top + cellHeight * 1.5f;
        for (int i = 0; i < 6; i++) {
            if (colors[i] != null) {
                // Each name must be one of the six that getBitmap knows, since any other yields
                // null; the image is scaled to 4 cells wide, and its top-left is aligned with the
                // box an empty circle would occupy.
                Bitmap colorBitmap = getBitmap(colors[i].toLowerCase());
                float ratio = cellHeight * 4 / colorBitmap.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                colorBitmap = Bitmap.createBitmap(colorBitmap, 0, 0, colorBitmap.getWidth(), colorBitmap.getHeight(), matrix, true);
                canvas.drawBitmap(colorBitmap, rectF.centerX() - cellHeight * 2, colorTop, null);
                colorBitmap.recycle();
            }
            colorTop += cellHeight * 5;
        }
        super.onDraw(canvas);
    }

    private Bitmap getBitmap(String key) {
        switch (key) {
            case "red":
                return BitmapFactory.decodeResource(getResources(), R.mipmap.red);
            case "orange":
                return BitmapFactory.decodeResource(getResources(), R.mipmap.orange);
            case "yellow":
                return BitmapFactory.decodeResource(getResources(), R.mipmap.yellow);
            case "green":
                return BitmapFactory.decodeResource(getResources(), R.mipmap.green);
            case "blue":
                return BitmapFactory.decodeResource(getResources(), R.mipmap.blue);
            case "purple":
                return BitmapFactory.decodeResource(getResources(), R.mipmap.purple);
            default:
                return null;
        }
    }

    public void lightLogo(boolean toLight) {
        if (lock) {
            return;
        }
        this.lightLogo = toLight;
        // postInvalidate may be called from any thread, so this method and setButtonData can be
        // used off the main thread.
        postInvalidate();
    }

    public void setButtonData(List<LanrivikButton> buttonData, boolean success) {
        if (lock) {
            return;
        }
        // The lock is taken after this data is stored, so the successful set itself is still
        // drawn.
        this.lock = success;
        this.data = buttonData;
        postInvalidate();
    }

    public void clearData() {
        // Unlocks and empties the slots but requests no redraw, so the old picture stays until the
        // next invalidation.
        lock = false;
        data = new ArrayList<>();
    }
}
