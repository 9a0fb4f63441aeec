/*
 * Full-screen controller: hides its cover once playback starts, leaves timeout display to its own
 * overlay, and turns a finished unlock gesture into a back action. The callback set on it is also
 * passed to the timeout overlay, so actions from either reach the same player view.
 */
package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.databinding.SuperplayerVodPlayerFullscreenBinding;
import com.tencent.liteav.demo.superplayer.ui.view.UnlockLayout;

/**
 * Controller of the full-screen mode: the screen is locked; holding the unlock button leaves full
 * screen. Also holds the timeout overlay.
 */
public class FullScreenPlayer extends AbsPlayer implements UnlockLayout.OnUnlockListener {

    private SuperplayerVodPlayerFullscreenBinding mBinding;

    public FullScreenPlayer(Context context) {
        super(context);
        init(context);
    }

    public FullScreenPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FullScreenPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBinding = SuperplayerVodPlayerFullscreenBinding.inflate(LayoutInflater.from(context), this, true);
        mBinding.superplayerIvLock.setUnlockListener(this);
    }

    @Override
    public void setCallback(Callback callback) {
        super.setCallback(callback);
        // The timeout overlay shares this controller's callback, so its actions reach the player
        // view just as the controller's own do.
        mBinding.superplayerTimeoutView.setCallback(callback);
    }

    @Override
    public void lockSlide(boolean isLock) {
    }

    @Override
    public void updatePlayState(SuperPlayerDef.PlayerState playState) {
        // Only PLAYING changes the cover: after the first PLAYING it stays hidden, and no state
        // shows it again.
        if (playState == SuperPlayerDef.PlayerState.PLAYING) {
            mBinding.superplayerCoverView.setVisibility(GONE);
        }
    }

    @Override
    public void onTimeout(boolean isTimeout) {
        // Replaces the base show/hide: the controller itself stays visible and only the overlay is
        // toggled.
        mBinding.superplayerTimeoutView.onTimeout(isTimeout);
    }

    @Override
    public void startUnlock() {
    }

    @Override
    public void unlockSuccess() {
        // With the player in full screen, the view's handler answers this by switching back to
        // window mode.
        if (mControllerCallback != null) {
            mControllerCallback.onBackPressed(SuperPlayerDef.PlayerMode.FULLSCREEN);
        }
    }

    @Override
    public void unlockFailed() {
    }
}
