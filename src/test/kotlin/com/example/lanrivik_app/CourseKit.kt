package com.example.lanrivik_app

import android.content.Context
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.alibaba.fastjson2.JSON
import com.tencent.liteav.demo.superplayer.database.PlayerDatabase
import com.tencent.liteav.demo.superplayer.database.PlayerDatabaseProvider
import com.tencent.liteav.demo.superplayer.database.repo.PlayerRepository
import com.tencent.liteav.demo.superplayer.util.CountDownUtil
import com.tencent.liteav.demo.player.PlayerActivity
import com.tencent.liteav.demo.player.R
import com.tencent.liteav.demo.player.viewmodel.UploadWorker
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState
import com.tencent.liteav.demo.superplayer.SuperPlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Shared set-up of the course tests: a fresh database, WorkManager for tests, the course's videos known to MediaPlayer. */
object CourseKit {
    const val CHANNEL = "lanrivik_mini_video_player"
    val app: Context get() = RuntimeEnvironment.getApplication()
    val repository: PlayerRepository get() = (app as PlayerDatabaseProvider).playerRepository

    /** assets/data.json, the demo course, as Dart hands it over (a map). */
    fun course(): HashMap<String, Any> = JSON.parseObject(app.assets.open("data.json").reader().readText())

    const val TOKEN = "token-1"

    /** What the course API answers as data, by path (status 200 for all). */
    private val answers = mapOf("/app/aiCourse/collect" to "1", "/app/v1/AICourse/item/read/record/v1" to "1",
        "/mall/MyChockIn/learnComplete" to "\"ok\"")

    /** The course API on this machine; HttpManager reaches it through the setting course.api. */
    val server: MockWebServer by lazy {
        val cover = app.resources.openRawResource(R.mipmap.default_cover_light).readBytes()
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = if (request.path == "/cover.png") {
                    MockResponse().setBody(Buffer().write(cover))
                } else {
                    MockResponse().setBody("""{"status":200,"data":${answers[request.path]},"msg":"ok"}""")
                }
            }
            start()
            System.setProperty("course.api", url("/").toString())
        }
    }

    /** The next request the course API gets (within 5 s; the main looper runs meanwhile). */
    fun request(): RecordedRequest {
        var request: RecordedRequest? = null
        until { server.takeRequest(10, TimeUnit.MILLISECONDS).also { request = it } != null }
        return request!!
    }

    /** A fresh start; the host activity, with the plugins joined. */
    fun setUp(): MainActivity {
        while (server.takeRequest(1, TimeUnit.MILLISECONDS) != null) continue
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.token", TOKEN).commit()
        ReflectionHelpers.setStaticField(PlayerDatabase::class.java, "INSTANCE", null)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        for ((section, seconds) in listOf(1 to 60, 2 to 90, 3 to 75, 4 to 80)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl(section)), ShadowMediaPlayer.MediaInfo(seconds * 1000, 0))
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun tearDown() {
        CountDownUtil.getInstance().pause()
        (app as PlayerDatabaseProvider).playerDatabase.close()
    }

    /** Opens the player as Dart does (play_video) on the first chapter's [row]. */
    fun openPlayer(host: MainActivity, row: Int, data: Map<String, Any> = course()): ActivityController<PlayerActivity> {
        val args = mapOf("data" to data, "sectionIndex" to 0, "rowIndex" to row, "sliderEnable" to true)
        check(host.flutterEngine!!.dart.invoke(CHANNEL, "play_video", args).value == true)
        val started = shadowOf(host).nextStartedActivity
        check(started.component!!.className == PlayerActivity::class.java.name)
        return Robolectric.buildActivity(PlayerActivity::class.java, started).setup()
    }

    /** Leaves the player as the user does; waits until it has handed its history on and queued the upload. */
    fun close(controller: ActivityController<PlayerActivity>) {
        controller.pause().stop().destroy()
        until { WorkManager.getInstance(app).getWorkInfosByTag(UploadWorker::class.java.name).get().isNotEmpty() }
    }

    fun PlayerActivity.superPlayer(): SuperPlayerView = findViewById(R.id.superVodPlayerView)

    fun PlayerActivity.playing(section: String) =
        superPlayer().playerState == PlayerState.PLAYING && superPlayer().playingVideoModel?.sectionId == section

    fun videoUrl(section: Int) = "https://video.example/course-1/section-$section.mp4"

    /** Room refuses the main thread: reads go through IO. */
    fun <T> db(block: PlayerRepository.() -> T): T = runBlocking(Dispatchers.IO) { repository.block() }

    /** Lets [ms] of main-looper time pass (media plays on it). */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [done] holds; background work (IO, OkHttp) posts back to it. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(5)
        }
    }
}
