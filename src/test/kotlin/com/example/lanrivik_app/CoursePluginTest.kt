/*
 * Drives the plugin on CourseKit's mini-video-player channel from the Dart side, against a host
 * that CourseKit.setUp rebuilds before each test with a fresh database, test WorkManager and known
 * video lengths. The timing test calls the timing methods and checks each reply, then reads the
 * stored global limit back through CourseKit.db. The player test opens PlayerActivity through
 * play_video and checks the section list, playback position, the locked-row toast and full-screen
 * switching, then closes it through CourseKit.close. The @After step pauses the countdown
 * singleton and closes the database, so the next test starts without the last one's rows or timer.
 */
package com.example.lanrivik_app

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.lanrivik_app.CourseKit.CHANNEL
import com.example.lanrivik_app.CourseKit.db
import com.example.lanrivik_app.CourseKit.playing
import com.example.lanrivik_app.CourseKit.until
import com.tencent.liteav.demo.player.R
import io.flutter.embedding.engine.DartSide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoursePluginTest {
    /**
     * The launcher activity that CourseKit.setUp builds anew for each test; its engine carries the
     * plugin under test.
     */
    private lateinit var host: MainActivity
    private lateinit var dart: DartSide

    @Before
    fun setUp() {
        host = CourseKit.setUp()
        dart = host.flutterEngine!!.dart
    }

    @After
    fun tearDown() = CourseKit.tearDown()

    /**
     * Invokes method on the course channel, then keeps the main looper running until the reply is
     * done, because some replies finish only after background work posts back; a reply that never
     * finishes fails after CourseKit.until's 5 s.
     */
    private fun call(method: String, args: Map<String, Any>? = null): Any? =
        dart.invoke(CHANNEL, method, args).also { reply -> until { reply.done } }.value

    @Test
    fun timingIsSetAndReadBack() {
        // With nothing stored yet, the reply is the default entry at index 0.
        assertEquals(mapOf("detail" to "不限制", "index" to 0), call("get_timing_info"))
        // A limit of 3 episodes is reported at index 3, with the count in its label.
        assertEquals(true, call("set_timing_count", mapOf("value" to 3)))
        assertEquals(mapOf("detail" to "3集", "index" to 3), call("get_timing_info"))
        // A 20-minute limit is reported at index 5.
        call("set_timing_time", mapOf("value" to 20))
        assertEquals(mapOf("detail" to "20分钟", "index" to 5), call("get_timing_info"))
        // A custom 90 minutes is labelled as hours plus minutes (90 becomes 1 h 30 min) and
        // reported at index 7.
        call("set_timing_time", mapOf("value" to 90, "custom" to true))
        assertEquals(mapOf("detail" to "1小时30分钟", "index" to 7), call("get_timing_info"))
        // the global limit the player loads: minutes as seconds, a custom one marked by one second more
        assertEquals(90 * 60 + 1, db { findHasCountDown("global") }!!.value)
        // Closing keeps the stored global row and sets its type to 0, which is why the later `!!`
        // read still succeeds.
        call("close_timing")
        assertEquals(mapOf("detail" to "不限制", "index" to 0), call("get_timing_info"))
        assertEquals(0, db { findHasCountDown("global") }!!.type)
    }

    @Test
    fun playVideoShowsTheChapterAndPlaysOpenSections() {
        // Row 1 of the first chapter is its second section, which is why section-2 is the one
        // expected to play.
        val controller = CourseKit.openPlayer(host, 1)
        val player = controller.get()
        val list = player.findViewById<RecyclerView>(R.id.superplayer_recycler_view)
        // The `!!` needs the holder to be laid out already; setup has done this for all three
        // rows.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun shown(i: Int, id: Int) = row(i).findViewById<View>(id).visibility == View.VISIBLE
        fun playing(section: String) = player.playing(section)

        // once the play-time limit is loaded, the row Dart chose plays
        until { playing("section-2") }
        assertEquals("2. 小猫喵喵", player.findViewById<TextView>(R.id.superplayer_tc_url).text)
        assertTrue(player.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // 1100 ms of looper time moves the media clock past one second, so the position shows
        // 00:01.
        CourseKit.idleFor(1100)
        assertEquals("00:01", player.findViewById<TextView>(com.tencent.liteav.demo.superplayer.R.id.superplayer_tv_current).text)

        // the chapter's three sections: free, open, locked
        assertEquals(3, list.adapter!!.itemCount)
        // Only the first row is marked free and only the third is locked; the middle row carries
        // neither mark.
        assertEquals(listOf(true, false, false), (0..2).map { shown(it, R.id.superplayer_free) })
        assertEquals(listOf(false, false, true), (0..2).map { shown(it, R.id.superplayer_lock) })

        // A tap on the locked row shows the unlock toast and leaves section-2 playing.
        row(2).findViewById<View>(R.id.superplayer_tv).performClick()
        assertEquals("解锁课程后才可以观看~", ShadowToast.getTextOfLatestToast())
        assertTrue(playing("section-2"))

        // section 1 goes on from where its record ends (20 s)
        row(0).findViewById<View>(R.id.superplayer_tv).performClick()
        until { playing("section-1") }
        CourseKit.idleFor(1100)
        // The record's 20 s plus the 1.1 s just idled show as 00:21.
        assertEquals("00:21", player.findViewById<TextView>(com.tencent.liteav.demo.superplayer.R.id.superplayer_tv_current).text)

        // full screen hides the bar and the list; back returns to the window
        player.findViewById<View>(R.id.superplayer_tc_lock).performClick()
        assertEquals(View.GONE, player.findViewById<View>(R.id.superplayer_rb_list).visibility)
        assertEquals(View.GONE, player.findViewById<View>(R.id.superplayer_tc_action_bar).visibility)
        assertEquals(View.VISIBLE, player.findViewById<View>(com.tencent.liteav.demo.superplayer.R.id.superplayer_controller_large).visibility)
        // Full screen also asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.requestedOrientation)
        // Back in full screen returns to the windowed layout instead of finishing the activity.
        player.onBackPressed()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.superplayer_rb_list).visibility)
        assertEquals(View.GONE, player.findViewById<View>(com.tencent.liteav.demo.superplayer.R.id.superplayer_controller_large).visibility)
        assertTrue(playing("section-1") && !player.isFinishing)
        // The bar's back button is what finishes the player.
        player.findViewById<View>(R.id.superplayer_tc_back).performClick()
        assertTrue(player.isFinishing)

        // Pauses, stops and destroys the player, then waits until its history upload has been
        // queued.
        CourseKit.close(controller)
    }
}
