/*
 * Binds the superplayer_vod_player_casting layout, whose root is a RelativeLayout. inflate creates
 * the tree, optionally adds it to a parent, and passes the root to bind. bind looks up eight child
 * views by id in a fixed order, from the stop button to the separator, and builds the binding only
 * when all are found. On the first miss it throws a NullPointerException carrying that view's
 * resource name, so callers can rely on every public field being set.
 */
package com.tencent.liteav.demo.superplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.ui.view.PointProgressBar;

public final class SuperplayerVodPlayerCastingBinding implements ViewBinding {
  /**
   * The root as cast in bind; getRoot returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView stopCast;

  @NonNull
  public final PointProgressBar superplayerBarProgress;

  @NonNull
  public final ImageView superplayerIvFullscreen;

  @NonNull
  public final ImageView superplayerIvPause;

  @NonNull
  public final LinearLayout superplayerLlBottom;

  @NonNull
  public final TextView superplayerTvCurrent;

  @NonNull
  public final TextView superplayerTvDuration;

  @NonNull
  public final TextView superplayerTvSeparator;

  /**
   * Private; only bind creates it, once all eight lookups succeed.
   */
  private SuperplayerVodPlayerCastingBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView stopCast, @NonNull PointProgressBar superplayerBarProgress,
      @NonNull ImageView superplayerIvFullscreen, @NonNull ImageView superplayerIvPause,
      @NonNull LinearLayout superplayerLlBottom, @NonNull TextView superplayerTvCurrent,
      @NonNull TextView superplayerTvDuration, @NonNull TextView superplayerTvSeparator) {
    this.rootView = rootView;
    this.stopCast = stopCast;
    this.superplayerBarProgress = superplayerBarProgress;
    this.superplayerIvFullscreen = superplayerIvFullscreen;
    this.superplayerIvPause = superplayerIvPause;
    this.superplayerLlBottom = superplayerLlBottom;
    this.superplayerTvCurrent = superplayerTvCurrent;
    this.superplayerTvDuration = superplayerTvDuration;
    this.superplayerTvSeparator = superplayerTvSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperplayerVodPlayerCastingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperplayerVodPlayerCastingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the parent only supplies layout parameters.
    // Attaching, if asked, is done by addView below, which throws when parent is null.
    View root = inflater.inflate(R.layout.superplayer_vod_player_casting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperplayerVodPlayerCastingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order, and id is updated before each one, so it always names the
      // lookup in progress when a break happens.
      id = R.id.stop_cast;
      TextView stopCast = ViewBindings.findChildViewById(rootView, id);
      if (stopCast == null) {
        break missingId;
      }

      id = R.id.superplayer_bar_progress;
      PointProgressBar superplayerBarProgress = ViewBindings.findChildViewById(rootView, id);
      if (superplayerBarProgress == null) {
        break missingId;
      }

      id = R.id.superplayer_iv_fullscreen;
      ImageView superplayerIvFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (superplayerIvFullscreen == null) {
        break missingId;
      }

      id = R.id.superplayer_iv_pause;
      ImageView superplayerIvPause = ViewBindings.findChildViewById(rootView, id);
      if (superplayerIvPause == null) {
        break missingId;
      }

      id = R.id.superplayer_ll_bottom;
      // The generic lookup result is cast to LinearLayout here, so a view of another class with
      // this id throws ClassCastException.
      LinearLayout superplayerLlBottom = ViewBindings.findChildViewById(rootView, id);
      if (superplayerLlBottom == null) {
        break missingId;
      }

      id = R.id.superplayer_tv_current;
      TextView superplayerTvCurrent = ViewBindings.findChildViewById(rootView, id);
      if (superplayerTvCurrent == null) {
        break missingId;
      }

      id = R.id.superplayer_tv_duration;
      TextView superplayerTvDuration = ViewBindings.findChildViewById(rootView, id);
      if (superplayerTvDuration == null) {
        break missingId;
      }

      id = R.id.superplayer_tv_separator;
      TextView superplayerTvSeparator = ViewBindings.findChildViewById(rootView, id);
      if (superplayerTvSeparator == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new SuperplayerVodPlayerCastingBinding((RelativeLayout) rootView, stopCast,
          superplayerBarProgress, superplayerIvFullscreen, superplayerIvPause, superplayerLlBottom,
          superplayerTvCurrent, superplayerTvDuration, superplayerTvSeparator);
    }
    // If every view up to superplayer_tv_duration is found but the separator is missing, id holds
    // R.id.superplayer_tv_separator, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
