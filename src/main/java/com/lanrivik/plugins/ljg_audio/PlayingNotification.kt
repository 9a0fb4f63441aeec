package com.lanrivik.plugins.ljg_audio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * The notification shown while audio plays, built on the player's channel: subclasses set what it shows
 * (title, text, artwork) and which play/pause button it offers.
 */
abstract class PlayingNotification(context: Context) : NotificationCompat.Builder(context, CHANNEL_ID) {

    /** Sets the texts now and the artwork from [album] (a URL) later; [onUpdate] is called once the artwork is set (or could not be loaded). */
    abstract fun updateMetadata(title: String, content: String, album: String, onUpdate: () -> Unit)

    abstract fun setPlaying(isPlaying: Boolean)

    companion object {
        const val CHANNEL_ID = "lanrivik_channel_id"

        /** The player's silent, low-importance channel (Oreo and later). */
        fun createNotificationChannel(context: Context, notificationManager: NotificationManager) {
            val channel = NotificationChannel(CHANNEL_ID, "lanrivik_channel_name", NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
