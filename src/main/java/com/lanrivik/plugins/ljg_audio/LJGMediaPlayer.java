/*
 * Plays one audio source at a time through a single MediaPlayer, shows its state in a media
 * notification, and reports events to Flutter over a MethodChannel. setUrl resets the player and
 * prepares the new source asynchronously. Play and seek calls made while it prepares are kept in
 * flags and applied by onPrepared. A main-looper Handler started in the constructor checks the
 * position every second. Remote URLs go through a local caching proxy, so repeated plays can be
 * served from the app cache directory. setMethodChannel must run before any event fires, because
 * every report goes through the channel.
 */
package com.lanrivik.plugins.ljg_audio;

import android.app.Notification;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationManagerCompat;

import com.danikula.videocache.HttpProxyCacheServer;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class LJGMediaPlayer {
    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static LJGMediaPlayer ljgMediaPlayer;
    private static Context context;
    private MediaPlayer mediaPlayer;
    private MethodChannel channel;
    private Handler handler;
    private HttpProxyCacheServer proxy;
    /**
     * From setUrl until the source is prepared. The player takes no start or seek meanwhile, so
     * play and seek are kept for onPrepared.
     */
    private boolean preparing;
    /**
     * Set by play while preparing. Cleared by pause, stop and setUrl, so a pause during
     * preparation cancels a queued play.
     */
    private boolean playWhenPrepared;
    /**
     * Position in milliseconds to seek to once prepared. -1 means none, so 0 is a valid pending
     * seek.
     */
    private int seekWhenPrepared = -1;

    private MediaSessionCompat mediaSession;
    private NotificationManagerCompat notificationManager;
    private MusicNotificationBuilder notificationBuilder;

    private static final String TAG = "LJGMediaPlayer";


    private LJGMediaPlayer() {
        handler = new Handler(Looper.getMainLooper());
        mediaPlayer = new MediaPlayer();
        reportProgressEverySecond();

        mediaSession = new MediaSessionCompat(context, "ljg_media");
        notificationManager = NotificationManagerCompat.from(context);
        notificationBuilder = new MusicNotificationBuilder(context, mediaSession);

        TelephonyUtil.getInstance().initPhoneListener(context);

        // 1024 * 1024 * 1024 = 1,073,741,824 bytes, a 1 GiB cache limit, still below the int
        // maximum of 2,147,483,647.
        int cacheMaxSize = 1024 * 1024 * 1024;
        proxy = new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(cacheMaxSize)
                .cacheDirectory(new File(context.getCacheDir().getAbsolutePath()))
                .build();
    }

    public static LJGMediaPlayer getInstance(Context context) {
        // The context is replaced on every call. The player, media session, notification builder
        // and proxy are built only on the first call, with that call's context.
        LJGMediaPlayer.context = context;
        if (ljgMediaPlayer == null) {
            ljgMediaPlayer = new LJGMediaPlayer();
        }
        return ljgMediaPlayer;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setUrl(String url, boolean isLocal) {
        try {
            String realUrl = url;
            // Only http and https addresses are routed through the proxy; a local file path is
            // passed to the player unchanged.
            if (url.contains("http://") || url.contains("https://")) {
                realUrl = proxy.getProxyUrl(url);
            }
            // reset returns the player to the idle state that setDataSource needs. The flags are
            // cleared so a play or seek queued for the previous source is not applied to this one.
            mediaPlayer.reset();
            preparing = false;
            playWhenPrepared = false;
            seekWhenPrepared = -1;
            mediaPlayer.setDataSource(realUrl);
            // Asynchronous, so a remote source does not block the caller, the main thread.
            // onPrepared or onError follows.
            mediaPlayer.prepareAsync();
            preparing = true;


            // Listeners are set again on each call, replacing those of the previous source.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    flutterCallMethod("audio.onComplete", true);
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    preparing = false;
                    if (seekWhenPrepared >= 0) {
                        mp.seekTo(seekWhenPrepared);
                    }
                    if (playWhenPrepared) {
                        // preparing is already false here, so play starts the player instead of
                        // queueing again.
                        play();
                    }
                    // Sends the duration only if playback has just started; after a prepare with
                    // no queued play, nothing is sent from here.
                    postAudioDuration();
                }
            });

            // Handled here, so no onCompletion follows: the source failed, it did not end.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    preparing = false;
                    flutterCallMethod("audio.onError", "MediaPlayer error " + what + "/" + extra);
                    return true;
                }
            });

        } catch (IOException e) {
            // The caller's reply carries the failure, and no unprepared player is started.
            throw new UncheckedIOException(e);
        }
    }

    public void setMethodChannel(MethodChannel channel) {
        this.channel = channel;
    }

    public void play() {
        if (preparing) {
            // onPrepared plays it once the source is ready.
            playWhenPrepared = true;
            return;
        }
        // The notification is refreshed twice. The first refresh comes before start, while
        // isPlaying is false. The second comes after start, when isPlaying is true, so that
        // notification carries the ongoing and no-clear flags.
        refreshNotification();
        mediaPlayer.start();
        flutterCallMethod("audio.onNotificationPlayerStateChanged", true);
        notificationBuilder.changePlaying(true);
        refreshNotification();
    }

    public void pause() {
        playWhenPrepared = false;
        // When the player is not playing, this does nothing and sends Flutter no state change.
        if (isPlaying()) {
            mediaPlayer.pause();
            flutterCallMethod("audio.onNotificationPlayerStateChanged", false);
            notificationBuilder.changePlaying(false);
            refreshNotification();
        }
    }

    public void stop() {
        playWhenPrepared = false;
        // While preparing, stop is skipped and the source still finishes preparing. onPrepared
        // will not start it, because the queued play was just cleared.
        if (!preparing) {
            mediaPlayer.stop();
        }
        notificationManager.cancel(MusicNotificationBuilder.NOTIFICATION_ID);
    }

    public void release() {
        // A new player replaces the released one, so setUrl and play work afterwards.
        mediaPlayer.release();
        // The new player has no source or listeners, so setUrl has to run before play.
        mediaPlayer = new MediaPlayer();
        notificationManager.cancel(MusicNotificationBuilder.NOTIFICATION_ID);
    }

    public void changeNotifyUI(String path, String title, String subTitle) {
        notificationBuilder.changeNotifyUI(path, title, subTitle);
        refreshNotification();
    }

    private void refreshNotification() {
        Notification notification = notificationBuilder.build();
        // While playing, the notification cannot be swiped away; when paused it is posted without
        // these flags and can be dismissed.
        if (isPlaying()) {
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
        notificationManager.notify(MusicNotificationBuilder.NOTIFICATION_ID, notification);
    }

    public void seek(int position) {
        if (preparing) {
            seekWhenPrepared = position;
            return;
        }
        mediaPlayer.seekTo(position);
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean isActuallyPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setRate(double speed) {
        // Changes only the speed and keeps the other playback parameters read from the player.
        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed((float) speed));
    }

    public void flutterCallMethod(String method, Object value) {
        // Flutter receives the value in a map under the key "value", for example {value: true} for
        // audio.onComplete.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("value", value);
        channel.invokeMethod(method, objectMap);
    }

    public void flutterCallMethod(String method) {
        Map<String, Object> objectMap = new HashMap<>();
        channel.invokeMethod(method, objectMap);
    }

    private void postAudioDuration() {
        if (mediaPlayer.isPlaying()) {
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("value", mediaPlayer.getDuration());
            channel.invokeMethod("audio.onDuration", objectMap);
        }
    }

    // 每秒向 Flutter 上报一次播放进度
    private void reportProgressEverySecond() {
        // Runs on the main looper every 1000 ms for the life of the process. It posts the position
        // in milliseconds only while playing, and each run schedules the next.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer.isPlaying()) {
                        Map<String, Object> objectMap = new HashMap<>();
                        objectMap.put("value", mediaPlayer.getCurrentPosition());
                        channel.invokeMethod("audio.onCurrentPosition", objectMap);
                    }
                    reportProgressEverySecond();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

    }
}
