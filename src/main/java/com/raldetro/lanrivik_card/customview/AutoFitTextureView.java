/*
 * A TextureView whose outline comes from RoundViewOutlineProvider(20), with clipping turned on so
 * drawing is cut to that outline. Every constructor ends in the three-argument one, which calls
 * init. setAspectRatio checks and stores a width and height ratio, then asks for a new layout.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} with rounded corners that keeps a requested aspect
 * ratio.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * Both fields stay 0 until setAspectRatio is called. Zero passes the negative check, so a 0 by
     * 0 ratio can be stored.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(final Context context) {
        this(context, null);
        init();
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOutlineProvider(new RoundViewOutlineProvider(20));
        setClipToOutline(true);
    }

    /**
     * 设置预览的宽高比
     *
     * @param width  宽度比例值
     * @param height 高度比例值
     */
    public void setAspectRatio(final int width, final int height) {
        //仅接受非负值
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        //设置采纳的宽高比
        ratioWidth = width;
        ratioHeight = height;
        //重新布局
        requestLayout();
    }

}
