/*
 * A layout holding an indicator inflated from its binding. The binding is not kept, so this class
 * changes nothing in the indicator after inflation.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tencent.liteav.demo.superplayer.databinding.SuperplayerVideoVolumeBrightnessProgressLayoutBinding;

/**
 * The volume / brightness indicator of the window controller: an icon and a bar.
 */
public class VolumeBrightnessProgressLayout extends LinearLayout {

    public VolumeBrightnessProgressLayout(Context context) {
        this(context, null);
    }

    public VolumeBrightnessProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated and attached to this view; the returned binding is discarded.
        SuperplayerVideoVolumeBrightnessProgressLayoutBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
