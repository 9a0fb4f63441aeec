/*
 * Binds the fragment_timer layout's LinearLayout root to eleven required children held in public
 * final fields. Those children are a Guideline, an ImageView and nine TextViews. Instances come
 * only from bind, either directly on an inflated root or through the inflate overloads, which
 * inflate fragment_timer first. bind checks the children in a fixed nested order and throws a
 * NullPointerException naming the first absent id. Otherwise it passes all eleven to the private
 * constructor in the same order as its parameter list.
 */
package com.tencent.liteav.demo.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.player.R;

/**
 * View binding for the timer fragment layout.
 */
public final class FragmentTimerBinding implements ViewBinding {

    /**
     * Kept private and returned by getRoot; it is the same view every child below was searched
     * under.
     */
    private final LinearLayout rootView;
    /**
     * The Guideline is required like any visible child. A layout without it fails bind on the
     * guideline id before any other view is checked.
     */
    public final Guideline guideline;
    public final TextView layoutTitle;
    public final ImageView menuItemBack;
    public final TextView timerItemDuration10;
    public final TextView timerItemDuration20;
    public final TextView timerItemDuration30;
    public final TextView timerItemDurationCustom;
    public final TextView timerItemEpisodeOne;
    public final TextView timerItemEpisodeThree;
    public final TextView timerItemEpisodeTwo;
    public final TextView timerItemNone;

    /**
     * Fields carry no nullness annotations, but bind only calls this with non-null views, so none
     * of them is ever null. Several parameters share the TextView type, so swapping two in the
     * call would still compile and quietly bind the wrong views.
     */
    private FragmentTimerBinding(LinearLayout rootView
            , Guideline guideline
            , TextView layoutTitle
            , ImageView menuItemBack
            , TextView timerItemDuration10
            , TextView timerItemDuration20
            , TextView timerItemDuration30
            , TextView timerItemDurationCustom
            , TextView timerItemEpisodeOne
            , TextView timerItemEpisodeThree
            , TextView timerItemEpisodeTwo
            , TextView timerItemNone
    ) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.layoutTitle = layoutTitle;
        this.menuItemBack = menuItemBack;
        this.timerItemDuration10 = timerItemDuration10;
        this.timerItemDuration20 = timerItemDuration20;
        this.timerItemDuration30 = timerItemDuration30;
        this.timerItemDurationCustom = timerItemDurationCustom;
        this.timerItemEpisodeOne = timerItemEpisodeOne;
        this.timerItemEpisodeThree = timerItemEpisodeThree;
        this.timerItemEpisodeTwo = timerItemEpisodeTwo;
        this.timerItemNone = timerItemNone;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FragmentTimerBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no container layout params and is left detached.
        return inflate(inflater, null, false);
    }

    public static FragmentTimerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater derive layout params for
        // the root without adding it. The optional addView below then attaches it, and that step
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_timer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTimerBinding bind(View rootView) {
        // Updated before each lookup, so after a failed check it still holds the id that could not
        // be found.
        int id;

        // The lookup order sets which id is reported when several are missing. For example,
        // timer_item_episode_three is checked before timer_item_episode_two, so with both absent
        // the error names episode_three.
        id = R.id.guideline;
        Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
        if (guideline != null) {
            id = R.id.layout_title;
            TextView layoutTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (layoutTitle != null) {
                id = R.id.menu_item_back;
                ImageView menuItemBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (menuItemBack != null) {
                    id = R.id.timer_item_duration_10;
                    TextView timerItemDuration10 = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (timerItemDuration10 != null) {
                        id = R.id.timer_item_duration_20;
                        TextView timerItemDuration20 = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (timerItemDuration20 != null) {
                            id = R.id.timer_item_duration_30;
                            TextView timerItemDuration30 = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (timerItemDuration30 != null) {
                                id = R.id.timer_item_duration_custom;
                                TextView timerItemDurationCustom = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (timerItemDurationCustom != null) {
                                    id = R.id.timer_item_episode_one;
                                    TextView timerItemEpisodeOne = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (timerItemEpisodeOne != null) {
                                        id = R.id.timer_item_episode_three;
                                        TextView timerItemEpisodeThree = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (timerItemEpisodeThree != null) {
                                            id = R.id.timer_item_episode_two;
                                            TextView timerItemEpisodeTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (timerItemEpisodeTwo != null) {
                                                id = R.id.timer_item_none;
                                                TextView timerItemNone = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (timerItemNone != null) {
                                                    // Reached only when all eleven lookups returned
                                                    // views; the cast throws ClassCastException if the
                                                    // inflated root is not a LinearLayout.
                                                    return new FragmentTimerBinding((LinearLayout) rootView, guideline, layoutTitle, menuItemBack, timerItemDuration10, timerItemDuration20, timerItemDuration30, timerItemDurationCustom, timerItemEpisodeOne, timerItemEpisodeThree, timerItemEpisodeTwo, timerItemNone);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing id into its package:type/entry name for the message.
        // If the root is not a ViewGroup, every lookup returns null, so this reports the guideline
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
