/*
 * Holds the fragment_menu layout's root RelativeLayout and six required child views as final
 * fields, so callers reach each view without repeated lookups. A caller either inflates the layout
 * through an inflate overload, which ends in bind, or passes an already inflated root straight to
 * bind. bind finds the views one at a time in a fixed order and stops at the first absent one,
 * throwing with that view's resource name. Otherwise it hands all of them to the private
 * constructor.
 */
package com.tencent.liteav.demo.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.player.R;
import com.tencent.liteav.demo.player.ui.MenuItemView;

/**
 * View binding for the menu fragment layout.
 */
public final class FragmentMenuBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView layoutTitle;
    @NonNull
    public final ImageView menuItemBack;

    // menu items
    @NonNull
    public final MenuItemView menuItemCast;
    @NonNull
    public final MenuItemView menuItemFavorite;
    @NonNull
    public final MenuItemView menuItemShare;
    @NonNull
    public final MenuItemView menuItemTimer;

    /**
     * Private, so bind is the only way to build an instance, and every field is non-null once one
     * exists.
     */
    private FragmentMenuBinding(@NonNull RelativeLayout rootView, @NonNull TextView layoutTitle,
            @NonNull ImageView menuItemBack, @NonNull MenuItemView menuItemCast,
            @NonNull MenuItemView menuItemFavorite, @NonNull MenuItemView menuItemShare,
            @NonNull MenuItemView menuItemTimer) {
        this.rootView = rootView;
        this.layoutTitle = layoutTitle;
        this.menuItemBack = menuItemBack;
        this.menuItemCast = menuItemCast;
        this.menuItemFavorite = menuItemFavorite;
        this.menuItemShare = menuItemShare;
        this.menuItemTimer = menuItemTimer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuBinding inflate(@NonNull
            LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false so the inflater can build the root's layout
        // params from it without attaching it. Attaching is done by hand below, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMenuBinding bind(@NonNull View rootView) {
        // id always holds the last identifier tried, so when a lookup fails and control falls out
        // of the nested ifs, it names the missing view.
        int id;
        id = R.id.layout_title;
        // findChildViewById searches only under the root's direct children. A root that is not a
        // ViewGroup gives null here, so the error names layout_title.
        TextView layoutTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (layoutTitle != null) {
            id = R.id.menu_item_back;
            ImageView menuItemBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (menuItemBack != null) {
                id = R.id.menu_item_cast;
                MenuItemView menuItemCast = (MenuItemView) ViewBindings.findChildViewById(rootView, id);
                if (menuItemCast != null) {
                    id = R.id.menu_item_favorite;
                    MenuItemView menuItemFavorite = (MenuItemView) ViewBindings.findChildViewById(rootView, id);
                    if (menuItemFavorite != null) {
                        id = R.id.menu_item_share;
                        MenuItemView menuItemShare = (MenuItemView) ViewBindings.findChildViewById(rootView, id);
                        if (menuItemShare != null) {
                            id = R.id.menu_item_timer;
                            MenuItemView menuItemTimer = (MenuItemView) ViewBindings.findChildViewById(rootView, id);
                            if (menuItemTimer != null) {
                                // Reached only after all six lookups succeed; the cast throws
                                // ClassCastException if the root is not a RelativeLayout.
                                return new FragmentMenuBinding((RelativeLayout) rootView, layoutTitle, menuItemBack, menuItemCast, menuItemFavorite, menuItemShare, menuItemTimer);
                            }
                        }
                    }
                }
            }
        }
        // Example: if menu_item_cast and menu_item_share are both absent, the chain stops at
        // menu_item_cast, so only that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
