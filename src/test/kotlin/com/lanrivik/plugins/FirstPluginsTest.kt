/*
 * Exercises the smaller plugins the host registers, each through invoke on the Dart side: screen
 * keep-on and brightness, music-stream volume, the update call that opens a market page, the PDF
 * and Word material viewers, and the platform-version call. startHost grants the notification
 * permission before building MainActivity, so no permission request comes up at start. The fields
 * are set at construction, and JUnit makes one instance per test method, so each test has its own
 * host. nextStarted pops started intents in order; each call takes one away.
 */
package com.lanrivik.plugins

import android.Manifest
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.view.WindowManager
import com.example.lanrivik_app.MainActivity
import com.lanrivik.plugins.material.PDFActivity
import io.flutter.embedding.engine.DartSide
import io.flutter.embedding.engine.DartSide.Reply.Kind
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import plugins.lanrivik.lanrivik_screen.LJGScreenPlugin
import java.io.File

/** The app's launcher, which joins the plugins; with notifications granted it asks for nothing at start. */
fun startHost(): ActivityController<MainActivity> {
    // Granted at the application level before setup, so the host has nothing to ask for.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

@RunWith(RobolectricTestRunner::class)
class FirstPluginsTest {
    /**
     * Built in the constructor, so each test method gets its own host activity.
     */
    private val controller = startHost()
    private val activity = controller.get()
    private val dart: DartSide = activity.flutterEngine!!.dart

    /**
     * Each call consumes the oldest intent that the activity started.
     */
    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun screenKeepsOnAndSetsBrightness() {
        // Keep-on starts off; setting it to true puts FLAG_KEEP_SCREEN_ON on the window.
        assertEquals(false, dart.invoke("com.lanrivik.plugins/screen", "isKeepOn").value)
        dart.invoke("com.lanrivik.plugins/screen", "keepOn", mapOf("keepOn" to true))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(true, dart.invoke("com.lanrivik.plugins/screen", "isKeepOn").value)
        // Brightness reads 0.5 before any is set.
        assertEquals(0.5f, dart.invoke("com.lanrivik.plugins/screen", "getBrightness").value)
        // A double 0.3 is sent and comes back as the float 0.3f.
        dart.invoke("com.lanrivik.plugins/screen", "setBrightness", mapOf("brightness" to 0.3))
        assertEquals(0.3f, dart.invoke("com.lanrivik.plugins/screen", "getBrightness").value)
        dart.invoke("com.lanrivik.plugins/screen", "keepOn", mapOf("keepOn" to false))
        assertEquals(false, dart.invoke("com.lanrivik.plugins/screen", "isKeepOn").value)
        // an engine that never had an activity lets both screen plugins go
        FlutterEngine(activity).plugins.apply { add(LJGScreenPlugin()); add(com.lanrivik.plugins.screen.LJGScreenPlugin()) }.removeAll()
    }

    @Test
    fun volumeReadsAndSetsTheMusicStream() {
        // The maximum is the music stream's, as the AudioManager reports it.
        val max = dart.invoke("com.lanrivik.plugins/volume", "getMaxVolume").value as Int
        val audio = activity.getSystemService(AudioManager::class.java)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), max)
        // Sets one step below the maximum, with no UI and no sound, and reads the same value back.
        val set = dart.invoke("com.lanrivik.plugins/volume", "setVolume",
            mapOf("volume" to max - 1, "showUI" to false, "playSound" to false))
        assertEquals(Kind.SUCCESS, set.kind)
        assertEquals(max - 1, dart.invoke("com.lanrivik.plugins/volume", "getVolume").value)
        // showUI and playSound are required: the call fails and the volume stays.
        val missing = dart.invoke("com.lanrivik.plugins/volume", "setVolume", mapOf("volume" to 1))
        assertEquals(Kind.ERROR, missing.kind)
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun updateOpensTheMakersMarket() {
        // With this brand, the update call targets that maker's market package for the app's id
        // and answers 1.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "HUAWEI")
        assertEquals(1, dart.invoke("com.lanrivik.app/update", "update").value)
        val market = nextStarted()
        assertEquals(Uri.parse("market://details?id=com.melvilia.app"), market.data)
        assertEquals("com.huawei.appmarket", market.`package`)
        // For any other brand the intent has no package, so any market handler may take it.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "other")
        dart.invoke("com.lanrivik.app/update", "update")
        assertNull(nextStarted().`package`)
        // Only update is handled on this channel.
        assertEquals(Kind.NOT_IMPLEMENTED, dart.invoke("com.lanrivik.app/update", "check").kind)
    }

    @Test
    fun materialOpensPdfAndWord() {
        // A minimal PDF, a header and an end marker, is enough for the viewer activity to start.
        val pdf = File(activity.filesDir, "book.pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        assertEquals(Kind.SUCCESS, dart.invoke("lanrivik_material", "pdf", mapOf("path" to pdf.path)).kind)
        val shown = nextStarted()
        assertEquals(PDFActivity::class.java.name, shown.component!!.className)
        // PDFActivity is built from the very intent the plugin started, and must show its title.
        val pdfActivity = Robolectric.buildActivity(PDFActivity::class.java, shown).setup().get()
        assertEquals("教辅资料", pdfActivity.supportActionBar!!.title)

        val doc = File(activity.filesDir, "notes.docx").apply { writeText("doc") }
        assertEquals(Kind.SUCCESS, dart.invoke("lanrivik_material", "word", mapOf("path" to doc.path)).kind)
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Word files leave as a content URI from the app's FileProvider under its files path, not
        // as a file path.
        assertEquals("content://com.melvilia.app.fileprovider/files/notes.docx", view.data.toString())
        // The viewer receives read permission on that URI.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // A pdf call with no path is an error; an unknown method is not implemented.
        assertEquals(Kind.ERROR, dart.invoke("lanrivik_material", "pdf", emptyMap<String, Any>()).kind)
        assertEquals(Kind.NOT_IMPLEMENTED, dart.invoke("lanrivik_material", "ppt").kind)
    }

    @Test
    fun pubsAnswersThePlatformVersion() {
        // The answer is "Android " followed by the release string.
        assertEquals("Android ${Build.VERSION.RELEASE}", dart.invoke("lanrivik_pubs", "getPlatformVersion").value)
        assertEquals(Kind.NOT_IMPLEMENTED, dart.invoke("lanrivik_pubs", "other").kind)
    }
}
