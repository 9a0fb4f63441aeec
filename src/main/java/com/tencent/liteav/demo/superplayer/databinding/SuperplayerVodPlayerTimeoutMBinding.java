/*
 * Inflates or wraps the superplayer_vod_player_timeout_m layout, a ConstraintLayout root with an
 * ImageView and a LinearLayoutCompat. It uses the same IDs and field names as the timeout binding;
 * only the layout resource differs. bind finds both children or throws a NullPointerException
 * naming the first missing ID.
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

public final class SuperplayerVodPlayerTimeoutMBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView timeoutBack;

  @NonNull
  public final LinearLayoutCompat timeoutResume;

  private SuperplayerVodPlayerTimeoutMBinding(@NonNull ConstraintLayout rootView,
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
  public static SuperplayerVodPlayerTimeoutMBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperplayerVodPlayerTimeoutMBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent only for layout params. Attachment is a separate
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.superplayer_vod_player_timeout_m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperplayerVodPlayerTimeoutMBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so that a missing view can be named in the exception.
    int id;
    // timeout_back is checked before timeout_resume, so if both are missing, timeout_back is the
    // one reported.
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

      // The cast fails with ClassCastException if bind is handed a root that is not a
      // ConstraintLayout.
      return new SuperplayerVodPlayerTimeoutMBinding((ConstraintLayout) rootView, timeoutBack,
          timeoutResume);
    }
    // getResourceName turns the numeric ID kept in id back into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
