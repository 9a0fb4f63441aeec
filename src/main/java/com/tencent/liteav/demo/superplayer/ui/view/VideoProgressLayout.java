/*
 * A preview box with a time text and a progress bar: show fills both and makes it visible, and
 * hide sets it to GONE so it takes no space.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tencent.liteav.demo.superplayer.databinding.SuperplayerVideoProgressLayoutBinding;

/**
 * The preview shown while the progress bar is dragged: the target time and a bar.
 */
public class VideoProgressLayout extends LinearLayout {

    private SuperplayerVideoProgressLayoutBinding mBinding;

    public VideoProgressLayout(Context context) {
        this(context, null);
    }

    public VideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBinding = SuperplayerVideoProgressLayoutBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void show(String time, int progress, int max) {
        mBinding.superplayerTvProgressTime.setText(time);
        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current maximum; e.g. progress 150 against an old maximum of 100 would show as 100.
        mBinding.superplayerPbProgressBar.setMax(max);
        mBinding.superplayerPbProgressBar.setProgress(progress);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
