// Stand-in for Tencent's LiteAV player SDK (com.tencent.rtmp, not served): a video-on-demand player. Playback is
// handed on to Android's MediaPlayer; its callbacks become the SDK's play events (TXLiveConstants) for the listener.
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;

public class TXVodPlayer {
    private static final String EVT_PLAYABLE_DURATION_MS = "EVT_PLAYABLE_DURATION_MS";
    /** How often progress (2005) is reported while playing. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTick = this::onProgressTick;

    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    /** True from prepared until the seek to the start time has landed. */
    private boolean mSeekingToStart;
    /** The last buffering percent MediaPlayer reported; -1 while it reported none (a local source is all there). */
    private int mBufferedPercent = -1;

    private ITXVodPlayListener mListener;
    private TXVodPlayConfig mConfig = new TXVodPlayConfig();
    private Surface mSurface;
    private TXCloudVideoView mPlayerView;
    private boolean mAutoPlay = true;
    private boolean mLoop;
    private boolean mMute;
    private boolean mMirror;
    private boolean mHardwareDecode;
    private int mRenderMode;
    private float mRate = 1f;
    private float mStartTime;
    private String mToken;

    public TXVodPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setConfig(TXVodPlayConfig config) {
        mConfig = config;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    /** 0 fills the view (cropping), other modes fit the whole picture in it. */
    public void setRenderMode(int mode) {
        mRenderMode = mode;
        applyRenderMode();
    }

    /** MediaPlayer picks its decoder itself: the choice is kept as given. */
    public void enableHardwareDecode(boolean enable) {
        mHardwareDecode = enable;
    }

    /** For encrypted HLS, which MediaPlayer does not play: kept as given. */
    public void setToken(String token) {
        mToken = token;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /** Where the next startPlay begins, in seconds. */
    public void setStartTime(float seconds) {
        mStartTime = seconds;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) mMediaPlayer.setSurface(surface);
    }

    public void setPlayerView(TXCloudVideoView view) {
        if (mPlayerView != null && mPlayerView != view) mPlayerView.setPlayer(null);
        mPlayerView = view;
        if (view != null) view.setPlayer(this);
        applyMirror();
    }

    public void setMute(boolean mute) {
        mMute = mute;
        if (mMediaPlayer != null) mMediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        applyMirror();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
        if (mMediaPlayer != null) mMediaPlayer.setLooping(loop);
    }

    public boolean isLoop() {
        return mLoop;
    }

    public void setRate(float rate) {
        mRate = rate;
        if (isPlaying()) applyRate();
    }

    /** Stops what plays, then prepares playUrl (a URL or a local path); 0 once it is preparing, -1 if it can't be opened. */
    public int startPlay(String playUrl) {
        stopPlay(true);
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        mStartWhenPrepared = mAutoPlay;
        mBufferedPercent = -1;
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnCompletionListener(mp -> {
            mHandler.removeCallbacks(mProgressTick);
            send(TXLiveConstants.PLAY_EVT_PLAY_END, "play end", new Bundle());
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                send(TXLiveConstants.PLAY_EVT_PLAY_LOADING, "loading", new Bundle());
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                send(TXLiveConstants.PLAY_EVT_VOD_LOADING_END, "loading end", new Bundle());
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                send(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, "first frame", new Bundle());
            }
            return false;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercent = percent);
        player.setOnErrorListener((mp, what, extra) -> {
            boolean io = extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT;
            fail(io ? TXLiveConstants.PLAY_ERR_NET_DISCONNECT : -Math.abs(what), "MediaPlayer error " + what + "/" + extra);
            return true;
        });
        player.setLooping(mLoop);
        setMute(mMute);
        if (mSurface != null) player.setSurface(mSurface);
        try {
            player.setDataSource(mContext, Uri.parse(playUrl), mConfig.headers);
        } catch (IOException | RuntimeException e) {
            fail(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, "cannot open " + playUrl + ": " + e.getMessage());
            return -1;
        }
        player.prepareAsync();
        return 0;
    }

    /** Stops and lets go of the media; a paused or ended picture is not kept, whatever clearLastFrame says. */
    public int stopPlay(boolean clearLastFrame) {
        mHandler.removeCallbacks(mProgressTick);
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        return 0;
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
            mHandler.removeCallbacks(mProgressTick);
        }
    }

    /** Plays on; before the media is prepared and at its start time, playback starts once it has got there. */
    public void resume() {
        if (mMediaPlayer == null) return;
        if (!mPrepared || mSeekingToStart) {
            mStartWhenPrepared = true;
        } else if (!mMediaPlayer.isPlaying()) {
            begin();
        }
    }

    /** Goes to the given second. */
    public void seek(int seconds) {
        if (mPrepared) mMediaPlayer.seekTo(seconds * 1000);
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    /** In seconds; 0 before the media is prepared. */
    public float getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() / 1000f : 0f;
    }

    /** In seconds. */
    public float getCurrentPlaybackTime() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() / 1000f : 0f;
    }

    public int getWidth() {
        return mPrepared ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getHeight() {
        return mPrepared ? mMediaPlayer.getVideoHeight() : 0;
    }

    private void onPrepared() {
        mPrepared = true;
        MediaPlayer player = mMediaPlayer;
        mSeekingToStart = mStartTime > 0;
        if (mSeekingToStart) {
            // Play begins once the start time is reached, so the position read at begin is the start time.
            player.setOnSeekCompleteListener(mp -> {
                mp.setOnSeekCompleteListener(null);
                mSeekingToStart = false;
                beginIfWanted(player);
            });
            player.seekTo((int) (mStartTime * 1000));
        }
        applyRenderMode();
        send(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, "prepared", new Bundle());
        if (!mSeekingToStart) beginIfWanted(player);
    }

    private void beginIfWanted(MediaPlayer player) {
        // The listener may have paused or stopped the player meanwhile.
        if (mStartWhenPrepared && mMediaPlayer == player) begin();
    }

    private void begin() {
        mMediaPlayer.start();
        applyRate();
        send(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "play begin", new Bundle());
        mHandler.removeCallbacks(mProgressTick);
        mHandler.postDelayed(mProgressTick, PROGRESS_INTERVAL_MS);
    }

    private void onProgressTick() {
        if (!isPlaying()) return;
        int duration = mMediaPlayer.getDuration();
        Bundle param = new Bundle();
        param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, mMediaPlayer.getCurrentPosition());
        param.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, duration);
        param.putInt(EVT_PLAYABLE_DURATION_MS, mBufferedPercent < 0 ? duration : duration * mBufferedPercent / 100);
        send(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, "progress", param);
        mHandler.postDelayed(mProgressTick, PROGRESS_INTERVAL_MS);
    }

    /** Reports a negative code; the media is let go, as nothing more can be played from it. */
    private void fail(int code, String message) {
        stopPlay(true);
        send(code, message, new Bundle());
    }

    private void send(int event, String message, Bundle param) {
        param.putString(TXLiveConstants.EVT_MSG, message);
        ITXVodPlayListener listener = mListener;
        if (listener != null) listener.onPlayEvent(this, event, param);
    }

    private void applyRate() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mRate));
        }
    }

    private void applyRenderMode() {
        if (mPrepared) {
            mMediaPlayer.setVideoScalingMode(mRenderMode == 0
                    ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
    }

    private void applyMirror() {
        if (mPlayerView != null) mPlayerView.setScaleX(mMirror ? -1f : 1f);
    }
}
