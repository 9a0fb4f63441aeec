/*
 * Bridges a Flutter method channel to the shared LJGMediaPlayer instance. Each incoming call is
 * dispatched by name to a player operation and answered with 1, or with notImplemented for an
 * unknown name. Engine attach creates the channel. Activity attach supplies the Context that every
 * getInstance call receives and creates the notification channel. Before each dispatch the current
 * channel is handed to the player, so the player's messages back to Dart use the same channel that
 * carried the request.
 */
package com.lanrivik.plugins.ljg_audio;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MediaPlayerPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
    private static final String TAG = MediaPlayerPlugin.class.getSimpleName();
    /**
     * Created in onAttachedToEngine and nulled in onDetachedFromEngine; it is also the channel
     * pushed into the player on every call.
     */
    private MethodChannel mChannel;
    /**
     * The current Activity, used as the Context for every getInstance call; it is null between
     * onDetachedFromActivity and the next attach.
     */
    private Context mContext;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The Dart side must open a channel with exactly this name for any of these calls to
        // arrive.
        mChannel = new MethodChannel(binding.getBinaryMessenger(), "xyz.luan/audioplayersx");
        mChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Runs before any branch, including unknown methods, so the player holds the latest
        // channel whenever it reports back.
        LJGMediaPlayer.getInstance(mContext).setMethodChannel(mChannel);

        if (call.method.equals("play")) {
            Log.d(TAG, "play");
            String url = call.argument("url");
            // "play" loads the url and then plays it, while "resume" below only calls play on
            // whatever source is already set.
            LJGMediaPlayer.getInstance(mContext).setUrl(url, false);
            LJGMediaPlayer.getInstance(mContext).play();
            result.success(1);
        } else if (call.method.equals("pause")) {
            Log.d(TAG, "pause");
            LJGMediaPlayer.getInstance(mContext).pause();
            result.success(1);
        } else if (call.method.equals("stop")) {
            Log.d(TAG, "stop");
            LJGMediaPlayer.getInstance(mContext).stop();
            result.success(1);
        } else if (call.method.equals("resume")) {
            LJGMediaPlayer.getInstance(mContext).play();
            result.success(1);
        } else if (call.method.equals("release")) {
            Log.d(TAG, "release");
            LJGMediaPlayer.getInstance(mContext).release();
            result.success(1);
        } else if (call.method.equals("seek")) {
            Log.d(TAG, "seek");
            // The argument is unboxed, so Dart must send an integer; a missing position throws a
            // NullPointerException here.
            int position = (int) call.argument("position");
            LJGMediaPlayer.getInstance(mContext).seek(position);
            result.success(1);
        } else if (call.method.equals("setUrl")) {
            Log.d(TAG, "setUrl");
            String url = call.argument("url");
            LJGMediaPlayer.getInstance(mContext).setUrl(url, false);
            result.success(1);
        } else if (call.method.equals("setPlaybackRate")) {
            // The rate must arrive as a double; an int or a missing value fails at this cast.
            double playbackRate = (double) call.argument("playbackRate");
            LJGMediaPlayer.getInstance(mContext).setRate(playbackRate);
            result.success(1);
        } else if (call.method.equals("setNotification")) {
            String title = call.argument("title");
            String albumTitle = call.argument("albumTitle");
            String imageUrl = call.argument("imageUrl");
            // Both flags are unboxed, so both must be present as booleans even though the
            // notification update below takes only three values.
            boolean hasPreviousTrack = (boolean) call.argument("hasPreviousTrack");
            boolean hasNextTrack = (boolean) call.argument("hasNextTrack");
            // The argument order is image URL, title, album title, which differs from the order in
            // which they are read above.
            LJGMediaPlayer.getInstance(mContext)
                    .changeNotifyUI(imageUrl, title, albumTitle);
            result.success(1);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mContext = binding.getActivity();

        // Creating the notification channel before the player exists lets notifications posted
        // later find the channel on Android 8 and above.
        MusicNotificationBuilder.createNotificationChannel(mContext);
        LJGMediaPlayer.getInstance(mContext);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach: mContext is cleared and is set again
        // on reattach.
        this.onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        mContext = null;
    }

    private void sendToFlutter(String name, Object object) {
        mChannel.invokeMethod(name, object);
    }


}
