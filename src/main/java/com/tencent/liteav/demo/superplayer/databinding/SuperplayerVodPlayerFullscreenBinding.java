/*
 * Inflates or wraps the superplayer_vod_player_fullscreen layout and exposes its RelativeLayout
 * root plus three required children: an ImageView, an UnlockLayout and a TimeOutPlayer. Both
 * inflate overloads build the view tree and pass it to bind. bind looks each child up by ID, so a
 * returned binding always has every field set; if a child is missing, it throws instead.
 */
package com.tencent.liteav.demo.superplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.ui.player.TimeOutPlayer;
import com.tencent.liteav.demo.superplayer.ui.view.UnlockLayout;

public final class SuperplayerVodPlayerFullscreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView superplayerCoverView;

  @NonNull
  public final UnlockLayout superplayerIvLock;

  @NonNull
  public final TimeOutPlayer superplayerTimeoutView;

  private SuperplayerVodPlayerFullscreenBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView superplayerCoverView, @NonNull UnlockLayout superplayerIvLock,
      @NonNull TimeOutPlayer superplayerTimeoutView) {
    this.rootView = rootView;
    this.superplayerCoverView = superplayerCoverView;
    this.superplayerIvLock = superplayerIvLock;
    this.superplayerTimeoutView = superplayerTimeoutView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperplayerVodPlayerFullscreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is never attached
    // here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperplayerVodPlayerFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root's layout params fit it. Attaching is
    // left to addView below, so bind receives the layout's own root rather than the parent the
    // inflater would return when attaching.
    View root = inflater.inflate(R.layout.superplayer_vod_player_fullscreen, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperplayerVodPlayerFullscreenBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.superplayer_cover_view;
      ImageView superplayerCoverView = ViewBindings.findChildViewById(rootView, id);
      if (superplayerCoverView == null) {
        break missingId;
      }

      id = R.id.superplayer_iv_lock;
      UnlockLayout superplayerIvLock = ViewBindings.findChildViewById(rootView, id);
      if (superplayerIvLock == null) {
        break missingId;
      }

      id = R.id.superplayer_timeout_view;
      TimeOutPlayer superplayerTimeoutView = ViewBindings.findChildViewById(rootView, id);
      if (superplayerTimeoutView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout, for example a root
      // bound from a different layout.
      return new SuperplayerVodPlayerFullscreenBinding((RelativeLayout) rootView,
          superplayerCoverView, superplayerIvLock, superplayerTimeoutView);
    }
    // id still holds the first ID whose lookup failed. If both the cover view and the lock view
    // are absent, the message names only superplayer_cover_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
