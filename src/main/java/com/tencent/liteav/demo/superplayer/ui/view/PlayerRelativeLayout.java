/*
 * Container for the player that switches between a windowed look, with margins read from XML
 * attributes, and a full-screen look with no margins. Each look has its own background drawable.
 * Callers pick a look by calling onWindowMode or onFullScreenMode.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.superplayer.R;

public class PlayerRelativeLayout extends RelativeLayout {

    /**
     * Window-mode margins in pixels, truncated from the attribute dimensions. They stay 0 when no
     * attributes are given or an attribute is absent.
     */
    private int windowMarginLeft, windowMarginTop, windowMarginRight, windowMarginBottom;

    public PlayerRelativeLayout(Context context) {
        this(context, null);
    }

    public PlayerRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlayerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PlayerRelativeLayout);
            windowMarginLeft = (int) array.getDimension(R.styleable.PlayerRelativeLayout_window_marginLeft, 0);
            windowMarginTop = (int) array.getDimension(R.styleable.PlayerRelativeLayout_window_marginTop, 0);
            windowMarginRight = (int) array.getDimension(R.styleable.PlayerRelativeLayout_window_marginRight, 0);
            windowMarginBottom = (int) array.getDimension(R.styleable.PlayerRelativeLayout_window_marginBottom, 0);
            array.recycle();
        }
    }

    public void onWindowMode(){
        setBackgroundResource(R.drawable.player_window_bg);
        // The cast requires margin-capable layout params from the parent, and the view must
        // already have layout params, or setMargins throws. Setting the params back triggers a new
        // layout pass with the new margins.
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        layoutParams.setMargins(windowMarginLeft,windowMarginTop,windowMarginRight,windowMarginBottom);
        setLayoutParams(layoutParams);
    }

    public void onFullScreenMode(){
        setBackgroundResource(R.drawable.player_full_bg);
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        // Full screen clears all four margins so the player fills its parent.
        layoutParams.setMargins(0,0,0,0);
        setLayoutParams(layoutParams);
    }
}
