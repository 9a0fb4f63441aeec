package com.example.lanrivik_app

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.alibaba.fastjson2.JSON
import com.tencent.liteav.demo.superplayer.database.PlayerDatabase
import com.tencent.liteav.demo.superplayer.database.PlayerDatabaseProvider
import com.tencent.liteav.demo.superplayer.database.repo.PlayerRepository
import com.tencent.liteav.demo.superplayer.util.CountDownUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Hosts the plugins as the app's MainActivity does: the registrant, then the plugins it adds itself. */
class CourseHost : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        flutterEngine.plugins.add(CoursePlugin())
    }
}

/** Shared set-up of the course tests: a fresh database, WorkManager for tests, the course's videos known to MediaPlayer. */
object CourseKit {
    const val CHANNEL = "lanrivik_mini_video_player"
    val app: Context get() = RuntimeEnvironment.getApplication()
    val repository: PlayerRepository get() = (app as PlayerDatabaseProvider).playerRepository

    /** assets/data.json, the demo course, as Dart hands it over (a map). */
    fun course(): HashMap<String, Any> = JSON.parseObject(app.assets.open("data.json").reader().readText())

    fun setUp() {
        ReflectionHelpers.setStaticField(PlayerDatabase::class.java, "INSTANCE", null)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        for ((section, seconds) in listOf(1 to 60, 2 to 90, 3 to 75, 4 to 80)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl(section)), ShadowMediaPlayer.MediaInfo(seconds * 1000, 0))
        }
    }

    fun tearDown() {
        CountDownUtil.getInstance().pause()
        (app as PlayerDatabaseProvider).playerDatabase.close()
    }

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
