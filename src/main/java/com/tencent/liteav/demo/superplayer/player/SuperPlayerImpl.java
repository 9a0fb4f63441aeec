/*
 * Drives a TXVodPlayer that renders into a TXCloudVideoView, turns its events into PlayerState
 * changes for a SuperPlayerObserver, and reports watched spans through HistoryUtil. play and
 * restart both go through playWithModel, which records where the outgoing video stopped, resets
 * the player and starts the new URL at mStartPos. updatePlayerState keeps the stored state,
 * observer callbacks, PlayerUtil state messages and the span points in step: PLAYING stamps
 * mStartPoint, while PAUSE or END stamps mEndPoint and saves history. A timeout flag blocks play,
 * restart and resume, and pauses playback until it clears.
 */
package com.tencent.liteav.demo.superplayer.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerMode;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState;
import com.tencent.liteav.demo.superplayer.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.util.HistoryUtil;
import com.tencent.liteav.demo.superplayer.util.PlayerUtil;
import com.tencent.liteav.demo.superplayer.util.ProgressUtils;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class SuperPlayerImpl implements SuperPlayer, ITXVodPlayListener {

    private static final String TAG = "SuperPlayerImpl";
    //播放器相关
    private TXVodPlayer mVodPlayer;//点播
    private TXCloudVideoView mVideoView;//渲染


    private SuperPlayerObserver mObserver;//播放器回调

    //播放器状态
    private PlayerMode              mCurrentPlayMode  = PlayerMode.WINDOW;
    private PlayerState             mCurrentPlayState = PlayerState.INIT;
    private SuperPlayerModel mCurrentModel;
    private boolean                 isPrepared        = false;//是否装载完毕
    private boolean                 isNeedResume      = false;//装载完毕时，如果isNeedResume为true，则自动播放
    /**
     * Start offset in seconds for the next startPlay; it is used once and reset to 0, so a later
     * restart begins at the start.
     */
    private float                   mStartPos;//开始起点

    /**
     * While true, begin and prepared events pause instead of playing, and the first frame is not
     * reported to the observer.
     */
    private boolean mNeedToPause   = false;
    /**
     * While true, play, restart and resume return without doing anything.
     */
    private boolean mTimeout       = false;
    /**
     * Marks that onTimeout itself paused playback, so clearing the timeout resumes only in that
     * case and leaves a user pause alone.
     */
    private boolean isPauseByTimeout   = false;
    private boolean isPauseByCasting   = false;
    /**
     * Last reported progress in whole seconds; it becomes the span end on pause, end or seek, and
     * lastPlay when another video starts.
     */
    private long    mCurrent           = 0;
    private long    mStartPoint        = 0;//记录播放起点
    private long    mEndPoint          = 0;//记录播放终点
    /**
     * While true, player events are dropped and calls that would drive the local player are
     * skipped.
     */
    private boolean isCasting          = false;

    public SuperPlayerImpl(Context context, TXCloudVideoView videoView) {
        mVideoView = videoView;
        initVodPlayer(context);
    }

    @Override
    public void setNeedToPause(boolean needToPause) {
        mNeedToPause = needToPause;
    }

    /***************************************TXVodPlayListener****************************************/
    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Events are dropped entirely here, including error events.
        if(isCasting)
            return;
        // Progress events arrive continuously, so they are kept out of the log.
        if(event != TXLiveConstants.PLAY_EVT_PLAY_PROGRESS){
            Log.d(TAG,"TXVodPlayer onPlayEvent event: "+event + ", " + param.getString(TXLiveConstants.EVT_MSG));
        }
        switch (event) {
            case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED:
                onVodPlayPrepared();
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                // Pausing here also reports PAUSE, which closes the watched span and saves
                // history.
                if (mNeedToPause) {
                    pause();
                } else {
                    updatePlayerState(PlayerState.PLAYING);
                }
                break;
            case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                Log.i(TAG, "PLAY_EVT_RCV_FIRST_I_FRAME");
                // Returning means the observer never hears about the first frame while a pause is
                // requested.
                if (mNeedToPause) {
                    return;
                }
                updatePlayerState(PlayerState.PLAYING);
                mObserver.onRcvFirstIframe();
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_PROGRESS:
                int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
                int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
                // A zero duration is skipped; milliseconds become whole seconds by integer
                // division, e.g. 65432 ms gives 65.
                if (duration != 0) {
                    updatePlayProgress(progress / 1000, duration / 1000);
                }
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_END:
                Log.i(TAG, "PLAY_EVT_PLAY_END");
                updatePlayerState(PlayerState.END);
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                Log.i(TAG, "PLAY_EVT_PLAY_LOADING");
                updatePlayerState(PlayerState.LOADING);
                break;
        }
        // Any negative event code is treated as an error: playback stops, PAUSE is reported
        // (saving history), then the observer gets code 40001 with the event message.
        if (event < 0) {
            mVodPlayer.stopPlay(true);
            updatePlayerState(PlayerState.PAUSE);
            onError(40001, param.getString(TXLiveConstants.EVT_MSG));
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {

    }


    private void onVodPlayPrepared() {
        isPrepared = true;
        if (mNeedToPause) {
            pause();
            return;
        }
        // A resume requested before preparation finished is applied here, since resume only calls
        // the player directly once isPrepared is true.
        if (isNeedResume) {
            mVodPlayer.resume();
        }
    }

    private void initVodPlayer(Context context) {
        mVodPlayer = new TXVodPlayer(context);
        SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
        TXVodPlayConfig playConfig = new TXVodPlayConfig();
        File sdcardDir = context.getExternalFilesDir(null);
        // The cache folder is set only when external app storage is available; otherwise the
        // player's default is kept.
        if (sdcardDir != null) {
            playConfig.setCacheFolderPath(sdcardDir.getPath() + "/txcache");
        }
        playConfig.setPreferredResolution(720 * 1280);
        playConfig.setMaxCacheItems(prefs.maxCacheItem);
        playConfig.setHeaders(prefs.headers);
        mVodPlayer.setConfig(playConfig);
        mVodPlayer.setRenderMode(prefs.renderMode);
        mVodPlayer.setVodListener(this);
        mVodPlayer.enableHardwareDecode(prefs.enableHWAcceleration);
        mVodPlayer.setRate(prefs.playRate);
        mVodPlayer.setMute(prefs.mute);
        mVodPlayer.setMirror(prefs.mirror);

    }

    public void playWithModel(SuperPlayerModel model) {
        if (mCurrentModel != null) {
            mCurrentModel.lastPlay = mCurrent;
            // The outgoing video's watched span is saved too, as a pause saves it.
            HistoryUtil.INSTANCE.sendHistory(mStartPoint, mCurrent, mCurrentModel.sectionId);
        }
        //设置model
        mCurrentModel = model;
        // reset stops the old playback, detaches the listener and reports INIT; the listener is
        // attached again below before startPlay.
        reset();
        String videoURL = model.url;
        // With an empty URL the model is still replaced and the player stays reset; only the error
        // 20001 is reported and the progress bar is not updated.
        if (TextUtils.isEmpty(videoURL)) {
            onError(20001, "播放视频失败，播放链接为空");
            return;
        }

        if (!isCasting) {
            mVodPlayer.setPlayerView(mVideoView);
            if (mVodPlayer != null) {
                mVodPlayer.setStartTime(mStartPos);
                mVodPlayer.setAutoPlay(true);
                mVodPlayer.setVodListener(this);
                mVodPlayer.setToken(null);

                //提交播放
                mVodPlayer.startPlay(videoURL);
                mStartPos = 0;
            }
        }

        //更新底部进度条
        updatePlayProgress(0, model.duration);
    }


    private void updatePlayProgress(long current, long duration) {
        // mCurrent is updated even when no observer is set, and ProgressUtils is notified in every
        // case.
        mCurrent = current;
        if (mObserver != null) {
            mObserver.onPlayProgress(current, duration);
        }

        ProgressUtils.INSTANCE.onProgress(current, duration);
    }

    private void updatePlayerState(PlayerState playState) {
        // The state is stored before the observer check, but the early return also skips the span
        // bookkeeping and saveHistory below when no observer is set.
        mCurrentPlayState = playState;

        if (mObserver == null) {
            return;
        }

        switch (playState) {
            case INIT:
                mObserver.onPlayPrepare();
                break;
            case PLAYING:
                PlayerUtil.INSTANCE.sendState(PlayerUtil.getSTATE_PLAY());
                mObserver.onPlayBegin(getPlayName());
                break;
            case PAUSE:
                PlayerUtil.INSTANCE.sendState(PlayerUtil.getSTATE_PAUSE());
                mObserver.onPlayPause();
                break;
            case LOADING:
                PlayerUtil.INSTANCE.sendState(PlayerUtil.getSTATE_LOADING());
                mObserver.onPlayLoading();
                break;
            case END:
                PlayerUtil.INSTANCE.sendState(PlayerUtil.getSTATE_STOP());
                mObserver.onPlayStop();
                break;
        }
        // PLAYING opens a watched span at the player's position; PAUSE and END close it at the
        // last progress and send it.
        switch (playState) {
            case PLAYING:
                if (!isCasting) {
                    // The cast drops the fractional part, e.g. 12.8 s is recorded as 12.
                    mStartPoint = (int) mVodPlayer.getCurrentPlaybackTime();
                }
                break;
            case PAUSE:
            case END:
                if (!isCasting) {
                    mEndPoint = (int) mCurrent;
                }
                saveHistory();
                break;
        }
    }

    private void onError(int code, String error) {
        if (mObserver != null) {
            mObserver.onError(code, error);
        }
    }


    private String getPlayName() {
        return mCurrentModel != null && !TextUtils.isEmpty(mCurrentModel.title) ? mCurrentModel.title : "";
    }

    /****************************************SuperPlayer********************************************/
    @Override
    public void play(SuperPlayerModel model) {
        if (mTimeout) {
            return;
        }
        //接近结尾时从头播放，否则续播
        if (Math.abs(model.lastPlay - model.duration) <= 2) {
            model.lastPlay = 0;
        }
        mStartPos = model.lastPlay;
        playWithModel(model);
    }

    @Override
    public void restart() {
        if (mTimeout) {
            return;
        }
        // mStartPos is already 0 after the previous startPlay, so this starts the current video
        // from its beginning; a model must have been played before.
        playWithModel(mCurrentModel);
    }


    @Override
    public void pause() {
        if (!isCasting) {
            mVodPlayer.pause();
            updatePlayerState(PlayerState.PAUSE);
        }
    }

    @Override
    public void resume() {

        if (mTimeout) {
            return;
        }
        // The request is remembered so onVodPlayPrepared can resume if preparation is still
        // running; PLAYING is reported at once either way, stamping mStartPoint.
        isNeedResume = true;

        if (isPrepared) {
            mVodPlayer.resume();
        }
        updatePlayerState(PlayerState.PLAYING);
    }

    @Override
    public void stop() {
        if (!isCasting) {
            // The listener is detached and playback stopped first, then END records the span end
            // and saves history.
            resetPlayer();
            updatePlayerState(PlayerState.END);

        }
    }

    @Override
    public void reset() {
        resetPlayer();
        // Unlike stop, reporting INIT saves no history.
        updatePlayerState(PlayerState.INIT);
    }

    @Override
    public void setLoop(boolean loop) {
        mVodPlayer.setLoop(loop);
    }

    @Override
    public void onTimeout(boolean isTimeout) {
        mTimeout = isTimeout;
        if (mTimeout) {
            // Only active playback is paused, so a pause the user made before the timeout is not
            // later undone.
            if (!isCasting && (mCurrentPlayState == PlayerState.PLAYING || mCurrentPlayState == PlayerState.LOADING)) {
                isPauseByTimeout = true;
                pause();
            }

        } else {
            // With start set to the last end point, the span sent has equal start and end, and
            // lastPlay is set to that point.
            mStartPoint = mEndPoint;
            saveHistory();
            if (isPauseByTimeout) {
                isPauseByTimeout = false;
                resume();
            }

        }
    }

    private void resetPlayer() {
        isPrepared = false;
        isNeedResume = false;
        if (mVodPlayer != null) {
            // The listener is removed before stopping so events from the stop do not reach
            // onPlayEvent.
            mVodPlayer.setVodListener(null);
            mVodPlayer.stopPlay(false);
        }
    }


    @Override
    public void switchPlayMode(PlayerMode playerMode) {
        if (mCurrentPlayMode == playerMode) {
            return;
        }
        mCurrentPlayMode = playerMode;
        // Entering fullscreen while paused resumes playback; other mode changes are only recorded.
        if (playerMode == PlayerMode.FULLSCREEN && getPlayerState() == PlayerState.PAUSE) {
            resume();
        }
    }


    @Override
    public void seek(int position) {
        if (!isCasting) {
            // The span up to the last progress is closed and saved before the seek, and a new span
            // starts at the seek position.
            mEndPoint = (int) mCurrent;
            saveHistory();
        }
        mStartPoint = position;

        if (!isCasting) {
            mVodPlayer.seek(position); //seek到开始点
            // Resuming after the seek makes a paused player continue from the new position.
            mVodPlayer.resume();
        }
        if (mObserver != null) {
            mObserver.onSeek(position);
        }
    }

    @Override
    public PlayerMode getPlayerMode() {
        return mCurrentPlayMode;
    }

    @Override
    public PlayerState getPlayerState() {
        return mCurrentPlayState;
    }


    @Override
    public void setObserver(SuperPlayerObserver observer) {
        mObserver = observer;
    }

    private void saveHistory() {
        Log.d(TAG, "saveHistory: " + mStartPoint + " - " + mEndPoint);
        //上报播放过程中的播放起点、终点
        if (mCurrentModel != null) {
            // Storing the end point as lastPlay lets a later play of this model continue from
            // there.
            mCurrentModel.lastPlay = mEndPoint;
            HistoryUtil.INSTANCE.sendHistory(mStartPoint, mEndPoint, mCurrentModel.sectionId);
        }
    }

    /**
     * Parses colon-separated fields from the right with a factor of 60 each, e.g. "1:02:03" gives
     * 3 + 2*60 + 1*3600 = 3723; a non-numeric field throws NumberFormatException.
     */
    private static long parseTime(String time) {
        long result = 0;
        String[] split = time.split(":");
        long multiple = 1L;
        for (int i = split.length - 1; i >= 0; i--) {
            result += Long.parseLong(split[i]) * multiple;
            multiple *= 60L;
        }

        return result;
    }


    /**
     * Runs the runnable on the main thread every duration milliseconds after an initial delay;
     * start removes any pending message first, so only one loop is ever queued, and stop ends it.
     */
    private static class CircleMessageHandler extends Handler {
        private static final int MSG = 101;
        private final long duration;
        private final Runnable runnable;

        public CircleMessageHandler(long duration, Runnable runnable) {
            super(Looper.getMainLooper());
            this.duration = duration;
            this.runnable = runnable;
        }

        @Override
        public void handleMessage(Message msg) {
            runnable.run();
            // The next run is scheduled only after the runnable returns, so a thrown exception
            // ends the loop.
            sendEmptyMessageDelayed(MSG, duration);
        }

        public void start(long delay) {
            stop();
            sendEmptyMessageDelayed(MSG, delay);
        }

        public void stop() {
            removeMessages(MSG);
        }
    }
}
