/*
 * Binds the item_cast layout's LinearLayout root to its two required children, a TextView and an
 * ImageView, through bind. The inflate overloads feed bind after inflating item_cast. A missing
 * child makes bind throw a NullPointerException naming its id. Otherwise the private constructor
 * stores both views.
 */
package com.tencent.liteav.demo.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.player.R;

/**
 * cast device item
 */
public final class ItemCastBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView deviceName;
    public final ImageView deviceSelect;

    private ItemCastBinding(LinearLayout rootView
            , TextView deviceName
            , ImageView deviceSelect
    ) {
        this.rootView = rootView;
        this.deviceName = deviceName;
        this.deviceSelect = deviceSelect;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ItemCastBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCastBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here; attaching is done below and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_cast, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemCastBinding bind(View rootView) {
        // Holds the last id tried, so a failed lookup of device_select reports device_select
        // rather than device_name.
        int id;

        id = R.id.device_name;
        TextView deviceName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (deviceName != null) {
            id = R.id.device_select;
            ImageView deviceSelect = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (deviceSelect != null) {
                // The cast throws ClassCastException if the root passed to bind is not a
                // LinearLayout.
                return new ItemCastBinding((LinearLayout) rootView, deviceName, deviceSelect);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
