/*
 * Inflates or wraps the superplayer_vod_view layout. Its RelativeLayout root holds a
 * TXCloudVideoView and three controller views, a CastingPlayer, a FullScreenPlayer and a
 * WindowPlayer, all exposed as public final fields. The inflate overloads build the tree and pass
 * it to bind. bind resolves the four children by ID and either returns a complete binding or
 * throws a NullPointerException naming the first missing ID.
 */
package com.tencent.liteav.demo.superplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.ui.player.CastingPlayer;
import com.tencent.liteav.demo.superplayer.ui.player.FullScreenPlayer;
import com.tencent.liteav.demo.superplayer.ui.player.WindowPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class SuperplayerVodViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TXCloudVideoView superplayerCloudVideoView;

  @NonNull
  public final CastingPlayer superplayerControllerCast;

  @NonNull
  public final FullScreenPlayer superplayerControllerLarge;

  @NonNull
  public final WindowPlayer superplayerControllerSmall;

  private SuperplayerVodViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TXCloudVideoView superplayerCloudVideoView,
      @NonNull CastingPlayer superplayerControllerCast,
      @NonNull FullScreenPlayer superplayerControllerLarge,
      @NonNull WindowPlayer superplayerControllerSmall) {
    this.rootView = rootView;
    this.superplayerCloudVideoView = superplayerCloudVideoView;
    this.superplayerControllerCast = superplayerControllerCast;
    this.superplayerControllerLarge = superplayerControllerLarge;
    this.superplayerControllerSmall = superplayerControllerSmall;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperplayerVodViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperplayerVodViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here. Because inflation does not attach,
    // bind receives the layout root itself, and attaching through addView needs a non-null parent.
    View root = inflater.inflate(R.layout.superplayer_vod_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperplayerVodViewBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so that a missing view can be named in the exception.
    int id;
    // Children are resolved in declaration order: video view, then the cast, large and small
    // controllers. The first null ends the block with id pointing at that child.
    missingId: {
      id = R.id.superplayer_cloud_video_view;
      TXCloudVideoView superplayerCloudVideoView = ViewBindings.findChildViewById(rootView, id);
      // Constructing the custom controller views during inflation runs their own constructors. An
      // exception thrown there surfaces from inflate before bind is reached.
      if (superplayerCloudVideoView == null) {
        break missingId;
      }

      id = R.id.superplayer_controller_cast;
      CastingPlayer superplayerControllerCast = ViewBindings.findChildViewById(rootView, id);
      if (superplayerControllerCast == null) {
        break missingId;
      }

      id = R.id.superplayer_controller_large;
      FullScreenPlayer superplayerControllerLarge = ViewBindings.findChildViewById(rootView, id);
      if (superplayerControllerLarge == null) {
        break missingId;
      }

      id = R.id.superplayer_controller_small;
      WindowPlayer superplayerControllerSmall = ViewBindings.findChildViewById(rootView, id);
      if (superplayerControllerSmall == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind gets a root that is not a RelativeLayout.
      return new SuperplayerVodViewBinding((RelativeLayout) rootView, superplayerCloudVideoView,
          superplayerControllerCast, superplayerControllerLarge, superplayerControllerSmall);
    }
    // Only the first missing ID is named. Later children are never looked up once one lookup
    // fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
