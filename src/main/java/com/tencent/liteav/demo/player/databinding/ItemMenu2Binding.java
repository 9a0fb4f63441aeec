/*
 * Binds the item_menu2 layout's LinearLayout root to an ImageView and a TextView, both required.
 * Either inflate overload inflates item_menu2 and then calls bind. bind finds item_menu_image,
 * then item_menu_text, and throws with the name of the first one absent. When both are found, they
 * go to the private constructor, the only way an instance is made.
 */
package com.tencent.liteav.demo.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.player.R;

/**
 * menu item
 */
public final class ItemMenu2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView itemMenuImage;
    @NonNull
    public final TextView itemMenuText;

    /**
     * Private, so every instance comes from bind with all three views already non-null.
     */
    private ItemMenu2Binding(@NonNull LinearLayout rootView, @NonNull ImageView itemMenuImage,
            @NonNull TextView itemMenuText) {
        this.rootView = rootView;
        this.itemMenuImage = itemMenuImage;
        this.itemMenuText = itemMenuText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMenu2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMenu2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false gives the root the parent's layout params
        // without attaching it. A true attachToParent needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.item_menu2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMenu2Binding bind(@NonNull View rootView) {
        // After a failed lookup id still holds the id that was searched for, so the error message
        // names it.
        int id;
        id = R.id.item_menu_image;
        ImageView itemMenuImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (itemMenuImage != null) {
            id = R.id.item_menu_text;
            TextView itemMenuText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemMenuText != null) {
                // Reached only when both children exist; a root that is not a LinearLayout throws
                // ClassCastException here.
                return new ItemMenu2Binding((LinearLayout) rootView, itemMenuImage, itemMenuText);
            }
        }
        // Example: a root that is not a ViewGroup makes the first lookup return null, so the
        // message names item_menu_image.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
