/*
 * Controls overlay shown while video is cast to another screen. It inflates a layout with
 * play/pause, stop-cast, time labels and a PointProgressBar, and forwards user actions to the
 * inherited controller callback. The player pushes state in through updatePlayState and
 * updateVideoProgress. The stored state decides whether the pause button resumes or pauses, and
 * the stored duration turns a released drag on the bar into a seek time. The bar is set to a
 * 0..100 scale at construction, so bar values are percentages of the duration.
 */
package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.ui.view.PointProgressBar;

public class CastingPlayer extends AbsPlayer implements View.OnClickListener, PointProgressBar.OnProgressBarChangeListener {

    private TextView mStopCast;
    private TextView mTvCurrent, mTvDuration;
    private ImageView mIvPause, mIvFullScreen;
    private PointProgressBar mBarProgress;

    private boolean mIsChangingSeekBarProgress;
    private long mLastClickTime;
    private LinearLayout mLayoutBottom;
    /**
     * Starts at END, so a tap on the pause button before any state update arrives asks the
     * controller to resume.
     */
    private SuperPlayerDef.PlayerState mCurrentPlayState = SuperPlayerDef.PlayerState.END;
    /**
     * lockSlide passes this to the progress bar's setEnabled, and every PLAYING or LOADING update
     * passes it again, so a state change keeps the bar in step with the last lockSlide call.
     */
    private boolean isLockSlide = true;
    /**
     * Last duration from updateVideoProgress, clamped to at least 0; onStopTrackingTouch scales
     * bar progress by it to get the seek time.
     */
    private long mDuration;
    private long mProgress;

    public CastingPlayer(Context context) {
        super(context);
        init(context);
    }

    public CastingPlayer(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public CastingPlayer(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.superplayer_vod_player_casting, this);

        mLayoutBottom = findViewById(R.id.superplayer_ll_bottom);
        mLayoutBottom.setOnClickListener(this);
        mIvPause = findViewById(R.id.superplayer_iv_pause);
        mTvCurrent = findViewById(R.id.superplayer_tv_current);
        mTvDuration = findViewById(R.id.superplayer_tv_duration);
        mStopCast = findViewById(R.id.stop_cast);
        mStopCast.setOnClickListener(this);

        mBarProgress = findViewById(R.id.superplayer_bar_progress);
        // Fixes the bar to a 0..100 range; updateVideoProgress and onStopTrackingTouch both read
        // the max back through getMax rather than assuming 100.
        mBarProgress.setProgress(0);
        mBarProgress.setMax(100);
        mBarProgress.setListener(this);

        mIvFullScreen = findViewById(R.id.superplayer_iv_fullscreen);

        mIvPause.setOnClickListener(this);
        mIvFullScreen.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click within 300 ms of the last accepted one is dropped. The timestamp is taken
        // before the id is checked, so taps on the bottom bar or the full-screen button, which
        // have no branch below, also restart the window.
        if (System.currentTimeMillis() - mLastClickTime < 300) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();

        int id = view.getId();

        if (id == R.id.superplayer_iv_pause) {
            togglePlayState();
        } else if (id == R.id.stop_cast) {
            mControllerCallback.stopCast();
        }
    }

    @Override
    public void onProgressChanged(PointProgressBar progressBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(PointProgressBar progressBar) {

    }

    @Override
    public void onStopTrackingTouch(PointProgressBar progressBar) {
        int progress = progressBar.getProgress();
        int max = progressBar.getMax();
        // Out-of-range bar values are ignored rather than clamped, so no seek is sent.
        if (progress < 0 || progress > max) {
            return;
        }
        // Example: progress 50 of max 100 with mDuration 200 gives 200 * 0.5 = 100, passed to
        // onSeekTo in the same unit as the duration given to updateVideoProgress.
        int time = (int) (mDuration * ((float) progress / (float) max));
        if (mControllerCallback != null) {
            mControllerCallback.onSeekTo(time);
        }
    }

    @Override
    public void lockSlide(boolean isLock) {
        isLockSlide = isLock;
        mBarProgress.setEnabled(isLock);
    }

    @Override
    public void updatePlayState(SuperPlayerDef.PlayerState playState) {
        switch (playState) {
            case INIT:
            case PAUSE:
            case END:
                mIvPause.setImageResource(R.mipmap.play_state);
                break;
            case PLAYING:
            case LOADING:
                mBarProgress.setEnabled(isLockSlide);
                mIvPause.setImageResource(R.mipmap.pause_state);
                break;
        }
        // Remembered for togglePlayState, which picks resume or pause from it.
        mCurrentPlayState = playState;
    }

    @Override
    public void updateVideoProgress(long current, long duration) {
        if (current < 0)
            current = 0;
        if (duration < 0)
            duration = 0;
        mProgress = current;
        mDuration = duration;

        mTvCurrent.setText(formattedTime(current));

        // 更新进度
        float progress = 1.0f;
        // With a duration of 0 the ratio stays 1.0, so a nonzero position fills the bar, while a
        // position of 0 always gives 0. Example: current 30 and duration 120 give 0.25, and
        // Math.round(0.25 * 100) = 25.
        if (mDuration > 0) {
            progress = mProgress / (mDuration * 1.0f);
        }
        if (mProgress == 0) {
            progress = 0;
        }
        // A position past the duration gives a ratio above 1, and then neither the bar nor the
        // duration label is updated.
        if (progress >= 0 && progress <= 1) {
            int value = Math.round((progress * mBarProgress.getMax()));
            if (!mIsChangingSeekBarProgress) {
                mBarProgress.setProgress(value);
            }
            mTvDuration.setText(formattedTime(mDuration));
        }

    }

    private void togglePlayState() {
        // States other than the five listed send nothing to the controller.
        switch (mCurrentPlayState) {
            case INIT:
            case PAUSE:
            case END: {
                if (mControllerCallback != null) {
                    mControllerCallback.onResume();
                }
                break;
            }
            case PLAYING:
            case LOADING: {
                if (mControllerCallback != null) {
                    mControllerCallback.onPause();
                }
                break;
            }
        }
    }
}
