/*
 * Builds MainActivity under Robolectric and checks what the host sets up: the plugin channels, the
 * initial route and shell arguments chosen from screen size, the splash-ad file and the launch
 * extras, the notification-permission flow with its on-screen note and notification channel, deep
 * links pushed to Dart as routes, system-bar hiding in landscape, and the host's small plugins.
 * Each test builds its own activity through start, which idles the main looper so work posted
 * during setup has run. Messages the host sent to Dart are read with take, and each check looks
 * only at the route entries among them.
 */
package com.example.lanrivik_app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.raldetro.lanrivik_card.GameSelectActivity
import com.raldetro.lanrivik_card.MagicCoinRechargeActivity
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.engine.DartSide
import io.flutter.embedding.engine.DartSide.Reply.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The Robolectric application, used for files, package manager, content resolver and
     * notification lookups.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Idling the main looper after setup lets work posted during creation run before any
     * assertion.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The engine's Dart side, which records channels, route and shell arguments and lets tests
     * invoke methods.
     */
    private val MainActivity.dart: DartSide get() = flutterEngine!!.dart

    /**
     * Walks the window's view tree one level at a time: generateSequence starts at the decor view,
     * each next level is the children of the ViewGroups in the last one, and ifEmpty(null) ends
     * the walk when a level has none. The first TextView that starts with the permission-note
     * heading is returned, or null when the note is not shown.
     */
    private fun note(activity: MainActivity) =
        (activity.window.decorView as android.view.ViewGroup).let { root ->
            generateSequence(listOf<android.view.View>(root)) { level ->
                level.filterIsInstance<android.view.ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null }
            }.flatten().filterIsInstance<TextView>().firstOrNull { it.text.startsWith("权限使用说明") }
        }

    @Test
    fun startsWithEveryPluginAndAsksForNotifications() {
        val activity = start().get()
        // Every channel listed below must be registered by the time setup ends.
        val channels = activity.dart.channels()
        listOf("lanrivik_pubs", "lanrivik_material", "com.lanrivik.plugins/screen", "com.lanrivik.plugins/volume",
            "com.lanrivik.app/update", "xyz.luan/audioplayersx", "com.lanrivik.plugins/speech",
            "com.lanrivik.plugins/superplayer/method", "ios/Application", "com.lanrivik.app/manifest",
            "com.lanrivik.app/intent", "com.lanrivik.app/device", "com.lanrivik.app/ar_mirror",
            "com.lanrivik.app/save_image", "lanrivik_mini_video_player", "com.lanrivik.app/push"
        ).forEach { assertTrue(it, it in channels) }
        assertEquals("/", activity.dart.initialRoute)
        // On a phone-sized screen both defines carry APP_IS_PAD=false.
        assertEquals(listOf("--dart-define=APP_IS_PAD=false", "--define=APP_IS_PAD=false"), activity.dart.shellArgs)
        // SDKHelper.init has started Umeng
        assertTrue(UMConfigure.getInitStatus())

        // API 33+: the note shows and the permission is asked for; the channel comes after a grant
        val asked = shadowOf(activity).lastRequestedPermission
        // The same request code, 408, is used when the other tests hand a permission result back
        // by hand.
        assertEquals(408, asked.requestCode)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        assertNotNull(note(activity))
        val manager = NotificationManagerCompat.from(app)
        // No channel is created before the user has answered.
        assertNull(manager.getNotificationChannel("lanrivik_normal_channel"))
        // Hands a grant back as the system would; the note goes away and the channel appears.
        activity.onRequestPermissionsResult(408, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNull(note(activity))
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("lanrivik_normal_channel")!!.importance)
    }

    @Test
    fun deniedNotificationsLeaveNoChannel() {
        val activity = start().get()
        // A denial also removes the note but creates no channel.
        activity.onRequestPermissionsResult(408, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(note(activity))
        assertNull(NotificationManagerCompat.from(app).getNotificationChannel("lanrivik_normal_channel"))
    }

    @Test
    @Config(qualifiers = "large")
    fun splashAdOnAPad() {
        // The mere presence of the screen_ad file in filesDir selects the ad route; the large
        // qualifier makes the host treat the device as a pad.
        File(app.filesDir, "screen_ad").writeText("ad")
        val activity = start().get()
        assertEquals("ad/pad", activity.dart.initialRoute)
        assertEquals(listOf("--dart-define=APP_IS_PAD=true", "--define=APP_IS_PAD=true"), activity.dart.shellArgs)
        // Both device-info methods agree with the pad choice.
        assertEquals(true, activity.dart.invoke("ios/Application", "DeviceInfo").value)
        assertEquals(true, (activity.dart.invoke("com.lanrivik.app/device", "getDeviceInfo").value as Map<*, *>)["isPad"])
    }

    @Test
    fun splashAdOnAPhoneUnlessADeepLinkOpens() {
        File(app.filesDir, "screen_ad").writeText("ad")
        assertEquals("ad/phone", start().get().dart.initialRoute)
        // A launch carrying an apppage extra starts at the root route even though the ad file
        // exists.
        val linked = start(Intent(app, MainActivity::class.java).putExtra("apppage", "/course/detail?id=3")).get()
        assertEquals("/", linked.dart.initialRoute)
    }

    @Test
    fun deepLinksArePushedOnceTheUiShows() {
        val controller = start(Intent(app, MainActivity::class.java).putExtra("apppage", "/course/detail?id=3"))
        val activity = controller.get()
        // The apppage extra from the launch intent is pushed once as a route.
        assertEquals(listOf("/course/detail?id=3"), activity.dart.take().filter { it.kind == "route" }.map { it.value })

        val url = "https://example.org/a?b=1"
        // A URL that arrives in this extra on a new intent opens the common web page.
        controller.newIntent(Intent().putExtra("_wxappextendobject_extInfo", url))
        // The expected parameter is the URL in Base64 without line breaks, with every '/' replaced
        // by '<' and every '=' by '>'.
        val encoded = android.util.Base64.encodeToString(url.toByteArray(), android.util.Base64.NO_WRAP)
            .replace("/", "<").replace("=", ">")
        assertEquals(listOf("/common/web?url=$encoded"), activity.dart.take().filter { it.kind == "route" }.map { it.value })
        // An apppage made only of a blank pushes no route.
        controller.newIntent(Intent().putExtra("apppage", " "))
        assertTrue(activity.dart.take().none { it.kind == "route" })
    }

    @Test
    fun landscapeLockHidesTheSystemBars() {
        val activity = start().get()
        // The orientation is set directly and onConfigurationChanged is called by hand, since
        // nothing rotates the emulated device.
        activity.requestedOrientation = 11
        activity.onConfigurationChanged(Configuration(activity.resources.configuration))
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.window.attributes.layoutInDisplayCutoutMode)
        val bars = android.view.WindowInsets.Type.statusBars() or android.view.WindowInsets.Type.navigationBars()
        // Neither status nor navigation bars remain among the requested visible types.
        assertEquals(0, activity.window.insetsController!!.requestedVisibleTypes and bars)
        activity.requestedOrientation = 1
        activity.onConfigurationChanged(Configuration(activity.resources.configuration))
        // Going back to orientation 1 makes both bar types requested visible again.
        assertEquals(bars, activity.window.insetsController!!.requestedVisibleTypes and bars)
    }

    @Test
    fun hostPluginsAnswerOnTheirChannels() {
        val activity = start().get()
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // open call below can report false.
        shadowOf(app).checkActivities(true)
        val dart = activity.dart
        // Returns a meta-data value from the manifest; an unknown key comes back as null.
        assertEquals("placeholder-umeng-appkey", dart.invoke("com.lanrivik.app/manifest", "getMetaData", mapOf("key" to "UMENG_APPKEY")).value)
        assertNull(dart.invoke("com.lanrivik.app/manifest", "getMetaData", mapOf("key" to "absent")).value)
        val info = dart.invoke("com.lanrivik.app/device", "getDeviceInfo").value as Map<*, *>
        assertEquals(false, info["isPad"])

        // Before a resolver is registered, nothing handles the URL and the plugin answers false.
        assertEquals(false, dart.invoke("com.lanrivik.app/intent", "open", mapOf("url" to "https://example.org")).value)
        // Registers one resolving activity for the view intent, after which open succeeds and
        // starts it.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org")), android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
            })
        assertEquals(true, dart.invoke("com.lanrivik.app/intent", "open", mapOf("url" to "https://example.org")).value)
        assertEquals("https://example.org", shadowOf(activity).nextStartedActivity.dataString)

        // open starts GameSelectActivity and recharge starts MagicCoinRechargeActivity; any other
        // method is not implemented.
        assertEquals(true, dart.invoke("com.lanrivik.app/ar_mirror", "open").value)
        assertEquals(GameSelectActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, dart.invoke("com.lanrivik.app/ar_mirror", "recharge").value)
        assertEquals(MagicCoinRechargeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(Kind.NOT_IMPLEMENTED, dart.invoke("com.lanrivik.app/ar_mirror", "close").kind)

        // A 4 × 4 PNG encoded in memory stands as the image bytes.
        val png = ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        assertEquals(true, dart.invoke("com.lanrivik.app/save_image", "save", mapOf("bytes" to png, "name" to "a.png")).value)
        // A successful save makes exactly one insert into external images, under the given display
        // name.
        val saved = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("a.png", saved.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        // Without bytes the plugin answers false.
        assertEquals(false, dart.invoke("com.lanrivik.app/save_image", "save", mapOf("name" to "b.png")).value)
    }

    @Test
    fun pushOpensTheMessagesPage() {
        val activity = start().get()
        // The grant creates the channel that the notification is posted on.
        activity.onRequestPermissionsResult(408, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The application also holds the permission, so the notification can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val reply = activity.dart.invoke("com.lanrivik.app/push", "notify", mapOf("title" to "New", "content" to "Lesson 2", "page" to "/lesson/2"))
        assertEquals(true, reply.value)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("lanrivik_normal_channel", posted.channelId)
        // Tapping the notification reopens MainActivity with the page as its apppage extra, the
        // same extra that deep links use.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("/lesson/2", tap.getStringExtra("apppage"))
    }
}
