/*
 * Receives the broadcast actions named by the four constants at the bottom and turns them into
 * player actions or messages to Dart. Next and previous are only forwarded to Dart as track
 * commands. Play/pause is toggled locally and the resulting state is reported. Close stops the
 * player and reports a stopped state. Any other action is ignored.
 */
package com.lanrivik.plugins.ljg_audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaReceiver extends BroadcastReceiver {
    private static final String TAG = MediaReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped. A non-null intent must carry an action, because each branch
        // calls equals on getAction().
        if (intent == null) {
            return;
        }
        if (intent.getAction().equals(MediaReceiver.NEXT)){
            Log.d(TAG, "onReceive: NEXT");
            LJGMediaPlayer.getInstance(context).flutterCallMethod("audio.onGotNextTrackCommand");
        } else if (intent.getAction().equals(MediaReceiver.PRE)) {
            Log.d(TAG, "onReceive: PRE");
            LJGMediaPlayer.getInstance(context).flutterCallMethod("audio.onGotPreviousTrackCommand");
        } else if (intent.getAction().equals(MediaReceiver.START_OR_PAUSE)){
            Log.d(TAG, "onReceive: START_OR_PAUSE");
            // The toggle is decided from the current state. isPlaying is then read again for the
            // report, so Dart receives the player's state after the call rather than an assumed
            // inverse.
            if(LJGMediaPlayer.getInstance(context).isPlaying()) {
                LJGMediaPlayer.getInstance(context).pause();
            } else {
                LJGMediaPlayer.getInstance(context).play();
            }
            LJGMediaPlayer.getInstance(context).flutterCallMethod("audio.onNotificationPlayerStateChanged", LJGMediaPlayer.getInstance(context).isPlaying());
        } else if (intent.getAction().equals(MediaReceiver.CLOSE)) {
            LJGMediaPlayer.getInstance(context).stop();
            // The close branch reports false directly without querying the player.
            LJGMediaPlayer.getInstance(context).flutterCallMethod("audio.onNotificationPlayerStateChanged", false);
        }
    }


    /**
     * These values are compared against intent.getAction(), so any sender must use exactly these
     * strings.
     */
    public static final String PRE = "pre";//上一首
    public static final String START_OR_PAUSE = "startOrPause";//播放/暂停
    public static final String NEXT = "next";//下一首
    public static final String CLOSE = "close";//关闭
}
