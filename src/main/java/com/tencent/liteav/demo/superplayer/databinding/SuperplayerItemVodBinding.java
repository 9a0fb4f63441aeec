/*
 * Binds the superplayer_item_vod layout to typed fields. inflate builds the view tree, optionally
 * adds it to a parent, and passes the root to bind. bind looks up five child views by id in a
 * fixed order. It either returns a binding holding all of them or throws a NullPointerException
 * naming the first id it could not find, so a binding never holds a null view.
 */
package com.tencent.liteav.demo.superplayer.databinding;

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

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.ui.view.RoundImageView;

public final class SuperplayerItemVodBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView superplayerFree;

  @NonNull
  public final RoundImageView superplayerIv;

  @NonNull
  public final ImageView superplayerLock;

  @NonNull
  public final ImageView superplayerPauseOrResume;

  @NonNull
  public final TextView superplayerTv;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only once every view is
   * found.
   */
  private SuperplayerItemVodBinding(@NonNull LinearLayout rootView,
      @NonNull TextView superplayerFree, @NonNull RoundImageView superplayerIv,
      @NonNull ImageView superplayerLock, @NonNull ImageView superplayerPauseOrResume,
      @NonNull TextView superplayerTv) {
    this.rootView = rootView;
    this.superplayerFree = superplayerFree;
    this.superplayerIv = superplayerIv;
    this.superplayerLock = superplayerLock;
    this.superplayerPauseOrResume = superplayerPauseOrResume;
    this.superplayerTv = superplayerTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperplayerItemVodBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters declared on the layout's root element are not applied when
    // inflating.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperplayerItemVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root gets layout parameters from it; attaching is done
    // below. attachToParent true with a null parent fails there with a NullPointerException.
    View root = inflater.inflate(R.layout.superplayer_item_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperplayerItemVodBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.superplayer_free;
      TextView superplayerFree = ViewBindings.findChildViewById(rootView, id);
      if (superplayerFree == null) {
        break missingId;
      }

      id = R.id.superplayer_iv;
      RoundImageView superplayerIv = ViewBindings.findChildViewById(rootView, id);
      if (superplayerIv == null) {
        break missingId;
      }

      id = R.id.superplayer_lock;
      ImageView superplayerLock = ViewBindings.findChildViewById(rootView, id);
      if (superplayerLock == null) {
        break missingId;
      }

      id = R.id.superplayer_pause_or_resume;
      ImageView superplayerPauseOrResume = ViewBindings.findChildViewById(rootView, id);
      if (superplayerPauseOrResume == null) {
        break missingId;
      }

      id = R.id.superplayer_tv;
      TextView superplayerTv = ViewBindings.findChildViewById(rootView, id);
      if (superplayerTv == null) {
        break missingId;
      }

      // Casts the root; a root that is not a LinearLayout throws ClassCastException here.
      return new SuperplayerItemVodBinding((LinearLayout) rootView, superplayerFree, superplayerIv,
          superplayerLock, superplayerPauseOrResume, superplayerTv);
    }
    // Reached only by break. If superplayer_lock is missing, id still holds R.id.superplayer_lock,
    // so that resource name goes into the message, and the two views already found are dropped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
