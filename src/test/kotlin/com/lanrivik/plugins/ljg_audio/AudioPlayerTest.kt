/*
 * Tests the audio plugin on the xyz.luan/audioplayersx channel: local and web sources, the events
 * sent back to Dart, the media notification and its buttons, pausing on a ringing call, and
 * preparation that does not block. Robolectric's MediaPlayer gets a media-info provider that
 * records each data source and reads it through, so a missing file fails and a web source is
 * actually fetched; every source reports 3000 ms, prepared after the current preparation delay.
 * The init block runs before the field that builds the host, so the player and phone-listener
 * singletons are cleared first. Main-looper time is advanced with idle, which drives the player's
 * timers.
 */
package com.lanrivik.plugins.ljg_audio

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.TelephonyManager
import com.lanrivik.plugins.startHost
import io.flutter.embedding.engine.DartSide
import io.flutter.embedding.engine.DartSide.Reply.Kind
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The channel on which Dart calls the player and on which the player's events come back.
 */
private const val CHANNEL = "xyz.luan/audioplayersx"

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {
    /** The sources the player read, in order. */
    private val played = ArrayList<String>()
    /** How long a source takes to be prepared, in ms. */
    private var preparation = 0

    /**
     * Must stay above the host fields below, since initialisers run in order and the host must
     * start with cleared singletons.
     */
    init {
        // The player and the phone listener are process-wide singletons: each test starts a new process's worth.
        ReflectionHelpers.setStaticField(LJGMediaPlayer::class.java, "ljgMediaPlayer", null)
        // Clears the phone listener on the TelephonyUtil singleton, so the new host registers a
        // fresh one.
        ReflectionHelpers.setField(TelephonyUtil.getInstance(), "mPhoneListener", null)
        // Granted before the host starts, together with the cleared listener above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Robolectric's MediaPlayer decodes nothing: this one reads its source to the end as a player would
        // (a file, or an http URL), and plays 3 s of it.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val path = ReflectionHelpers.getField<String>(source, "dataSource")
            // Records the path or URL the player opened, so tests can tell a file, a web URL and a
            // cached copy apart.
            played += path
            // The bytes are discarded; reading them throws on a missing file and makes an http
            // source download completely.
            if (path.startsWith("http")) URL(path).readBytes() else File(path).readBytes()
            // Every source lasts 3000 ms and takes the current preparation delay to prepare.
            ShadowMediaPlayer.MediaInfo(3000, preparation)
        }
        // as a device's does, the player refuses what its state does not allow
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
    }

    private val controller = startHost()
    private val activity = controller.get()
    private val dart: DartSide = activity.flutterEngine!!.dart
    private val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
    private val server = MockWebServer()

    /**
     * Shuts the web server down after each test; only the caching test starts it.
     */
    @After
    fun tearDown() = server.shutdown()

    /**
     * With no argument only tasks already due run; with ms, that much looper time passes.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Calls the player sent to Dart since the last look, as method to value. */
    private fun toDart(): List<Pair<String?, Any?>> =
        dart.take().filter { it.channel == CHANNEL }.map { it.name to (it.value as Map<*, *>)["value"] }

    private fun playSong(): File {
        // 4096 bytes of counting data in filesDir; the shadow player needs no real audio.
        val song = File(activity.filesDir, "song.mp3").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        // play answers 1 on success; the idle right after it lets the posted start run.
        assertEquals(1, dart.invoke(CHANNEL, "play", mapOf("url" to song.path)).value)
        idle()
        return song
    }

    /**
     * The player's notification by its fixed id, or null once it is removed.
     */
    private fun notification(): Notification = notifications.getNotification(MusicNotificationBuilder.NOTIFICATION_ID)

    @Test
    fun localFilePlaysAndReportsPositionDurationAndCompletion() {
        val song = playSong()
        // A local path is handed to the player as it is.
        assertEquals(listOf(song.path), played)
        idle(1000)
        val calls = toDart()
        // Order after start: the playing state, then the 3000 ms duration, then a first position
        // within the first second.
        assertEquals("audio.onNotificationPlayerStateChanged" to true, calls[0])
        assertEquals("audio.onDuration" to 3000, calls[1])
        val position = calls[2]
        assertEquals("audio.onCurrentPosition", position.first)
        assertTrue(position.second as Int in 1..1000)
        idle(2500)
        val rest = toDart()
        // 1000 + 2500 ms passes the 3000 ms length, so completion comes last and all positions
        // before it go past the first one.
        assertEquals("audio.onComplete" to true, rest.last())
        assertTrue(rest.dropLast(1).all { it.first == "audio.onCurrentPosition" && it.second as Int > position.second as Int })
    }

    @Test
    fun notificationShowsTheTrackAndItsButtonsReachDart() {
        playSong()
        // An empty imageUrl leaves no artwork to load; title and album show as title and subtext.
        assertEquals(1, dart.invoke(CHANNEL, "setNotification", mapOf("title" to "静夜思", "albumTitle" to "唐诗", "imageUrl" to "",
            "hasPreviousTrack" to true, "hasNextTrack" to true)).value)
        val shown = notification()
        assertEquals("静夜思", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("唐诗", shown.extras.getString(Notification.EXTRA_SUB_TEXT))
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // Three buttons, all in the compact view; while playing the middle one shows the pause
        // icon and the notification is ongoing.
        assertEquals(listOf("上一个", "播放/暂停", "下一个"), shown.actions.map { it.title })
        assertArrayEquals(intArrayOf(0, 1, 2), shown.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS))
        assertEquals(R.drawable.ic_pause_white_48dp, shown.actions[1].getIcon().resId)
        // Discards the events so far, so the button checks below see only their own.
        toDart()

        // Previous and next only tell Dart; they do not change playback.
        shown.actions[0].actionIntent.send()
        idle()
        assertEquals(listOf("audio.onGotPreviousTrackCommand" to null), toDart())
        shown.actions[2].actionIntent.send()
        idle()
        assertEquals(listOf("audio.onGotNextTrackCommand" to null), toDart())

        shown.actions[1].actionIntent.send()
        idle()
        // Pausing from the notification produces two identical state events; the middle icon turns
        // to play and the notification stops being ongoing.
        assertEquals(listOf("audio.onNotificationPlayerStateChanged" to false, "audio.onNotificationPlayerStateChanged" to false), toDart())
        val paused = notification()
        assertEquals(R.drawable.ic_play_arrow_white_48dp, paused.actions[1].getIcon().resId)
        assertEquals(R.drawable.ic_skip_next_round_white_32dp, paused.actions[2].getIcon().resId)
        assertEquals(0, paused.flags and Notification.FLAG_ONGOING_EVENT)
        // Pressing again resumes, again with two events, and the pause icon comes back.
        paused.actions[1].actionIntent.send()
        idle()
        assertEquals(listOf("audio.onNotificationPlayerStateChanged" to true, "audio.onNotificationPlayerStateChanged" to true), toDart())
        assertEquals(R.drawable.ic_pause_white_48dp, notification().actions[1].getIcon().resId)

        // no button sends close; the receiver stops the player and takes the notification away
        activity.sendBroadcast(Intent(activity, MediaReceiver::class.java).setAction(MediaReceiver.CLOSE))
        idle(1000)
        assertEquals(listOf("audio.onNotificationPlayerStateChanged" to false), toDart())
        assertEquals(null, notifications.getNotification(MusicNotificationBuilder.NOTIFICATION_ID))
    }

    @Test
    fun aPhoneCallPausesTheAudio() {
        playSong()
        toDart()
        // A ringing call pauses playback and sets the notification's button to play.
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING)
        idle(1000)
        assertEquals(listOf("audio.onNotificationPlayerStateChanged" to false), toDart())
        assertEquals(R.drawable.ic_play_arrow_white_48dp, notification().actions[1].getIcon().resId)
    }

    @Test
    fun pauseResumeSeekAndStopControlThePlayer() {
        playSong()
        toDart()
        assertEquals(1, dart.invoke(CHANNEL, "pause").value)
        idle(1000)
        assertEquals(listOf("audio.onNotificationPlayerStateChanged" to false), toDart())
        // Seeking while paused to 2000 ms, then resuming, leaves 1000 ms, so one more second
        // reaches completion.
        assertEquals(1, dart.invoke(CHANNEL, "seek", mapOf("position" to 2000)).value)
        assertEquals(1, dart.invoke(CHANNEL, "resume").value)
        idle(500)
        assertEquals(listOf("audio.onNotificationPlayerStateChanged" to true), toDart())
        idle(1000)
        assertEquals(listOf("audio.onComplete" to true), toDart().filter { it.first != "audio.onCurrentPosition" })
        // Stopping removes the notification; loop is not handled on this channel.
        assertEquals(1, dart.invoke(CHANNEL, "stop").value)
        assertEquals(null, notifications.getNotification(MusicNotificationBuilder.NOTIFICATION_ID))
        assertEquals(Kind.NOT_IMPLEMENTED, dart.invoke(CHANNEL, "loop").kind)
        assertEquals(1, dart.invoke(CHANNEL, "setUrl", mapOf("url" to File(activity.filesDir, "song.mp3").path)).value)
        // After release a new play still works and plays.
        assertEquals(1, dart.invoke(CHANNEL, "release").value)
        playSong()
        assertTrue(LJGMediaPlayer.getInstance(activity).isPlaying)
    }

    @Test
    fun playAndSeekDoNotWaitForTheSourceToBePrepared() {
        // 800 ms of preparation is longer than the instant play and seek calls take.
        preparation = 800
        val before = SystemClock.uptimeMillis()
        playSong()
        assertEquals(1, dart.invoke(CHANNEL, "seek", mapOf("position" to 2000)).value)
        // Neither call moved the clock, so both answered before preparation ended.
        assertEquals(before, SystemClock.uptimeMillis())
        idle(1500)
        val calls = toDart()
        assertEquals(listOf("audio.onNotificationPlayerStateChanged" to true, "audio.onDuration" to 3000), calls.take(2))
        // After preparation the 2000 ms seek takes effect, so the last position lies between it
        // and the end.
        assertTrue(calls.last().second as Int in 2000..3000)
    }

    @Test
    fun aSourceThatCannotBeOpenedFailsTheCall() {
        // The provider's read of a missing file makes play answer with an error, and no events
        // follow.
        assertEquals(Kind.ERROR, dart.invoke(CHANNEL, "play", mapOf("url" to File(activity.filesDir, "none.mp3").path)).kind)
        idle(1000)
        assertEquals(emptyList<Any>(), toDart())
    }

    @Test
    fun notificationTextsShowWhenTheArtworkCannotBeLoaded() {
        // Built with an empty artwork URL; the test polls for up to 5 s of wall time, without
        // idling the looper, until the notification appears.
        MusicNotificationBuilder(activity, MediaSessionCompat(activity, "test")).changeNotifyUI("", "静夜思", "唐诗")
        val end = System.currentTimeMillis() + 5000
        while (notifications.getNotification(MusicNotificationBuilder.NOTIFICATION_ID) == null && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals("静夜思", notification().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun audioFromTheWebIsCachedAndPlayedFromTheCacheNextTime() {
        // 50,000 bytes of a repeating pattern, served once with an audio content type.
        val audio = ByteArray(50_000) { (it * 7).toByte() }
        server.enqueue(MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(Buffer().write(audio)))
        server.start()
        val url = server.url("/lessons/1.mp3").toString()

        dart.invoke(CHANNEL, "play", mapOf("url" to url))
        // The first play opens an http URL other than the server's, so the bytes reach the player
        // through a local proxy; the server still sees one request.
        assertTrue(played.single().startsWith("http://") && played.single() != url)
        assertEquals(1, server.requestCount)

        // The second play reads a file in cacheDir with the same bytes, and the server gets no
        // further request.
        dart.invoke(CHANNEL, "play", mapOf("url" to url))
        val cached = File(played.last())
        assertEquals(activity.cacheDir, cached.parentFile)
        assertArrayEquals(audio, cached.readBytes())
        assertEquals(1, server.requestCount)
    }
}
