/*
 * A custom view that shows a spinning loading image while casting devices are scanned for. It
 * inflates its own layout into itself at construction and starts an endless linear rotation right
 * away, so the spin runs from the moment the view is created, whether or not it is on screen yet.
 * All four constructors lead to the last one, which needs API level 21 or higher.
 */
package com.tencent.liteav.demo.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.liteav.demo.player.R;

public class CastScanning extends LinearLayout {

    private ImageView imgLoading;

    public CastScanning(Context context) {
        this(context, null);
    }

    public CastScanning(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CastScanning(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CastScanning(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The cast_scanning layout must contain img_cast_scanning, or imgLoading stays null and
        // startAnimation throws.
        LayoutInflater.from(context).inflate(R.layout.cast_scanning, this);
        imgLoading = findViewById(R.id.img_cast_scanning);
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_loading);
        // Setting a linear interpolator, 1200 ms and RESTART here overrides whatever
        // rotate_loading declares, so each turn runs at a steady speed with no easing between
        // loops.
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(1200);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setRepeatMode(Animation.RESTART);
        imgLoading.startAnimation(rotateAnim);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
