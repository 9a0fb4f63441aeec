/*
 * A picker that draws a list of strings in a column centred on the view and scrolls them as the
 * finger drags. One pixel offset drives all of it: drawing shifts each item by it,
 * getSelectedIndex rounds it to the nearest row, and releasing the finger snaps it onto that row.
 * setItems keeps the list it is given rather than copying it.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items scroll under the finger and the one that stops in the middle is
 * selected.
 */
public class WheelView extends View {
    /**
     * The preferred height in rows used by onMeasure; if the view is taller, more rows are drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40 dp converted to pixels; all offsets and positions are in this unit.
     */
    private final float itemHeight;
    private float offset;      // 滚动距离，offset / itemHeight 即选中项
    /**
     * The y of the last touch event, so each MOVE adds only the change since the previous event.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Resets the scroll, so the first item is selected.
        offset = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        if (items.isEmpty()) {
            return -1;
        }
        // Rounds to the nearest row and clamps the result to the list; e.g. with itemHeight 80 px
        // and offset 130, 1.625 rounds to 2.
        return Math.max(0, Math.min(items.size() - 1, Math.round(offset / itemHeight)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height unless the parent's measure spec fixes or limits it.
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        int selected = getSelectedIndex();
        for (int i = 0; i < items.size(); i++) {
            // Item i sits i rows below the centre, less the scroll, so the selected item falls on
            // the centre line.
            float y = centerY + i * itemHeight - offset;
            // Items more than a row beyond either edge are not drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == selected ? Color.parseColor("#FF333333") : Color.parseColor("#FF999999"));
            // Shifts the baseline by half of ascent plus descent, which centres the text
            // vertically on y.
            canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Limits scrolling to between 0 and (n - 1) rows; with an empty list the limit is
                // 0.
                float max = Math.max(0, (items.size() - 1) * itemHeight);
                // A finger moving up lowers y, which raises the offset and moves the items up.
                offset = Math.max(0, Math.min(max, offset + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the selected row; an empty list gives index -1, which is clamped to 0.
                offset = Math.max(0, getSelectedIndex()) * itemHeight;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
