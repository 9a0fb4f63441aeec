package com.raldetro.lanrivik_card

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.raldetro.lanrivik_card.customview.LanrivikJavascriptInterface
import com.raldetro.lanrivik_card.customview.LoadingView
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
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun gameSelectOpensItsPageWithTheBridge() {
        val activity = Robolectric.buildActivity(GameSelectActivity::class.java).setup().get()
        val web = activity.findViewById<WebView>(R.id.web_view)
        val shadow = shadowOf(web)
        assertEquals("https://cards.example/ar-product/#/ar", shadow.lastLoadedUrl)
        assertTrue(shadow.getJavascriptInterface("lanrivik") is LanrivikJavascriptInterface)
        shadow.webViewClient.onPageStarted(web, shadow.lastLoadedUrl, null)
        assertTrue(shadow.lastEvaluatedJavascript, shadow.lastEvaluatedJavascript.startsWith("javascript:window.safeareaTop"))
    }

    @Test
    fun cameraDownloadsTheGameAndCardsAndServesTheGame() {
        CardTestServer.zip("/game.zip", "index.html" to "<html>game A-7</html>".toByteArray())
        CardTestServer.zip("/cards.zip", "A-7/A-7-1-1.png" to ByteArray(64) { it.toByte() })
        CardTestServer.taken()
        val gameUrl = CardTestServer.url("/game.zip")
        val cardUrl = CardTestServer.url("/cards.zip")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CameraActivity.start(host, "A-7", gameUrl, cardUrl)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.web_view))
        idleUntil { web.lastLoadedUrl != null }

        val md5 = DownloadTools.md5(gameUrl)
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.matches(Regex("http://127\\.0\\.0\\.1:\\d+/$md5/index.html")))
        val page = OkHttpClient().newCall(Request.Builder().url(web.lastLoadedUrl).build()).execute().body!!.string()
        assertEquals("<html>game A-7</html>", page)
        val requests = CardTestServer.taken().map { it.path }
        assertTrue(requests.toString(), requests.containsAll(listOf("/game.zip", "/cards.zip")))
        idleUntil { CardDownloadTool.isExist(app, "A-7", cardUrl) }
        assertTrue(File(app.dataDir, "cards/A-7/A-7-1-1.png").exists())
        val loading = activity.findViewById<LoadingView>(R.id.game_file_loading_view)
        assertEquals(View.GONE, loading.visibility)
        assertEquals(1f, ReflectionHelpers.getField<Float>(loading.findViewById(R.id.loading_progress), "percent"), 0f)
    }
}
