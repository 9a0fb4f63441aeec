/*
 * Drives the speech plugin as Dart would, through the Flutter engine of a Robolectric host
 * activity: calls go out on CHANNEL, and the event maps the plugin sends on EVENTS are collected
 * and compared. The recognizer's callbacks are fired by hand through Robolectric's speech
 * recognizer shadow, so each test decides what was heard and in which order.
 */
package com.lanrivik.plugins.speech

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.lanrivik.plugins.startHost
import io.flutter.embedding.engine.DartSide
import io.flutter.embedding.engine.DartSide.Reply.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

private const val CHANNEL = "com.lanrivik.plugins/speech"
private const val EVENTS = "com.lanrivik.plugins/speech.event"

@RunWith(RobolectricTestRunner::class)
class SpeechPluginTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host activity and
     * engine.
     */
    private val controller = startHost()
    private val activity = controller.get()
    private val dart: DartSide = activity.flutterEngine!!.dart

    /**
     * Registers a service that answers RecognitionService.SERVICE_INTERFACE, the intent Android
     * queries to find a recognizer. It also listens on EVENTS before any call so that the init
     * event is kept.
     */
    init {
        // the device's speech recognition service
        val service = ComponentName("com.example.asr", "com.example.asr.RecognitionService")
        shadowOf(activity.packageManager).addServiceIfNotPresent(service)
        shadowOf(activity.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        dart.listen(EVENTS)
    }

    /**
     * Runs only the tasks already queued on the main looper, not ones posted for later.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Events to Dart, less the values that the speech stand-in makes (volume level, error text). */
    private fun events(): List<Any?> = dart.take().filter { it.channel == EVENTS }.map { (it.value as Map<*, *>) - "volume" - "description" }

    /**
     * The results bundle a recognizer hands its listener, with [text] as the one candidate.
     */
    private fun heard(text: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }

    @Test
    fun recognitionEventsReachDart() {
        assertEquals(Kind.SUCCESS, dart.invoke(CHANNEL, "init").kind)
        // The events helper drains what the DartSide has collected, so each check sees only the
        // events since the one before.
        assertEquals(listOf(mapOf("event" to "init", "code" to 0)), events())
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(Kind.SUCCESS, dart.invoke(CHANNEL, "start", mapOf("id" to 7)).kind)
        idle()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The shadow records the intent at startListening, so this also shows that recognition
        // began.
        assertEquals("zh-CN", recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))

        // Each trigger calls the plugin's listener directly. The events keep this order and carry
        // 7, the id given to start.
        recognizer.triggerOnRmsChanged(10f)
        recognizer.triggerOnPartialResults(heard("你好"))
        recognizer.triggerOnPartialResults(heard("你好世界"))
        recognizer.triggerOnEndOfSpeech()
        recognizer.triggerOnResults(heard("你好，世界。"))
        idle()
        // The events helper strips volume, so the rms callback shows only its event name and
        // listener. Partial results carry isLast false and the final results carry true.
        assertEquals(listOf(
            mapOf("event" to "volume", "listener" to 7),
            mapOf("event" to "result", "listener" to 7, "isLast" to false, "type" to "json", "result" to "你好"),
            mapOf("event" to "result", "listener" to 7, "isLast" to false, "type" to "json", "result" to "你好世界"),
            mapOf("event" to "end", "listener" to 7),
            mapOf("event" to "result", "listener" to 7, "isLast" to true, "type" to "json", "result" to "你好，世界。"),
        ), events())

        // The error is fired on the shadow fetched after the first start, yet it reports 8, so
        // events carry the id of the latest start.
        dart.invoke(CHANNEL, "start", mapOf("id" to 8))
        idle()
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        idle()
        assertEquals(listOf(mapOf("event" to "error", "listener" to 8, "code" to SpeechRecognizer.ERROR_NO_MATCH)), events())
        assertEquals(Kind.SUCCESS, dart.invoke(CHANNEL, "stop").kind)
        assertEquals(Kind.SUCCESS, dart.invoke(CHANNEL, "cancel").kind)
        assertEquals(Kind.NOT_IMPLEMENTED, dart.invoke(CHANNEL, "pause").kind)
        // A plugin that was never attached is detached for a configuration change; the test fails
        // if that throws.
        LJGSpeechPlugin().onDetachedFromActivityForConfigChanges()   // a rotation before init
    }

    @Test
    fun startWithoutTheMicrophoneAsksForItFirst() {
        dart.invoke(CHANNEL, "init")
        // Without RECORD_AUDIO, start still answers success but the recognizer gets no intent; the
        // permission is requested instead.
        assertEquals(Kind.SUCCESS, dart.invoke(CHANNEL, "start", mapOf("id" to 1)).kind)
        idle()
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).lastRecognizerIntent)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())

        // Answers go back through the activity with the request code it used. Denied and granted
        // each show their own toast.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("未授予权限，无法使用", ShadowToast.getTextOfLatestToast())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("已授予权限", ShadowToast.getTextOfLatestToast())
    }
}
