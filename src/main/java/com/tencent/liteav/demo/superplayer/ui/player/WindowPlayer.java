/*
 * Window controller: keeps its play button and progress bar in line with the player's state and
 * progress, and sends taps, full-screen requests and seeks through the view's callback.
 * mCurrentPlayState, set by updatePlayState, decides whether a tap on the button pauses or
 * resumes. While the user drags the bar, mIsChangingSeekBarProgress stops progress updates from
 * moving it and the preview layout shows the target time. On release, the view seeks to the time
 * the bar points at, computed from the last known duration.
 */
package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.databinding.SuperplayerVodPlayerWindowBinding;
import com.tencent.liteav.demo.superplayer.ui.view.PointProgressBar;

/**
 * Controller of the window mode: play / pause, full screen, the progress bar (a drag shows the
 * target time and seeks when it ends) and the timeout overlay.
 */
public class WindowPlayer extends AbsPlayer implements View.OnClickListener, PointProgressBar.OnProgressBarChangeListener {

    private SuperplayerVodPlayerWindowBinding mBinding;
    /**
     * Starts as END, so a tap before any state update asks to resume.
     */
    private SuperPlayerDef.PlayerState mCurrentPlayState = SuperPlayerDef.PlayerState.END;
    /**
     * True from touch start to touch stop, so progress updates do not move the bar under the
     * user's finger.
     */
    private boolean mIsChangingSeekBarProgress;
    /**
     * The last duration from updateVideoProgress, in seconds and never negative; timeAt scales the
     * bar's fraction against it.
     */
    private long mDuration;

    public WindowPlayer(Context context) {
        super(context);
        init(context);
    }

    public WindowPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WindowPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBinding = SuperplayerVodPlayerWindowBinding.inflate(LayoutInflater.from(context), this, true);
        mBinding.superplayerIvPause.setOnClickListener(this);
        mBinding.superplayerIvFullscreen.setOnClickListener(this);
        // The bar works in hundredths of the duration: a progress of 25 means a quarter of the way
        // through.
        mBinding.superplayerBarProgress.setMax(100);
        mBinding.superplayerBarProgress.setListener(this);
    }

    @Override
    public void setCallback(Callback callback) {
        super.setCallback(callback);
        // The timeout overlay shares this controller's callback.
        mBinding.superplayerTimeoutView.setCallback(callback);
    }

    @Override
    public void onClick(View view) {
        if (mControllerCallback == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.superplayer_iv_pause) {
            // LOADING counts as playing, so a tap while the player is buffering pauses it instead
            // of resuming.
            if (mCurrentPlayState == SuperPlayerDef.PlayerState.PLAYING
                    || mCurrentPlayState == SuperPlayerDef.PlayerState.LOADING) {
                mControllerCallback.onPause();
            } else {
                mControllerCallback.onResume();
            }
        } else if (id == R.id.superplayer_iv_fullscreen) {
            mControllerCallback.onSwitchPlayMode(SuperPlayerDef.PlayerMode.FULLSCREEN);
        }
    }

    @Override
    public void lockSlide(boolean isLock) {
        // The flag goes straight to setEnabled, so false turns off touch on the bar.
        mBinding.superplayerBarProgress.setEnabled(isLock);
    }

    @Override
    public void updatePlayState(SuperPlayerDef.PlayerState playState) {
        mCurrentPlayState = playState;
        boolean playing = playState == SuperPlayerDef.PlayerState.PLAYING
                || playState == SuperPlayerDef.PlayerState.LOADING;
        mBinding.superplayerIvPause.setImageResource(playing ? R.mipmap.pause_state : R.mipmap.play_state);
        if (playState == SuperPlayerDef.PlayerState.PLAYING) {
            mBinding.superplayerCoverView.setVisibility(GONE);
        }
    }

    @Override
    public void updateVideoProgress(long current, long duration) {
        // Negative values are clamped to zero before being formatted and scaled.
        mDuration = Math.max(duration, 0);
        current = Math.max(current, 0);
        mBinding.superplayerTvCurrent.setText(formattedTime(current));
        mBinding.superplayerTvDuration.setText(formattedTime(mDuration));
        // Skipped while the user drags, while the duration is unknown (zero, which also avoids
        // dividing by zero), or when current passes the duration; e.g. 30 of 120 s gives
        // round(3000 / 120f) = 25.
        if (!mIsChangingSeekBarProgress && mDuration > 0 && current <= mDuration) {
            mBinding.superplayerBarProgress.setProgress(
                    Math.round(current * mBinding.superplayerBarProgress.getMax() / (float) mDuration));
        }
    }

    @Override
    public void onTimeout(boolean isTimeout) {
        mBinding.superplayerTimeoutView.onTimeout(isTimeout);
    }

    @Override
    public void onProgressChanged(PointProgressBar progressBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only drags by the user update the preview; e.g. progress 50 in a 120 s video shows
            // "01:00 / 02:00".
            mBinding.superplayerVideoProgressLayout.show(formattedTime(timeAt(progressBar)) + " / "
                    + formattedTime(mDuration), progress, progressBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(PointProgressBar progressBar) {
        mIsChangingSeekBarProgress = true;
    }

    @Override
    public void onStopTrackingTouch(PointProgressBar progressBar) {
        // Cleared first, so the next progress update can move the bar again.
        mIsChangingSeekBarProgress = false;
        mBinding.superplayerVideoProgressLayout.hide();
        if (mControllerCallback != null) {
            // Seeks to the dragged time in whole seconds, truncated by the casts.
            mControllerCallback.onSeekTo((int) timeAt(progressBar));
        }
    }

    private long timeAt(PointProgressBar progressBar) {
        // Scales the bar's fraction by the duration and truncates; e.g. progress 33 of 100 with 95
        // s gives (long) (95 * 0.33f) = 31.
        return (long) (mDuration * ((float) progressBar.getProgress() / progressBar.getMax()));
    }
}
