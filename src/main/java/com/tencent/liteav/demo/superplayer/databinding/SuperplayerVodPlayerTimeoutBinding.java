/*
 * Inflates or wraps the superplayer_vod_player_timeout layout, a ConstraintLayout root holding an
 * ImageView and a LinearLayoutCompat. The inflate methods create the tree and delegate to bind,
 * which resolves both children by ID. A missing child ends in a NullPointerException that names
 * its ID.
 */
package com.tencent.liteav.demo.superplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.superplayer.R;

public final class SuperplayerVodPlayerTimeoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView timeoutBack;

  @NonNull
  public final LinearLayoutCompat timeoutResume;

  private SuperplayerVodPlayerTimeoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView timeoutBack, @NonNull LinearLayoutCompat timeoutResume) {
    this.rootView = rootView;
    this.timeoutBack = timeoutBack;
    this.timeoutResume = timeoutResume;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperplayerVodPlayerTimeoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperplayerVodPlayerTimeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. Attaching happens afterwards through addView, so bind always gets
    // the layout root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.superplayer_vod_player_timeout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperplayerVodPlayerTimeoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so that a missing view can be named in the exception.
    int id;
    // Lookups run in field order, timeout_back first. The first null stops the block, leaving id
    // on the missing view.
    missingId: {
      id = R.id.timeout_back;
      ImageView timeoutBack = ViewBindings.findChildViewById(rootView, id);
      if (timeoutBack == null) {
        break missingId;
      }

      id = R.id.timeout_resume;
      LinearLayoutCompat timeoutResume = ViewBindings.findChildViewById(rootView, id);
      if (timeoutResume == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new SuperplayerVodPlayerTimeoutBinding((ConstraintLayout) rootView, timeoutBack,
          timeoutResume);
    }
    // Only the first missing ID is reported, even when both children are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
