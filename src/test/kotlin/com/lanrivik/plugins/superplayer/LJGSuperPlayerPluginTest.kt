/*
 * Drives the player plugin through Dart calls on one method channel and reads the events each
 * player sends on its own channel, named from its texture id. Playback runs on Robolectric's
 * MediaPlayer shadow with clips registered by duration, so time passes only when a test advances
 * the main looper. Each check compares the events drained since the previous one.
 */
package com.lanrivik.plugins.superplayer

import android.media.MediaPlayer
import android.os.Looper
import com.lanrivik.plugins.startHost
import io.flutter.embedding.engine.DartSide.Reply.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LJGSuperPlayerPluginTest {
    private val activity = startHost().get()
    private val dart = activity.flutterEngine!!.dart
    private val channel = "com.lanrivik.plugins/superplayer/method"

    private fun call(method: String, args: Map<String, Any?> = emptyMap()) = dart.invoke(channel, method, args)

    /**
     * Advances the main looper clock by [ms] and runs tasks as they fall due. The MediaPlayer
     * shadow's playback moves with this clock, and 0 runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A tiny local media file; Robolectric's MediaPlayer is told it lasts [ms]. */
    private fun clip(ms: Int, info: ShadowMediaPlayer.MediaInfo.() -> Unit = {}): String {
        // The file has to exist; naming it by ms keeps clips of different lengths on different
        // paths.
        val file = File(activity.cacheDir, "clip$ms.mp4").apply { writeBytes(ByteArray(32)) }
        // Registers duration ms with no preparation delay; [info] can schedule events at playback
        // offsets, as the loading test does.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(ms, 0).apply(info))
        return file.path
    }

    /** Creates a player through Dart; returns its texture id. */
    private fun create(): Int = ((call("create").value as Map<*, *>)["textureId"] as Long).toInt()

    /**
     * lastPosition counts seconds: with 1, the second test reads position 2000 after 1000 ms of
     * play.
     */
    private fun setUrl(id: Int, url: String, autoPlay: Boolean, lastPosition: Int = 0) =
        call("setUrl", mapOf("textureId" to id, "url" to url, "autoPlay" to autoPlay, "lastPosition" to lastPosition))

    private fun events(id: Int) = "com.lanrivik.plugins/superplayer/$id/event"

    /** The events Dart got on the player's channel since the last look. */
    private fun received(id: Int) = dart.take().filter { it.channel == events(id) }.map { it.value as Map<*, *> }

    private fun names(list: List<Map<*, *>>) = list.map { it["event"] }

    @Test
    fun playsALocalFileAndSendsEventsInOrderEvenBeforeDartListens() {
        val id = create()
        val url = clip(1200)
        assertEquals(Kind.SUCCESS, setUrl(id, url, autoPlay = false).kind)
        idle()
        assertEquals(Kind.SUCCESS, call("play", mapOf("textureId" to id)).kind)
        idle(1300)
        assertEquals(emptyList<Any>(), received(id))   // nobody listens yet: kept

        // Once Dart listens, the held events arrive in the order they happened; distinct folds the
        // repeated progress events into one.
        dart.listen(events(id))
        val got = received(id)
        assertEquals(listOf("init", "playBegin", "progress", "playEnd"), names(got).distinct())
        // These indexes are into the full list, so they hold only while init, playBegin and one
        // progress come first. The 1200 ms clip shows as 1 in init and as 1200 in progress.
        assertEquals(1, got[0]["duration"])
        assertEquals(true, got[1]["playState"])
        assertEquals(1200, got[2]["duration"])
    }

    @Test
    fun pauseSeekLoopRateAndDispose() {
        val id = create()
        dart.listen(events(id))
        // Listening before setUrl means events arrive as they happen; with lastPosition 1,
        // playback starts at 1000 ms.
        setUrl(id, clip(5000), autoPlay = true, lastPosition = 1)
        idle(500)
        assertEquals(listOf("init", "playBegin", "progress"), names(received(id)))
        idle(500)
        // 500 + 500 ms of play from 1000 ms gives 2000, and single shows that only one progress
        // came in the second 500 ms.
        assertEquals(2000, received(id).single()["position"])   // began at lastPosition (s)

        call("pause", mapOf("textureId" to id))
        idle(2000)
        assertEquals(emptyList<Any>(), received(id))
        call("seekTo", mapOf("textureId" to id, "position" to 3.7))
        call("play", mapOf("textureId" to id))
        idle(500)
        // 3.7 is sent as a Double, and after 500 ms of play the progress reads 3500, below 3700.
        // playBegin has no position key, so it maps to null.
        assertEquals(listOf("playBegin" to null, "progress" to 3500), received(id).map { it["event"] to it["position"] })

        assertEquals(false, call("isLoop", mapOf("textureId" to id)).value)
        assertEquals(true, call("setLoop", mapOf("textureId" to id, "loop" to true)).value)
        assertEquals(true, call("isLoop", mapOf("textureId" to id)).value)
        // From 3500 the clock reaches 5500, past the 5000 ms clip, so a last position below 3500
        // shows a restart.
        idle(2000)   // past the end: it starts again instead of ending
        val looped = received(id)
        assertFalse("playEnd" in names(looped))
        assertTrue((looped.last()["position"] as Int) < 3500)

        assertEquals(Kind.SUCCESS, call("setRate", mapOf("textureId" to id, "rate" to 1.5)).kind)
        // A missing rate is answered with an error, not a default.
        assertEquals(Kind.ERROR, call("setRate", mapOf("textureId" to id)).kind)
        assertEquals(Kind.SUCCESS, call("stop", mapOf("textureId" to id)).kind)
        idle(1000)
        assertEquals(emptyList<Any>(), received(id))

        // dispose also drops the handler on the player's event channel. Later calls with that id
        // fail with Unknown textureId.
        assertEquals(Kind.SUCCESS, call("dispose", mapOf("textureId" to id)).kind)
        assertFalse(dart.hasHandler(events(id)))
        val gone = call("play", mapOf("textureId" to id))
        assertEquals(Kind.ERROR, gone.kind)
        assertEquals("Unknown textureId", gone.errorCode)
        // An unknown method on a live player answers not implemented, unlike an unknown id.
        assertEquals(Kind.NOT_IMPLEMENTED, call("other", mapOf("textureId" to create())).kind)
        // without a texture id the code answers null
        assertEquals(Kind.SUCCESS, call("play").kind)
    }

    @Test
    fun loadingAndErrorsReachDart() {
        val id = create()
        dart.listen(events(id))
        // The clip stalls at 200 ms for 300 ms, then fails at 1000 ms, long before its 3000 ms
        // end.
        val url = clip(3000) {
            scheduleBufferUnderrunAtOffset(200, 300)
            scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED)
        }
        setUrl(id, url, autoPlay = true)
        idle(2000)
        val got = received(id)
        // Progress is filtered out so that only the order of the other events is compared; the
        // stall gives loading and loadingEnd.
        assertEquals(listOf("init", "playBegin", "loading", "loadingEnd", "error"), names(got).filter { it != "progress" })
        // last() is the error only because nothing follows it within the 2000 ms.
        assertTrue((got.last()["errorInfo"] as String).isNotEmpty())

        // after a source that can't be opened, the next setUrl plays again
        setUrl(id, File(activity.cacheDir, "none.mp4").path, autoPlay = true)
        // none.mp4 has neither a file nor registered media info, so it cannot be opened.
        idle(1000)
        // Drains whatever the failed source produced, unchecked, so the next check sees only the
        // new clip's events.
        received(id)
        setUrl(id, clip(400), autoPlay = true)
        idle(1000)
        assertEquals(listOf("init", "playBegin", "playEnd"), names(received(id)).filter { it != "progress" })
    }
}
