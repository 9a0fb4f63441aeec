package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef;

import java.util.Locale;

/**
 * Base of the player's controllers (window, full screen, casting, timeout overlays). A controller
 * shows state and progress and hands the user's actions to its {@link Callback}.
 */
public abstract class AbsPlayer extends RelativeLayout {

    protected Callback mControllerCallback;

    public AbsPlayer(Context context) {
        super(context);
    }

    public AbsPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Callback callback) {
        mControllerCallback = callback;
    }

    /**
     * As PlayerActivity passes it: true lets the user drag the progress bar.
     */
    public abstract void lockSlide(boolean isLock);

    public void updatePlayState(SuperPlayerDef.PlayerState playState) {
    }

    /**
     * Both values in seconds.
     */
    public void updateVideoProgress(long current, long duration) {
    }

    /**
     * Shown while play time is used up, hidden otherwise.
     */
    public void onTimeout(boolean isTimeout) {
        if (isTimeout) {
            show();
        } else {
            hide();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Seconds as mm:ss, or hh:mm:ss from one hour on: 75 gives 01:15, 3725 gives 01:02:05.
     */
    protected String formattedTime(long second) {
        if (second < 0) {
            second = 0;
        }
        long h = second / 3600;
        long m = second % 3600 / 60;
        long s = second % 60;
        return h > 0 ? String.format(Locale.ROOT, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.ROOT, "%02d:%02d", m, s);
    }

    /**
     * What a controller asks of the player view.
     */
    public interface Callback {
        void onSwitchPlayMode(SuperPlayerDef.PlayerMode playerMode);

        void onBackPressed(SuperPlayerDef.PlayerMode playerMode);

        void verify(SuperPlayerDef.VerifyReason reason);

        void onPause();

        void onResume();

        void onSeekTo(int position);

        void stopCast();
    }
}
