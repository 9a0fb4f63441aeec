/*
 * Exercises the course player end to end under Robolectric. CourseKit sets up a host app activity
 * with a Flutter engine, plus a database, a mock web server and helpers. Each test opens
 * PlayerActivity on one row of a course map and waits with until or idleFor. It then checks the
 * database rows, the messages sent to Dart, the HTTP requests the server received and the screens
 * that were started. Screens launched by intents are built by hand from the started intent, so a
 * test walks the same chain of activities a user would. Opened players are tracked so tearDown can
 * close the live ones before CourseKit is torn down.
 */
package com.tencent.liteav.demo.player

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONPath
import com.example.lanrivik_app.MainActivity as AppMainActivity
import com.example.lanrivik_app.CourseKit
import com.example.lanrivik_app.CourseKit.TOKEN
import com.example.lanrivik_app.CourseKit.app
import com.example.lanrivik_app.CourseKit.db
import com.example.lanrivik_app.CourseKit.openPlayer
import com.example.lanrivik_app.CourseKit.playing
import com.example.lanrivik_app.CourseKit.request
import com.example.lanrivik_app.CourseKit.superPlayer
import com.example.lanrivik_app.CourseKit.until
import com.tencent.liteav.demo.player.menu.PlayerTimer
import com.tencent.liteav.demo.player.ui.MenuItemView
import com.tencent.liteav.demo.player.ui.PlayerListAdapter
import com.tencent.liteav.demo.player.util.ModelParser
import com.tencent.liteav.demo.player.util.ModelProvider
import com.tencent.liteav.demo.player.viewmodel.UploadWorker
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState
import com.tencent.liteav.demo.superplayer.database.entity.CountDown
import com.tencent.liteav.demo.superplayer.database.entity.History
import com.tencent.liteav.demo.superplayer.database.entity.Record
import com.tencent.liteav.demo.superplayer.ui.view.PointProgressBar
import com.tencent.liteav.demo.superplayer.ui.view.UnlockLayout
import com.tencent.liteav.demo.superplayer.ui.view.WheelView
import com.tencent.liteav.demo.superplayer.util.TimeoutUtil
import io.flutter.embedding.engine.DartSide
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CoursePlayerTest {
    private lateinit var host: AppMainActivity
    private lateinit var dart: DartSide
    /**
     * This holds every controller opened through open or the demo main test, so tearDown can close
     * those not yet destroyed.
     */
    private val players = mutableListOf<ActivityController<PlayerActivity>>()
    /**
     * Today's date in the yyyy-MM-dd form the test rows use, so the limits and spans inserted
     * below count as today's rather than an earlier day's.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    @Before
    fun setUp() {
        host = CourseKit.setUp()
        // The Dart side of the host's Flutter engine records what the player sends to Flutter, and
        // sentToDart reads from it.
        dart = host.flutterEngine!!.dart
    }

    @After
    fun tearDown() {
        // Players a test already closed are skipped, so each player is closed once.
        players.filter { !it.get().isDestroyed }.forEach { CourseKit.close(it) }
        CourseKit.tearDown()
    }

    /**
     * Row is the section index in the course. Data defaults to CourseKit's course map, and tests
     * pass an edited map to set a record or a cover.
     */
    private fun open(row: Int, data: Map<String, Any> = CourseKit.course()) = openPlayer(host, row, data).also { players += it }

    private fun <T : Activity> start(type: Class<T>, intent: Intent): T {
        // The intent must name the expected activity before it is built, so a screen started for
        // the wrong target fails here rather than later.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Plays row 1 and opens the menu as the page does (the page pauses under it); the menu's intent. */
    private fun openMenu(data: Map<String, Any> = CourseKit.course()): Pair<ActivityController<PlayerActivity>, Intent> {
        val controller = open(1, data)
        // Row 1 is section-2, and the menu button is tapped only once it plays.
        until { controller.get().playing("section-2") }
        controller.get().click(R.id.superplayer_tc_menu)
        // Pausing the controller plays the part of the player page going to the background under
        // the menu.
        controller.pause()
        // The controller is returned too, so tests can resume and pause the player after changing
        // settings.
        return controller to shadowOf(controller.get()).nextStartedActivity
    }

    private fun PlayerMenu.title(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.item_menu_text).text.toString()

    /**
     * The last message with that name is returned, so earlier sends of the same name are ignored.
     */
    private fun sentToDart(name: String) = dart.sent.lastOrNull { it.name == name }

    /** Solves PlayerVerify's sum (after one wrong answer, which it refuses with a new sum); its result code. */
    private fun solve(intent: Intent): Int {
        val verify = start(PlayerVerify::class.java, intent)
        val digits = listOf(R.id.verify_btn_0, R.id.verify_btn_1, R.id.verify_btn_2, R.id.verify_btn_3, R.id.verify_btn_4,
            R.id.verify_btn_5, R.id.verify_btn_6, R.id.verify_btn_7, R.id.verify_btn_8, R.id.verify_btn_9)
        // The expected answer is first × second + third, read from the screen; for example 3, 4
        // and 5 give 17.
        fun sum() = verify.text(R.id.first_num).toInt() * verify.text(R.id.second_num).toInt() + verify.text(R.id.third_num).toInt()
        // Each answer is typed as two zero-padded digit keys, so 7 is entered as 0 then 7, and 17
        // as 1 then 7.
        fun enter(n: Int) = "%02d".format(n).forEach { verify.click(digits[it - '0']) }
        // One more than the sum is wrong on purpose. The screen must show its error mark and stay
        // open, and sum() is read afresh for the second try.
        enter(sum() + 1)
        assertEquals(View.VISIBLE, verify.findViewById<View>(R.id.verify_error_img).visibility)
        assertFalse(verify.isFinishing)
        enter(sum())
        assertTrue(verify.isFinishing)
        // This is the result code the verify screen set before finishing, which the caller
        // receives later.
        return shadowOf(verify).resultCode
    }

    @Test
    fun watchedSpansReachDartAndAreUploadedOnce() {
        // The first section's server record says seconds 10 to 20 were watched; JSONPath writes
        // this into the course map before opening.
        val data = CourseKit.course().also { JSONPath.set(it, "$.chapterList[0].itemList[0].getRecord.intervals", "[[10, 20]]") }
        val controller = open(0, data)
        val player = controller.get()
        // section 1 goes on from its record's end, 20 s; 3 s are watched, then the page is left
        until { player.playing("section-1") }
        // A little over 3 s of play, so the saved span runs from 20 to 23.
        CourseKit.idleFor(3100)
        // Pausing the page is what makes the watched span appear in the database.
        controller.pause()
        until { db { queryAllSectionHistory("course-1", "section-1") }.isNotEmpty() }
        assertEquals(listOf(20L to 23L), db { queryAllSectionHistory("course-1", "section-1") }.map { it.start to it.end })
        CourseKit.close(controller)

        // merged with the server's [[10, 20]]
        val expected = JSON.parseArray("""[{"aiCourseItemId":"section-1","intervals":"[[10, 23]]","lastTime":23,"validDuration":14}]""")
        val callback = sentToDart("play_callback")!!.value as Map<*, *>
        assertEquals(expected, JSON.parseArray(callback["validDurationArray"] as String))
        assertEquals(0, callback["sectionIndex"])
        assertEquals(false, callback["isCollect"])

        val work = WorkManager.getInstance(app).getWorkInfosByTag(UploadWorker::class.java.name).get().single()
        // The upload is a WorkManager job tagged with UploadWorker's class name. The test driver
        // marks its constraints as met so it runs at once.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        // This reads the next request the mock server received.
        val upload = request()
        assertEquals("/app/v1/AICourse/item/read/record/v1", upload.path)
        assertEquals(TOKEN, upload.getHeader("token"))
        // The body uploaded is the same merged array that Dart received.
        assertEquals(expected, JSON.parseArray(upload.body.readUtf8()))
        // uploaded history is deleted, so it is not sent again
        until { db { queryAllHistory("course-1") }.isEmpty() }
    }

    @Test
    fun lastTimeIsTheEndOfTheLatestWatchedSpan() {
        // a span saved before, further on than the one watched now (from the record's 20 s to 23 s)
        db { insertHistory(History(start = 30, end = 40, courseId = "course-1", sectionId = "section-1", date = today)) }
        val controller = open(0)
        until { controller.get().playing("section-1") }
        CourseKit.idleFor(3100)
        controller.pause()
        // Two rows are expected: the older 30–40 span and the new 20–23 one.
        until { db { queryAllSectionHistory("course-1", "section-1") }.size == 2 }
        CourseKit.close(controller)
        fun lastTime(json: String) = JSON.parseArray(json).getJSONObject(0).getLongValue("lastTime")
        // lastTime is 23 rather than 40: the end of the span watched last, not the largest end
        // stored.
        assertEquals(23L, lastTime((sentToDart("play_callback")!!.value as Map<*, *>)["validDurationArray"] as String))
        val work = WorkManager.getInstance(app).getWorkInfosByTag(UploadWorker::class.java.name).get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        assertEquals(23L, lastTime(request().body.readUtf8()))
    }

    @Test
    fun spansMergeIntoIntervalsWithTheServersRecord() {
        // The spans are given out of order. 0–3 and 3–4 touch and merge into 0–4, while 5–10 and
        // 12–15 stay apart because 10 < 12.
        fun spans() = listOf(5L to 10L, 0L to 3L, 3L to 4L, 12L to 15L)
            .map { History(start = it.first, end = it.second, courseId = "c", sectionId = "s", date = today) }.toMutableList()
        assertEquals(listOf(listOf(0L, 4L), listOf(5L, 10L), listOf(12L, 15L)), UploadWorker.processPerSection(spans(), null))
        val record = Record("s", "[[9, 13], [30, 40]]", 40, 16, "c")
        // With the record, 5–10 overlaps 9–13 to give 5–13, which then overlaps 12–15 to give
        // 5–15. 30–40 comes from the record alone.
        assertEquals(listOf(listOf(0L, 4L), listOf(5L, 15L), listOf(30L, 40L)), UploadWorker.processPerSection(spans(), record))
        // With no local spans the result is empty, even though the record has intervals.
        assertEquals(emptyList<List<Long>>(), UploadWorker.processPerSection(mutableListOf(), record))
    }

    @Test
    fun aDurationLimitStopsPlayUntilTheSumIsSolved() {
        // one second left of a 10-minute limit
        db { insertCountDown(CountDown("course-1", CountDown.TYPE_DURATION, 600, 1, today)) }
        val player = open(1).get()
        val overlay = player.findViewById<View>(R.id.superplayer_timeout_view)
        // Once the last second runs out, the timeout overlay covers the player, and the player
        // must be paused beneath it.
        until { overlay.visibility == View.VISIBLE }
        assertEquals(PlayerState.PAUSE, player.superPlayer().playerState)
        until { db { findHasCountDown("course-1") }!!.rest == 0 }

        overlay.findViewById<View>(R.id.timeout_resume).performClick()
        // Resuming goes through the verify screen, started for a result.
        val verify = shadowOf(player).nextStartedActivityForResult
        assertEquals(Activity.RESULT_OK, solve(verify.intent))
        // The result is delivered back to the player by hand through its shadow.
        shadowOf(player).receiveResult(verify.intent, Activity.RESULT_OK, null)
        until { player.playing("section-2") && overlay.visibility == View.GONE }
        // Solving the sum refills the limit to its full 600 s.
        until { db { findHasCountDown("course-1") }!!.rest == 600 }
        // paused by hand, it stays paused when a later timeout ends
        player.findViewById<View>(R.id.superplayer_iv_pause).performClick()
        // A timeout start and end are sent through TimeoutUtil; the test expects the end not to
        // resume a player paused by hand.
        TimeoutUtil.sendTimeout(true)
        TimeoutUtil.sendTimeout(false)
        assertEquals(PlayerState.PAUSE, player.superPlayer().playerState)
    }

    @Test
    fun aDurationLimitUsedUpOnAnEarlierDayIsRefilled() {
        // The limit was left with no seconds on an earlier day.
        db { insertCountDown(CountDown("course-1", CountDown.TYPE_DURATION, 600, 0, "2020-01-01")) }
        val player = open(1).get()
        // Opening on a new day refills rest to 600, and play goes ahead.
        until { db { findHasCountDown("course-1") }!!.rest == 600 && player.playing("section-2") }
    }

    @Test
    fun historyIsDatedOnTheTwentyFourHourClock() {
        val zone = TimeZone.getDefault()
        // a zone where it is now 15:30
        val offset = ((15 * 60 + 30 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60) % 1440 + 1440) % 1440
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+%02d:%02d".format(offset / 60, offset % 60)))
        try {
            val controller = open(0)
            until { controller.get().playing("section-1") }
            CourseKit.idleFor(2100)
            controller.pause()
            until { db { queryAllSectionHistory("course-1", "section-1") }.isNotEmpty() }
            // Characters 11 to 13 are the hour of a yyyy-MM-dd HH… date; a 12-hour clock would
            // give 03 instead of 15.
            assertEquals("15", db { queryAllSectionHistory("course-1", "section-1") }.single().date.substring(11, 13))
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun theListIsFilledAgainAfterClear() {
        val player = open(0).get()
        until { player.playing("section-1") }
        val list = player.findViewById<RecyclerView>(R.id.superplayer_recycler_view)
        val adapter = list.adapter as PlayerListAdapter
        // After clear, two models from ModelProvider are added back. After 100 ms for layout, the
        // list must show exactly two rows.
        adapter.clear()
        ModelProvider.getList().take(2).forEach { adapter.addSuperPlayerModel(it) }
        CourseKit.idleFor(100)
        assertEquals(2, list.childCount)
    }

    @Test
    fun anotherSectionStartsWhereItWasLeftAndTheLeftOneKeepsItsPosition() {
        val player = open(0).get()
        until { player.playing("section-1") }
        // The first section's model is kept so its lastPlay can be read after the switch.
        val first = player.superPlayer().playingVideoModel!!
        CourseKit.idleFor(3100)
        val list = player.findViewById<RecyclerView>(R.id.superplayer_recycler_view)
        // Tapping the title of row 1 switches playback to section-2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.superplayer_tv).performClick()
        until { player.playing("section-2") }
        // The section left behind keeps 23 s, where it stopped, while section-2, having no record,
        // starts at 0.
        assertEquals(23L to 0L, first.lastPlay to player.superPlayer().playingVideoModel!!.lastPlay)
        // and the span watched before the switch is kept
        until { db { queryAllSectionHistory("course-1", "section-1") }.map { it.start to it.end } == listOf(20L to 23L) }
    }

    /**
     * This passes if a PointProgressBar built from a context alone can be laid out without
     * throwing.
     */
    @Test
    fun aProgressBarMadeInCodeTakesASize() = PointProgressBar(app).layout(0, 0, 100, 10)

    @Test
    fun holdingTheLockUnlocksOnceWithoutAFailure() {
        val lock = open(0).get().findViewById<UnlockLayout>(R.id.superplayer_iv_lock)
        val said = mutableListOf<String>()
        lock.setUnlockListener(object : UnlockLayout.OnUnlockListener {
            override fun startUnlock() {}
            override fun unlockSuccess() { said += "success" }
            override fun unlockFailed() { said += "failed" }
        })
        val t = SystemClock.uptimeMillis()
        // The finger goes down and is held; the listener must report on its own before the finger
        // lifts.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        until { said.isNotEmpty() }
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Lifting after the unlock must add neither a failure nor a second success.
        assertEquals(listOf("success"), said)
    }

    @Test
    fun aFavouriteTheServerRefusesLeavesTheItemAsItWas() {
        val crashes = mutableListOf<Throwable>()
        // Crashes on any thread are collected, so a refusal handled in the background that throws
        // still fails the test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        val answers = CourseKit.server.dispatcher
        try {
            val menu = start(PlayerMenu::class.java, openMenu().second)
            // From here on, every request is answered with a 500.
            CourseKit.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
            }
            menu.click(R.id.menu_item_favorite)
            assertEquals("/app/aiCourse/collect", request().path)
            // This gives the background handling of the refusal time to run before the checks.
            Thread.sleep(500)
            assertEquals(emptyList<Throwable>(), crashes)
            assertEquals("收藏", menu.title(R.id.menu_item_favorite))
        } finally {
            // The server's normal answers and the default handler are put back for the tests that
            // follow.
            CourseKit.server.dispatcher = answers
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
    }

    @Test
    fun anExpiredLimitBlocksPlay() {
        db { insertCountDown(CountDown("course-1", CountDown.TYPE_EPISODE, 2, 0, today)) }
        val player = open(0).get()
        until { player.findViewById<View>(R.id.superplayer_timeout_view).visibility == View.VISIBLE }
        val list = player.findViewById<RecyclerView>(R.id.superplayer_recycler_view)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.superplayer_tv).performClick()
        // While the limit has run out, tapping another row shows the timeout toast instead of
        // playing.
        assertEquals("定时时间到了~", ShadowToast.getTextOfLatestToast())
        CourseKit.idleFor(1000)
        assertNull(player.superPlayer().playingVideoModel)
        // Nothing was loaded, so the player stays in INIT.
        assertEquals(PlayerState.INIT, player.superPlayer().playerState)
    }

    @Test
    fun menuSharesFavouritesAndCasts() {
        // The cover is served by the mock server, so fetching the thumbnail shows up as a request.
        val cover = CourseKit.server.url("/cover.png").toString()
        val (_, menuIntent) = openMenu(CourseKit.course().apply { put("imgCover", cover) })
        val menu = start(PlayerMenu::class.java, menuIntent)
        // Before any timer is set, the timer item shows its default title.
        assertEquals("定时关闭", menu.title(R.id.menu_item_timer))

        assertEquals("收藏", menu.title(R.id.menu_item_favorite))
        menu.click(R.id.menu_item_favorite)
        val collect = request()
        assertEquals("/app/aiCourse/collect", collect.path)
        assertEquals(TOKEN, collect.getHeader("token"))
        // The favourite request posts the course's sku and spu ids as JSON, with the token header.
        assertEquals(JSON.parseObject("""{"aiCourseSkuId":"course-1","aiCourseSpuId":"spu-1"}"""), JSON.parseObject(collect.body.readUtf8()))
        // The title changes only after the server has answered.
        until { menu.title(R.id.menu_item_favorite) == "已收藏" }

        menu.click(R.id.menu_item_cast)
        assertTrue(menu.isFinishing)

        // A fresh menu is built from the same intent, since the first one is finishing.
        val menu2 = start(PlayerMenu::class.java, menuIntent)
        menu2.click(R.id.menu_item_share)
        assertTrue(menu2.isFinishing)
        val share = start(PlayerShare::class.java, shadowOf(menu2).nextStartedActivity)
        // Collects the view and all its descendants depth first, so the share items are found
        // however deeply the layout nests them.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // The chat item is picked by its label text.
        val session = views(share.window.decorView).first { it is MenuItemView && it.findViewById<TextView>(R.id.item_menu_text).text == "微信" }
        session.performClick()
        // the course cover becomes the thumbnail; with no WeChat here, the SDK sends nothing
        assertEquals("/cover.png", request().path)
        CourseKit.idleFor(500)
        assertNull(shadowOf(share).nextStartedActivity)
        // a body that is no picture gives no thumbnail (Robolectric decodes it, as Android does, to null)
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // readByteArray is a suspend function, so it runs inside runBlocking; an empty array means
        // no thumbnail.
        assertEquals(0, runBlocking { share.readByteArray(CourseKit.server.url("/no-picture").toString()) }.size)
    }

    @Test
    fun timerIsVerifiedChosenSavedAndShown() {
        val (controller, menuIntent) = openMenu()
        val menu = start(PlayerMenu::class.java, menuIntent)
        menu.click(R.id.menu_item_timer)
        val verify = shadowOf(menu).nextStartedActivityForResult
        // Setting a timer is guarded by the same sum.
        assertEquals(Activity.RESULT_OK, solve(verify.intent))
        shadowOf(menu).receiveResult(verify.intent, Activity.RESULT_OK, null)
        assertTrue(menu.isFinishing)
        // After verifying, the menu finishes and starts the timer screen.
        val timerIntent = shadowOf(menu).nextStartedActivity

        val timer = start(PlayerTimer::class.java, timerIntent)
        timer.click(R.id.timer_item_episode_two)
        assertEquals("播完两集后停止播放", ShadowToast.getTextOfLatestToast())
        // the playing section counts as the first of the two
        until { db { findHasCountDown("course-1") }?.let { it.type to it.rest } == (CountDown.TYPE_EPISODE to 1) }
        controller.resume()
        controller.pause()
        val menu2 = start(PlayerMenu::class.java, menuIntent)
        // The reopened menu shows the limit now in force as the timer item's title.
        assertEquals("2集", menu2.title(R.id.menu_item_timer))

        val timer2 = start(PlayerTimer::class.java, timerIntent)
        // The option in force is shown in white.
        assertEquals(Color.WHITE, timer2.findViewById<TextView>(R.id.timer_item_episode_two).currentTextColor)
        timer2.click(R.id.timer_item_duration_custom)
        val wheel = start(PlayerWheel::class.java, shadowOf(timer2).nextStartedActivity)
        val hours = wheel.findViewById<WheelView>(R.id.layout_wheel)
        // One wheel row is 40 dp, converted to pixels with the screen density.
        val step = 40 * hours.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        // The finger goes down two rows' height into the wheel and moves up by one row, so the
        // wheel scrolls by one row.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 2 * step, MotionEvent.ACTION_MOVE to step, MotionEvent.ACTION_UP to step)) {
            hours.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        }
        wheel.click(R.id.wheel_confirm)
        // a custom hour: 3600 s marked by one more second, told apart from a preset
        assertEquals("1小时后停止播放", ShadowToast.getTextOfLatestToast())
        until { db { findHasCountDown("course-1") }?.let { it.type to it.value } == (CountDown.TYPE_DURATION to 3601) }
        val timer3 = start(PlayerTimer::class.java, timerIntent)
        // The custom option is the one highlighted when the timer screen opens again.
        assertEquals(Color.WHITE, timer3.findViewById<TextView>(R.id.timer_item_duration_custom).currentTextColor)
    }

    @Test
    fun aFinishedSectionClocksInThenOffersDetailsOrThePoster() {
        val player = open(0).get()
        until { player.playing("section-1") }
        // The clock runs for 40 s so that section-1 ends and its completion request is made.
        CourseKit.idleFor(40_000)
        val learn = request()
        assertEquals("/mall/MyChockIn/learnComplete", learn.path)
        assertEquals(TOKEN, learn.getHeader("token"))
        assertEquals(JSON.parseObject("""{"itemId":"section-1","activityId":"activity-1"}"""), JSON.parseObject(learn.body.readUtf8()))
        // Both the Dart message and the started dialog must exist. peek leaves the intent in place
        // for the next line to take.
        until { sentToDart("learn_complete") != null && shadowOf(player).peekNextStartedActivity() != null }
        val dialogIntent = shadowOf(player).nextStartedActivity

        val details = start(DialogComplete::class.java, dialogIntent)
        details.click(R.id.goto_detail)
        until { sentToDart("see_details") != null && details.isFinishing }
        // Going to the details finishes the player as well.
        assertTrue(player.isFinishing)

        // A second dialog from the same intent is used to test the share branch.
        val dialog = start(DialogComplete::class.java, dialogIntent)
        dialog.click(R.id.complete_share)
        assertTrue(dialog.isFinishing)
        val poster = start(PlayerComplete::class.java, shadowOf(dialog).nextStartedActivity)
        assertEquals("已打卡3天", poster.text(R.id.screenshot_days))
        poster.click(R.id.menu_session)
        // no WeChat here: nothing is shared, so no clock-in
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast())
        // saved to the gallery (MediaStore; its first picture here), then the clock-in
        val picture = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), picture)
        poster.click(R.id.menu_saveimg)
        // The picture row is inserted with the image/png type.
        assertEquals("image/png", shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString("mime_type"))
        // Bytes 1 to 3 of a PNG file read "PNG", after the 0x89 first byte of its signature.
        assertEquals("PNG", String(picture.toByteArray(), 1, 3))
        val clockIn = request()
        // The clock-in path ends with the course's activity id.
        assertEquals("/mall/MyChockIn/chockIn/activity-1", clockIn.path)
        assertEquals(TOKEN, clockIn.getHeader("token"))
        until { sentToDart("share_complete") != null && poster.isFinishing }
        assertEquals("打卡分享成功~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun demoMainActivityPlaysTheCourseInItsAssets() {
        // The parsed course has the id another, so the later check shows the demo screen replaced
        // it with the course from its assets.
        ModelParser.parse(CourseKit.course().apply { put("id", "another") })
        // Both indexes are reset so the player starts on the first section of the first chapter.
        ModelProvider.chapterIndex = 0
        ModelProvider.sectionIndex = 0
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first Button of the screen's root layout opens the player.
        val layout = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (layout.getChildAt(0) as Button).performClick()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // It is added to players so that tearDown closes it.
        players += controller
        assertEquals("course-1", ModelProvider.getCourseId())
        until { controller.get().playing("section-1") }
    }
}
