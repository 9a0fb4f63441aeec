/*
 * Shows a video surface driven by a SuperPlayerImpl, with three controllers laid over it, and
 * plays sections from a list copied in by setupModelList. State and progress events from the
 * player's observer go to every controller. User actions from the controllers come back through
 * one shared callback and go either to the player or to the page's OnPlayerViewCallback.
 * mPlayIndex marks the section playing; when that section stops and is not the last, the next
 * index is offered on the main thread. Timeout signals from the shared TimeoutUtil are forwarded
 * until release unregisters the view.
 */
package com.tencent.liteav.demo.superplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerMode;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.VerifyReason;
import com.tencent.liteav.demo.superplayer.databinding.SuperplayerVodViewBinding;
import com.tencent.liteav.demo.superplayer.player.SuperPlayerImpl;
import com.tencent.liteav.demo.superplayer.player.SuperPlayerObserver;
import com.tencent.liteav.demo.superplayer.ui.player.AbsPlayer;
import com.tencent.liteav.demo.superplayer.util.TimeoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The player view: a video surface played by {@link SuperPlayerImpl}, with the window, full-screen
 * and casting controllers over it. It plays a list of sections: a section is first offered to the
 * page ({@link OnPlayerViewCallback#onPlayPrepare}), which plays it with {@link #playIndexModel} or
 * refuses it; at the end of a section the next one is offered.
 */
public class SuperPlayerView extends RelativeLayout implements TimeoutUtil.Listener {

    private SuperplayerVodViewBinding mBinding;
    private SuperPlayerImpl mSuperPlayer;
    private OnPlayerViewCallback mPlayerViewCallback;
    /**
     * This is the view's own list: setupModelList clears it and copies the given elements in, so
     * later changes to the caller's list do not reach it.
     */
    private final List<SuperPlayerModel> mModelList = new ArrayList<>();
    /**
     * Posts to the main looper; release removes its pending tasks, so a queued next-section offer
     * does not run after release.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Index in mModelList of the section last passed to playIndexModel. A value of -1 means none,
     * and getPlayingVideoModel returns null for it or for any index past the end of the list.
     */
    private int mPlayIndex = -1;
    /**
     * The window-mode size, saved on entering full screen and restored on leaving it.
     */
    private int mWindowWidth, mWindowHeight;

    public SuperPlayerView(Context context) {
        super(context);
        init(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout attached to this view, so the surface and the controllers exist
        // before the player and the callbacks are wired to them.
        mBinding = SuperplayerVodViewBinding.inflate(LayoutInflater.from(context), this, true);
        mSuperPlayer = new SuperPlayerImpl(context, mBinding.superplayerCloudVideoView);
        mSuperPlayer.setObserver(new PlayerObserver());
        // All three controllers share one callback, so window, full-screen and cast controls all
        // act through the handlers in mControllerCallback.
        for (AbsPlayer controller : controllers()) {
            controller.setCallback(mControllerCallback);
        }
        // Registers with a process-wide listener set, which keeps a reference to this view until
        // release removes it.
        TimeoutUtil.INSTANCE.addListener(this);
    }

    /**
     * Builds a new array on each call, holding the bound controllers in a fixed order (window,
     * full screen, cast).
     */
    private AbsPlayer[] controllers() {
        return new AbsPlayer[]{mBinding.superplayerControllerSmall, mBinding.superplayerControllerLarge,
                mBinding.superplayerControllerCast};
    }

    public void setPlayerViewCallback(OnPlayerViewCallback callback) {
        mPlayerViewCallback = callback;
    }

    public void setupModelList(List<SuperPlayerModel> models) {
        mModelList.clear();
        mModelList.addAll(models);
    }

    /**
     * Offers section index to the page unless it is the one already playing.
     */
    public void maybePlayIndexModel(int index) {
        // Out-of-range indexes are ignored. This also ends the automatic advance from onPlayStop
        // when the next index is past the end of the list.
        if (index < 0 || index >= mModelList.size()) {
            return;
        }
        // Offering the section already playing is skipped unless it has ended; e.g. with index 2
        // playing, a call for 2 does nothing, but after END it offers section 2 again.
        if (index == mPlayIndex && getPlayerState() != PlayerState.END) {
            return;
        }
        // With a page callback set, the page decides whether to call playIndexModel; without one,
        // the section plays at once.
        if (mPlayerViewCallback != null) {
            mPlayerViewCallback.onPlayPrepare(index, mModelList.get(index));
        } else {
            playIndexModel(index);
        }
    }

    /**
     * The index must be within mModelList, because get throws otherwise. Unlike
     * maybePlayIndexModel, this asks nothing of the page; mPlayIndex is set before play, so
     * getPlayingVideoModel already returns the new section.
     */
    public void playIndexModel(int index) {
        mPlayIndex = index;
        SuperPlayerModel model = mModelList.get(index);
        mSuperPlayer.play(model);
        if (mPlayerViewCallback != null) {
            mPlayerViewCallback.onPlayIndex(index, model);
        }
    }

    /**
     * Forgets the playing section, so it is offered again next time.
     */
    public void clearPlayIndexModel() {
        // Playback itself goes on; only the same-index guard in maybePlayIndexModel is lifted.
        mPlayIndex = -1;
    }

    public SuperPlayerModel getPlayingVideoModel() {
        return mPlayIndex >= 0 && mPlayIndex < mModelList.size() ? mModelList.get(mPlayIndex) : null;
    }

    public PlayerState getPlayerState() {
        return mSuperPlayer.getPlayerState();
    }

    /**
     * Only the window and cast controllers receive the lock; the full-screen controller is not
     * told.
     */
    public void lockSlide(boolean isLock) {
        mBinding.superplayerControllerSmall.lockSlide(isLock);
        mBinding.superplayerControllerCast.lockSlide(isLock);
    }

    public void switchPlayMode(PlayerMode playerMode) {
        // Asking for the current mode does nothing, which also stops a second FULLSCREEN call from
        // saving MATCH_PARENT as the window size.
        if (playerMode == mSuperPlayer.getPlayerMode()) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Orientation is requested only when the view's context is an Activity; otherwise only the
        // size and the controllers change.
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (playerMode == PlayerMode.FULLSCREEN) {
            // Saved before being replaced, so the WINDOW branch can put them back.
            mWindowWidth = params.width;
            mWindowHeight = params.height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            mBinding.superplayerControllerSmall.hide();
            mBinding.superplayerControllerLarge.show();
        } else {
            params.width = mWindowWidth;
            params.height = mWindowHeight;
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mBinding.superplayerControllerLarge.hide();
            mBinding.superplayerControllerSmall.show();
        }
        // The params object is changed in place and then set again, which makes the parent lay the
        // view out with the new size.
        setLayoutParams(params);
        // The player learns of the new mode after the layout and the controllers have changed, and
        // the page callback comes last.
        mSuperPlayer.switchPlayMode(playerMode);
        if (mPlayerViewCallback != null) {
            if (playerMode == PlayerMode.FULLSCREEN) {
                mPlayerViewCallback.onStartFullScreenPlay();
            } else {
                mPlayerViewCallback.onStopFullScreenPlay();
            }
        }
    }

    public void setNeedToPause(boolean needToPause) {
        mSuperPlayer.setNeedToPause(needToPause);
    }

    public void onResume() {
        mSuperPlayer.resume();
    }

    public void onPause() {
        mSuperPlayer.pause();
    }

    /**
     * Stops listening: no more state, progress or timeout reaches this view.
     */
    public void release() {
        TimeoutUtil.INSTANCE.removeListener(this);
        mSuperPlayer.setObserver(null);
        // Drops any next-section offer that onPlayStop has posted but that has not yet run.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void resetPlayer() {
        mSuperPlayer.reset();
    }

    @Override
    public void onTimeout(boolean timeout) {
        // The timeout flag goes to the player and to the window and full-screen controllers; the
        // cast controller is not told.
        mSuperPlayer.onTimeout(timeout);
        mBinding.superplayerControllerSmall.onTimeout(timeout);
        mBinding.superplayerControllerLarge.onTimeout(timeout);
    }

    private void updatePlayState(PlayerState state) {
        for (AbsPlayer controller : controllers()) {
            controller.updatePlayState(state);
        }
    }

    /**
     * Turns player events into controller updates; each state or progress change reaches all three
     * controllers through controllers().
     */
    private class PlayerObserver extends SuperPlayerObserver {
        @Override
        public void onPlayPrepare() {
            updatePlayState(PlayerState.INIT);
        }

        @Override
        public void onPlayBegin(String playName) {
            updatePlayState(PlayerState.PLAYING);
        }

        @Override
        public void onPlayPause() {
            updatePlayState(PlayerState.PAUSE);
        }

        @Override
        public void onPlayLoading() {
            updatePlayState(PlayerState.LOADING);
        }

        @Override
        public void onPlayStop() {
            updatePlayState(PlayerState.END);
            // 自动播放下一节
            SuperPlayerModel model = getPlayingVideoModel();
            // END has already been broadcast at this point. A null model (no index, or an index
            // past a replaced list) or a last section stops the advance here.
            if (model != null && !model.isLast) {
                // Captured now, so the posted task offers the section after the one that stopped,
                // whatever mPlayIndex holds when the task runs.
                final int next = mPlayIndex + 1;
                // Posted rather than called, so the offer runs after this stop callback returns;
                // because the state is END, maybePlayIndexModel does not skip it.
                mHandler.post(() -> maybePlayIndexModel(next));
            }
        }

        @Override
        public void onPlayProgress(long current, long duration) {
            for (AbsPlayer controller : controllers()) {
                controller.updateVideoProgress(current, duration);
            }
        }

        @Override
        public void onError(int code, String message) {
            // Shows the player's message as a short toast; the error code is not used.
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One instance shared by all three controllers, set on each of them in init.
     */
    private final AbsPlayer.Callback mControllerCallback = new AbsPlayer.Callback() {
        @Override
        public void onSwitchPlayMode(PlayerMode playerMode) {
            switchPlayMode(playerMode);
        }

        @Override
        public void onBackPressed(PlayerMode playerMode) {
            // The player's own mode decides, not the mode passed in: back from full screen returns
            // to window mode, and otherwise back goes to the host Activity if there is one.
            if (mSuperPlayer.getPlayerMode() == PlayerMode.FULLSCREEN) {
                switchPlayMode(PlayerMode.WINDOW);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        }

        @Override
        public void verify(VerifyReason reason) {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onVerify(reason);
            }
        }

        @Override
        public void onPause() {
            mSuperPlayer.pause();
        }

        @Override
        public void onResume() {
            // With no section playing there is nothing to resume, so the request is dropped.
            if (getPlayingVideoModel() == null) {
                return;
            }
            // An ended section is played again with restart; any other state just resumes.
            if (getPlayerState() == PlayerState.END) {
                mSuperPlayer.restart();
            } else {
                mSuperPlayer.resume();
            }
        }

        @Override
        public void onSeekTo(int position) {
            mSuperPlayer.seek(position);
        }

        @Override
        public void stopCast() {
            // Only hides the cast controller; playback is not touched.
            mBinding.superplayerControllerCast.hide();
        }
    };

    /**
     * Implemented by the page that hosts the view; a section offered through onPlayPrepare plays
     * only if the page then calls playIndexModel.
     */
    public interface OnPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onPlayPrepare(int index, SuperPlayerModel model);

        void onPlayIndex(int index, SuperPlayerModel model);

        void onVerify(VerifyReason reason);
    }
}
