package com.example.lanrivik_app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import io.flutter.embedding.engine.DartSide
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.net.URLDecoder
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command: the launcher MainActivity under Robolectric (Android's stand-in), with the Flutter stand-in's
 * Dart side as a console. Each line of standard input is `<channel> <method> [JSON arguments]`; the console sends
 * it and prints the reply, every call, event and route the native side sent to Dart, and the activity in front; a line
 * `media <url or path> <ms>` tells the device's MediaPlayer how long that source lasts, `wait <ms>` lets that much of
 * the device's time pass, and `exit` (or the end of the input) ends it.
 * Activities that the app starts are started, as Android would.
 */
@RunWith(RobolectricTestRunner::class)
class Console {
    private val screens = ArrayList<Activity>()
    private val listened = HashSet<String>()
    /** How long each source named by a `media` line lasts, in ms. */
    private val media = HashMap<String, Int>()

    @Test
    fun run() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        screens += main
        val dart = main.flutterEngine!!.dart
        println("initial route ${dart.initialRoute}, shell args ${dart.shellArgs}")
        report(dart)
        // The device's MediaPlayer decodes nothing: a source lasts what a `media` line said, also where the app reaches
        // it through its caching proxy (http://127.0.0.1:<port>/<the URL, encoded>).
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val path = ReflectionHelpers.getField<String>(source, "dataSource")
            (media[path] ?: media[URLDecoder.decode(path.substringAfterLast('/'), "UTF-8")])?.let { ShadowMediaPlayer.MediaInfo(it, 0) }
        }
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line == "exit") break
            val words = line.split(Regex("\\s+"), 3)
            if (words.size < 2) {
                println("usage: <channel> <method> [JSON arguments], media <url or path> <ms>, wait <ms>, or exit")
                continue
            }
            if (words[0] == "media" && words.size == 3) {
                media[words[1]] = words[2].toInt()
                println("media ${words[1]} lasts ${words[2]} ms")
                continue
            }
            if (words[0] == "wait") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
                report(dart)
                continue
            }
            val reply = dart.invoke(words[0], words[1], words.getOrNull(2)?.let { plain(JSONTokener(it).nextValue()) })
            val deadline = System.currentTimeMillis() + 5000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (reply.done || System.currentTimeMillis() > deadline) break
                Thread.sleep(10)
            }
            println(if (reply.done) "reply: $reply" else "no reply")
            report(dart)
        }
    }

    /** Dart listens on each event channel as it appears, as the app's pages do. */
    private fun listenToNewChannels(dart: DartSide) {
        for (channel in dart.channels() - listened) {
            listened += channel
            try {
                dart.listen(channel)
            } catch (_: IllegalStateException) {
                // a method channel
            }
        }
    }

    private fun report(dart: DartSide) {
        listenToNewChannels(dart)
        shadowOf(Looper.getMainLooper()).idle()
        dart.take().forEach { println("to dart: $it") }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: shadowOf(screens.last()).nextStartedActivity ?: break
            val screen = intent.component?.let { Class.forName(it.className) }
            if (screen == null || !Activity::class.java.isAssignableFrom(screen)) {
                println("opened outside the app: $intent")
                continue
            }
            @Suppress("UNCHECKED_CAST")
            screens += Robolectric.buildActivity(screen as Class<Activity>, intent).setup().get()
        }
        screens.removeAll { it.isFinishing || it.isDestroyed }
        println("in front: ${screens.last().javaClass.name}")
    }

    private fun plain(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { plain(json.get(it)) }
        is JSONArray -> (0 until json.length()).map { plain(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Console::class.java)
            result.failures.forEach { println(it.trace) }
            // the app's own threads (analytics, the local web server, ...) would keep the JVM up
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
