/*
 * A menu row view that inflates item_menu and exposes setters for its title, icon and text colour.
 * Each setter writes to a child view found once in init and then requests a redraw, so setters
 * must only be called after construction.
 */
package com.tencent.liteav.demo.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.player.R;

public class MenuItemView extends LinearLayout {

    private TextView textTitle;
    private ImageView imageIcon;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Both ids must exist in item_menu, or the child fields stay null and every setter throws
        // a NullPointerException.
        LayoutInflater.from(context).inflate(R.layout.item_menu, this);
        imageIcon = findViewById(R.id.item_menu_image);
        textTitle = findViewById(R.id.item_menu_text);
    }

    public void setTitle(String title) {
        textTitle.setText(title);
        invalidate();
    }

    public void setIcon(int iconId) {
        // The drawable is loaded with a null theme, so theme attributes inside it are not
        // resolved, and an unknown id throws Resources.NotFoundException.
        imageIcon.setImageDrawable(getResources().getDrawable(iconId, null));
        invalidate();
    }

    public void setTextColor(int color) {
        textTitle.setTextColor(color);
        invalidate();
    }

}
