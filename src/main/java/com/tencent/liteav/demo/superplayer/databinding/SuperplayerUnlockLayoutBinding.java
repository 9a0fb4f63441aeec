/*
 * Binds the superplayer_unlock_layout layout. inflate builds the tree and hands its root to bind,
 * which finds the UnlockProgressView and the TextView by id and returns them with the LinearLayout
 * root. If either is missing, it throws a NullPointerException naming the first id it misses.
 */
package com.tencent.liteav.demo.superplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.ui.view.UnlockProgressView;

public final class SuperplayerUnlockLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UnlockProgressView superplayerIvLockImg;

  @NonNull
  public final TextView superplayerIvLockText;

  /**
   * Private; only bind constructs it, after both lookups succeed.
   */
  private SuperplayerUnlockLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull UnlockProgressView superplayerIvLockImg, @NonNull TextView superplayerIvLockText) {
    this.rootView = rootView;
    this.superplayerIvLockImg = superplayerIvLockImg;
    this.superplayerIvLockText = superplayerIvLockText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperplayerUnlockLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperplayerUnlockLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, because the parent only supplies layout parameters; a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.superplayer_unlock_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperplayerUnlockLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.superplayer_iv_lock_img;
      UnlockProgressView superplayerIvLockImg = ViewBindings.findChildViewById(rootView, id);
      if (superplayerIvLockImg == null) {
        break missingId;
      }

      // Checked second, so if both views are missing only superplayer_iv_lock_img is reported.
      id = R.id.superplayer_iv_lock_text;
      TextView superplayerIvLockText = ViewBindings.findChildViewById(rootView, id);
      if (superplayerIvLockText == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a LinearLayout.
      return new SuperplayerUnlockLayoutBinding((LinearLayout) rootView, superplayerIvLockImg,
          superplayerIvLockText);
    }
    // id holds whichever lookup failed, and its resource name completes the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
