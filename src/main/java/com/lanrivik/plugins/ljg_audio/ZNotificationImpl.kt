/*
 * Builds a media-style playback notification with previous, play/pause and next buttons, and each
 * button sends a broadcast to MediaReceiver with the action string "pre", "startOrPause" or
 * "next". The companion from creates the notification channel on Oreo and later before it
 * constructs the builder. The constructor sets fixed options and empty texts. updateMetadata then
 * fills in the texts and artwork and calls onUpdate, and setPlaying swaps the middle button's
 * icon.
 */
package com.lanrivik.plugins.ljg_audio

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import java.net.URL
import kotlin.concurrent.thread

class ZNotificationImpl(val context:Context, mediaSessionToken: MediaSessionCompat.Token): PlayingNotification(context) {
    companion object{
        fun from(context: Context, notificationManager: NotificationManager, mediaSession: MediaSessionCompat): PlayingNotification {
            if (VersionUtils.hasOreo()) {
                createNotificationChannel(context, notificationManager)
            }
            return ZNotificationImpl(context, mediaSession.sessionToken)
        }
    }

    init {
        val intent = Intent()
        val componentName = ComponentName("com.melvilia.app", "com.example.lanrivik_app.MainActivity")
        intent.component = componentName
        // FLAG_IMMUTABLE exists only from API 23, so it is added only on those versions.
        val click = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or (if (VersionUtils.hasMarshmallow()) PendingIntent.FLAG_IMMUTABLE else 0))
        val playPauseAction = buildPlayAction(true)
        val previousAction = NotificationCompat.Action(R.drawable.ic_skip_previous_round_white_32dp, "上一个", retrievePlaybackAction("pre"))
        val nextAction = NotificationCompat.Action(R.drawable.ic_skip_next_round_white_32dp, "下一个", retrievePlaybackAction("next"))
        setSmallIcon(R.drawable.ic_notification)
        setContentIntent(click)
        setShowWhen(false)
        addAction(previousAction)
        addAction(playPauseAction)
        addAction(nextAction)
        setWhen(System.currentTimeMillis())
        setContentTitle("")
        setSubText("")
        setContentText("")
        setOnlyAlertOnce(true)
        setAutoCancel(false)
        // Indices 0, 1 and 2 follow the addAction order above (previous, play/pause, next), so all
        // three buttons stay visible in the collapsed view.
        setStyle(MediaStyle().setMediaSession(mediaSessionToken).setShowActionsInCompactView(0,1,2))
        setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    private fun buildPlayAction(isPlaying: Boolean): NotificationCompat.Action {
        // The icon shows what a tap will do: pause while playing, and play otherwise.
        val playButtonResId: Int = if (isPlaying) R.drawable.ic_pause_white_48dp else R.drawable.ic_play_arrow_white_48dp
        return NotificationCompat.Action.Builder(playButtonResId, "播放/暂停", retrievePlaybackAction("startOrPause")).build()
    }

    override fun updateMetadata(title: String,
                                content: String,
                                album: String,
                                onUpdate: ()->Unit) {
        setContentTitle(title)
        // The content argument goes to the subtext, and album is used as the image URL opened
        // below.
        setContentText("示例播放器")
        setSubText(content)
        // The artwork is fetched off the main thread, where network access throws. onUpdate runs
        // on this worker thread. A bad URL, network error or decode failure is swallowed, and
        // onUpdate is still called, so the new texts show without the artwork.
        thread {
            try {
                val stream = URL(album).openStream()
                val bitmap = BitmapFactory.decodeStream(stream)
                setLargeIcon(bitmap)
            }catch (e: Throwable) {}
            onUpdate()
        }
    }

    override fun setPlaying(isPlaying: Boolean) {
        // Index 1 is the play/pause slot because of the addAction order in init, so this index
        // must follow any change to that order.
        mActions[1] = buildPlayAction(isPlaying)
    }

    private fun retrievePlaybackAction(action: String): PendingIntent {
        val intent= Intent(context,MediaReceiver::class.java)
        intent.action=action
        // All three buttons use request code 0 but differ in intent action, which
        // Intent.filterEquals compares, so each button gets its own PendingIntent instead of
        // replacing another.
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or (if (VersionUtils.hasMarshmallow()) PendingIntent.FLAG_IMMUTABLE else 0)
        )
    }
}
