package com.lanrivik.plugins.ljg_audio

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationManagerCompat

/**
 * The player's media notification (ZNotificationImpl on the session's token), posted by LJGMediaPlayer under
 * [NOTIFICATION_ID]. Play state and metadata go to the notification; the artwork, which arrives later, re-posts it.
 */
class MusicNotificationBuilder(private val context: Context, mediaSession: MediaSessionCompat) {
    private val notification = ZNotificationImpl(context, mediaSession.sessionToken)

    fun build(): Notification = notification.build()

    /** Shows the button that pauses while playing (and plays while paused); a playing notification is ongoing. */
    fun changePlaying(isPlaying: Boolean) {
        notification.setPlaying(isPlaying)
        notification.setOngoing(isPlaying)
    }

    fun changeNotifyUI(imageUrl: String, title: String, subTitle: String) {
        notification.updateMetadata(title, subTitle, imageUrl) {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, build())
        }
    }

    companion object {
        const val NOTIFICATION_ID = 910327

        @JvmStatic
        fun createNotificationChannel(context: Context) {
            if (VersionUtils.hasOreo()) {
                PlayingNotification.createNotificationChannel(context, context.getSystemService(NotificationManager::class.java))
            }
        }
    }
}
