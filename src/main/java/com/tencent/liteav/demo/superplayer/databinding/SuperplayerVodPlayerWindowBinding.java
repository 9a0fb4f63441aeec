/*
 * Inflates or wraps the superplayer_vod_player_window layout and exposes eleven required children
 * under its RelativeLayout root. These include progress views, cover and button images, the bottom
 * LinearLayout, a TimeOutMPlayer and three TextViews. The inflate overloads create the tree and
 * delegate to bind. bind resolves the children one by one in a fixed order and builds the binding
 * only when all eleven are found. Otherwise it throws a NullPointerException naming the first
 * missing ID, so any returned binding has every field non-null.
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
import com.tencent.liteav.demo.superplayer.ui.player.TimeOutMPlayer;
import com.tencent.liteav.demo.superplayer.ui.view.PointProgressBar;
import com.tencent.liteav.demo.superplayer.ui.view.VideoProgressLayout;
import com.tencent.liteav.demo.superplayer.ui.view.VolumeBrightnessProgressLayout;

public final class SuperplayerVodPlayerWindowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PointProgressBar superplayerBarProgress;

  @NonNull
  public final ImageView superplayerCoverView;

  @NonNull
  public final VolumeBrightnessProgressLayout superplayerGestureProgress;

  @NonNull
  public final ImageView superplayerIvFullscreen;

  @NonNull
  public final ImageView superplayerIvPause;

  @NonNull
  public final LinearLayout superplayerLlBottom;

  @NonNull
  public final TimeOutMPlayer superplayerTimeoutView;

  @NonNull
  public final TextView superplayerTvCurrent;

  @NonNull
  public final TextView superplayerTvDuration;

  @NonNull
  public final TextView superplayerTvSeparator;

  @NonNull
  public final VideoProgressLayout superplayerVideoProgressLayout;

  /**
   * Only bind calls this constructor. Its parameter order matches the argument list there.
   */
  private SuperplayerVodPlayerWindowBinding(@NonNull RelativeLayout rootView,
      @NonNull PointProgressBar superplayerBarProgress, @NonNull ImageView superplayerCoverView,
      @NonNull VolumeBrightnessProgressLayout superplayerGestureProgress,
      @NonNull ImageView superplayerIvFullscreen, @NonNull ImageView superplayerIvPause,
      @NonNull LinearLayout superplayerLlBottom, @NonNull TimeOutMPlayer superplayerTimeoutView,
      @NonNull TextView superplayerTvCurrent, @NonNull TextView superplayerTvDuration,
      @NonNull TextView superplayerTvSeparator,
      @NonNull VideoProgressLayout superplayerVideoProgressLayout) {
    this.rootView = rootView;
    this.superplayerBarProgress = superplayerBarProgress;
    this.superplayerCoverView = superplayerCoverView;
    this.superplayerGestureProgress = superplayerGestureProgress;
    this.superplayerIvFullscreen = superplayerIvFullscreen;
    this.superplayerIvPause = superplayerIvPause;
    this.superplayerLlBottom = superplayerLlBottom;
    this.superplayerTimeoutView = superplayerTimeoutView;
    this.superplayerTvCurrent = superplayerTvCurrent;
    this.superplayerTvDuration = superplayerTvDuration;
    this.superplayerTvSeparator = superplayerTvSeparator;
    this.superplayerVideoProgressLayout = superplayerVideoProgressLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperplayerVodPlayerWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperplayerVodPlayerWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the layout's own RelativeLayout. Attaching, if
    // requested, is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.superplayer_vod_player_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperplayerVodPlayerWindowBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so that a missing view can be named in the exception.
    int id;
    // Lookups run in the same order as the fields. With, say, both superplayer_iv_pause and
    // superplayer_tv_current missing, the block stops at the pause view, and only that ID reaches
    // the message.
    missingId: {
      id = R.id.superplayer_bar_progress;
      PointProgressBar superplayerBarProgress = ViewBindings.findChildViewById(rootView, id);
      if (superplayerBarProgress == null) {
        break missingId;
      }

      id = R.id.superplayer_cover_view;
      ImageView superplayerCoverView = ViewBindings.findChildViewById(rootView, id);
      if (superplayerCoverView == null) {
        break missingId;
      }

      id = R.id.superplayer_gesture_progress;
      // findChildViewById is generic, so the target type comes from this declaration. A view with
      // this ID but another class fails the assignment with ClassCastException.
      VolumeBrightnessProgressLayout superplayerGestureProgress = ViewBindings.findChildViewById(rootView, id);
      if (superplayerGestureProgress == null) {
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
      LinearLayout superplayerLlBottom = ViewBindings.findChildViewById(rootView, id);
      if (superplayerLlBottom == null) {
        break missingId;
      }

      id = R.id.superplayer_timeout_view;
      // This layout's superplayer_timeout_view is bound as TimeOutMPlayer, while the fullscreen
      // binding binds the same ID as TimeOutPlayer. The declared type must match the class used in
      // each layout.
      TimeOutMPlayer superplayerTimeoutView = ViewBindings.findChildViewById(rootView, id);
      if (superplayerTimeoutView == null) {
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

      id = R.id.superplayer_video_progress_layout;
      VideoProgressLayout superplayerVideoProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (superplayerVideoProgressLayout == null) {
        break missingId;
      }

      // Several arguments share a type: three ImageViews, counting the cover, and three TextViews.
      // Swapping two of them still compiles but binds the wrong view to a field, so the order must
      // follow the constructor's parameters.
      return new SuperplayerVodPlayerWindowBinding((RelativeLayout) rootView, superplayerBarProgress,
          superplayerCoverView, superplayerGestureProgress, superplayerIvFullscreen,
          superplayerIvPause, superplayerLlBottom, superplayerTimeoutView, superplayerTvCurrent,
          superplayerTvDuration, superplayerTvSeparator, superplayerVideoProgressLayout);
    }
    // id still holds the last ID tried, which is the one that failed. This statement is reached
    // only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
