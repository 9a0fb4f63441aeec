/*
 * Drives the card game's screens in Robolectric and checks what they show and load. The tests
 * cover the game-select web page and its JavaScript bridge, the camera screen downloading and
 * serving a game, the scan views' drawing and animation, and the demo screen's dialog across
 * recreation. The camera test gets its zips and request log from CardTestServer and uses idleUntil
 * so background work can post back to the main looper. Each test builds its own activities, and
 * only the application context is shared between them.
 */
package com.raldetro.lanrivik_card

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.raldetro.lanrivik_card.customview.LanrivikJavascriptInterface
import com.raldetro.lanrivik_card.customview.LoadingView
import com.raldetro.lanrivik_card.customview.ScanShadowView
import com.raldetro.lanrivik_card.customview.ScannerView
import com.raldetro.lanrivik_card.fragment.MainActivity
import com.raldetro.lanrivik_card.fragment.MessageDialogFragment
import com.raldetro.lanrivik_card.tools.CardDownloadTool
import com.raldetro.lanrivik_card.http.download.DownloadTools
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Native graphics, as all card game tests: OpenCV's library loads in one sandbox only. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardScreensTest {
    /**
     * Application context of the sandbox, used to reach the app's data directory and to build
     * views that need no activity.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun gameSelectOpensItsPageWithTheBridge() {
        // setup() runs the activity through create, start, resume and visible, so the web view has
        // already been told to load its page when the assertions run.
        val activity = Robolectric.buildActivity(GameSelectActivity::class.java).setup().get()
        val web = activity.findViewById<WebView>(R.id.web_view)
        val shadow = shadowOf(web)
        assertEquals("https://cards.example/ar-product/#/ar", shadow.lastLoadedUrl)
        // The bridge is registered under the name lanrivik, and page script reaches
        // LanrivikJavascriptInterface by that name.
        assertTrue(shadow.getJavascriptInterface("lanrivik") is LanrivikJavascriptInterface)
        // Robolectric's web view runs no pages, so the page-start callback is invoked by hand. The
        // assertion after it checks that the client then evaluates a script setting
        // window.safeareaTop.
        shadow.webViewClient.onPageStarted(web, shadow.lastLoadedUrl, null)
        assertTrue(shadow.lastEvaluatedJavascript, shadow.lastEvaluatedJavascript.startsWith("javascript:window.safeareaTop"))
    }

    @Test
    fun cameraDownloadsTheGameAndCardsAndServesTheGame() {
        // The game archive holds one index.html whose text is read back later through the local
        // web server.
        CardTestServer.zip("/game.zip", "index.html" to "<html>game A-7</html>".toByteArray())
        CardTestServer.zip("/cards.zip", "A-7/A-7-1-1.png" to ByteArray(64) { it.toByte() })
        // Draining the recorded requests first makes the later taken() list only this test's
        // requests.
        CardTestServer.taken()
        val gameUrl = CardTestServer.url("/game.zip")
        val cardUrl = CardTestServer.url("/cards.zip")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CameraActivity.start(host, "A-7", gameUrl, cardUrl)
        // The activity is built from the intent that CameraActivity.start queued on the host, so
        // it sees the extras start() set.
        val activity = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.web_view))
        // Download and unzip run off the main thread, and idleUntil keeps draining the main looper
        // until the web view has been given a URL.
        idleUntil { web.lastLoadedUrl != null }

        val md5 = DownloadTools.md5(gameUrl)
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.matches(Regex("http://127\\.0\\.0\\.1:\\d+/$md5/index.html")))
        // Fetching the loaded URL with a fresh OkHttpClient shows that the unzipped file is really
        // served, not only that its URL was built.
        val page = OkHttpClient().newCall(Request.Builder().url(web.lastLoadedUrl).build()).execute().body!!.string()
        assertEquals("<html>game A-7</html>", page)
        val requests = CardTestServer.taken().map { it.path }
        assertTrue(requests.toString(), requests.containsAll(listOf("/game.zip", "/cards.zip")))
        // The card archive may finish after the game page has loaded, so the test waits separately
        // for CardDownloadTool to report the stage's cards.
        idleUntil { CardDownloadTool.isExist(app, "A-7", cardUrl) }
        // The zip entry path A-7/A-7-1-1.png ends up under dataDir/cards, so the archive's folder
        // layout is kept.
        assertTrue(File(app.dataDir, "cards/A-7/A-7-1-1.png").exists())
        val loading = activity.findViewById<LoadingView>(R.id.game_file_loading_view)
        assertEquals(View.GONE, loading.visibility)
        // The progress view's private percent field is read by reflection; a value of 1 means full
        // progress was reported before the loading view was hidden.
        assertEquals(1f, ReflectionHelpers.getField<Float>(loading.findViewById(R.id.loading_progress), "percent"), 0f)
    }

    @Test
    fun theScanViewsDrawAndStopWithTheScreen() {
        // Both the one-argument and the three-argument constructor must yield a view that paints
        // the same shade.
        listOf(ScanShadowView(app), ScanShadowView(app, null, 0)).forEach { shade ->
            val drawn = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)
            shade.layout(0, 0, 200, 300)
            shade.draw(Canvas(drawn))
            // For both constructors, the top-left pixel of the 200×300 drawing must carry an alpha
            // of 209.
            assertEquals(209, Color.alpha(drawn.getPixel(0, 0)))
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Attaching the scanner to a window starts its animation.
        val scanner = ScannerView(activity).also { activity.setContentView(it) }
        // each frame is a task of the main looper, run at once (the Choreographer's clock does not move here)
        repeat(20) { shadowOf(Looper.getMainLooper()).runOneTask() }
        // value is the scanner's private animated field; after 20 frame tasks it must have moved
        // above zero.
        val shown = ReflectionHelpers.getField<Float>(scanner, "value")
        assertTrue(shown > 0)
        (scanner.parent as ViewGroup).removeView(scanner)
        repeat(20) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(shown, ReflectionHelpers.getField<Float>(scanner, "value"), 0f)
    }

    @Test
    fun theDemoScreensMessageOutlivesARotation() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Clicking the text view opens MessageDialogFragment, and idle() lets that fragment
        // transaction commit before recreate.
        main.get().findViewById<View>(R.id.text_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() destroys and rebuilds the activity as a rotation would, and the fragment
        // manager restores the dialog under its tag abc.
        main.recreate()
        val message = main.get().supportFragmentManager.findFragmentByTag("abc") as MessageDialogFragment
        // The restored dialog's view must show abcdefg again, which holds only if the fragment
        // rebuilds its message after recreation.
        assertEquals("abcdefg", message.requireView().findViewById<TextView>(R.id.message_text).text.toString())
    }
}
