/*
 * Frame layout that inflates the loading layout into itself and forwards progress values to the
 * LoadingProgressView inside it.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.raldetro.lanrivik_card.R;

public class LoadingView extends FrameLayout {
    private LoadingProgressView progressView;
    private float percent = 0;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's views as children, so
        // findViewById resolves right away; the layout must hold a LoadingProgressView with this
        // id for setPercent to work.
        LayoutInflater.from(context).inflate(R.layout.loading_view, this);
        progressView = findViewById(R.id.loading_progress);
    }

    public void setPercent(float percent) {
        // The child clamps the value to 0 to 1 and redraws itself.
        progressView.setPercent(percent);
    }
}
