/*
 * Posts one media notification under a fixed id as soon as the shared instance is built. The
 * constructor creates a silent low-importance channel and a media session, then init builds a
 * ZNotificationImpl from the session token and posts it. Later calls update the metadata or the
 * playing state and repost under the same id, and close cancels it.
 */
package com.lanrivik.plugins.ljg_audio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class LJGNotification{
    private Context context;
    private ZNotificationImpl notification;
    private static final String channelId = "lanrivik_channel_id";
    private static final String channelName = "lanrivik_channel_name";
    private NotificationManager manager;
    private RemoteViews smallView, bigView;
    private static final int notificationId = 910327;
    private static LJGNotification ljgNotification;
    private MediaSessionCompat mediaSession;
    private Bitmap bitmap;

    private static final String TAG="LJGNotification";


    /**
     * mediaSession must exist before init, which reads its session token.
     */
    private LJGNotification(Context context){
        this.context=context;
        this.manager = ContextCompat.getSystemService(context,
                NotificationManager.class);
        this.createNotificationChannel(context);
        mediaSession = new MediaSessionCompat(context, "LJGMusicPlayer");
        this.init(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static LJGNotification getInstance(Context context){
        if(ljgNotification==null){
            ljgNotification=new LJGNotification(context);
        }
        return ljgNotification;
    }


    private void createNotificationChannel(Context context) {
        NotificationChannelCompat channelCompat = new NotificationChannelCompat.Builder(
                channelId,
                NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(channelName)
                .setSound(null, null) // 静音
                .build();

        NotificationManagerCompat.from(context).createNotificationChannel(channelCompat);
    }

    public void init(Context context){
         this.notification=new ZNotificationImpl(
                context,
                this.mediaSession.getSessionToken());
        this.manager.notify(notificationId,this.notification.build());
    }


    public void close(){
        if(this.manager!=null){
            this.manager.cancel(notificationId);
        }
    }

    public void changeNotifyUI(String path,String title,String subTitle){
        // The notification is reposted in the callback passed to updateMetadata, so it is rebuilt
        // only when that callback is invoked.
        notification.updateMetadata(title, subTitle, path, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                manager.notify(notificationId,notification.build());
                return null;
            }
        });
    }

    public void changeNotifyStartOrPauseUI(boolean isPlaying){
        notification.setPlaying(isPlaying);
        // Reposting under the same id replaces the shown notification instead of adding a second
        // one.
        this.manager.notify(notificationId,notification.build());

    }

    private PendingIntent playOrPauseAction(){
        Intent intent=new Intent(context,MediaReceiver.class);
        intent.setAction("startOrPause");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent.
        // FLAG_IMMUTABLE keeps its intent from being filled in by the sender. A tap broadcasts
        // action "startOrPause" to MediaReceiver.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        bigView.setOnClickPendingIntent(R.id.start,pendingIntent);
        return pendingIntent;
    }

}
