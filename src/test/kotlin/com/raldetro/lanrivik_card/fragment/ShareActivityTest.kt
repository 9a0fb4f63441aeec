/*
 * Tests the share screen that a poster page in a WebView talks to through the JavaScript bridge
 * registered as "lanrivik". setUp starts the screen through its own start method, checks that the
 * poster URL was loaded and keeps the bridge object. Each test then calls bridge methods with a
 * JSON argument whose callName holds a PNG data URL. The results are read back from four places:
 * Robolectric's shadow content resolver, a proxy that records WeChat requests, a private
 * compression method reached by reflection, and the JavaScript evaluated when a page starts.
 */
package com.raldetro.lanrivik_card.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView
import com.raldetro.lanrivik_card.R
import com.raldetro.lanrivik_card.customview.LanrivikJavascriptInterface
import com.raldetro.lanrivik_card.idleUntil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var share: ShareActivity
    private lateinit var bridge: LanrivikJavascriptInterface

    /** The poster the page draws, as the data URL it hands over. */
    private val poster: String by lazy {
        val out = ByteArrayOutputStream()
        // A 60×40 bitmap filled red and encoded losslessly, so the tests can check a width of 60
        // and a red pixel after the app decodes and re-encodes it.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, out)
        "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    @Before
    fun setUp() {
        // This plain Activity only serves as the caller of ShareActivity.start. The intent it
        // would launch is taken from its shadow and used to build the screen under test.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareActivity.start(host, "https://poster.example/p/1")
        share = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val web = shadowOf(share.findViewById<WebView>(R.id.web_view))
        assertEquals("https://poster.example/p/1", web.lastLoadedUrl)
        // The bridge is fetched by the name the page script uses, so the tests drive the same
        // object the page would.
        bridge = web.getJavascriptInterface("lanrivik") as LanrivikJavascriptInterface
    }

    @Test
    fun savePosterPutsThePngInTheGallery() {
        val written = ByteArrayOutputStream()
        // The shadow resolver answers the first insert with the table URI plus id 1, so a stream
        // registered for that URI captures the bytes the app writes for the picture.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1"), written)
        bridge.savePoster("""{"callName":"$poster"}""")
        // single() also fails if the poster row was inserted more than once.
        val inserted = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserted.uri)
        assertEquals("image/png", inserted.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // The display name must be only digits followed by .png, so a number-based name passes and
        // any other text fails.
        assertTrue(inserted.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("\\d+\\.png")))
        // Decoding the written bytes shows that a whole PNG reached the gallery, not only the row
        // describing it.
        val saved = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size())
        assertEquals(60, saved.width)
        // (30, 20) is the centre of the 60×40 poster.
        assertEquals(Color.RED, saved.getPixel(30, 20))
    }

    @Test
    fun sharingBuildsTheWeChatImageMessage() {
        // WeChat is an app, absent here: a stand-in for its API takes the requests
        val sent = mutableListOf<SendMessageToWX.Req>()
        // Each sendReq call has its request recorded. Every method returning a primitive boolean
        // answers true, and all other methods answer null.
        share.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent.add(args[0] as SendMessageToWX.Req)
            if (m.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
        bridge.shareWx("""{"callName":"$poster"}""")
        // The test idles until the first request arrives before starting the second share, so the
        // order of the two requests is known.
        idleUntil { sent.size == 1 }
        bridge.shareWxMoment("""{"callName":"$poster"}""")
        idleUntil { sent.size == 2 }
        // The chat share must target the session scene and the moments share the timeline scene,
        // in that order.
        assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline), sent.map { it.scene })
        sent.forEach { req ->
            val image = (req.message.mediaObject as WXImageObject).imageData
            assertEquals(60, BitmapFactory.decodeByteArray(image, 0, image.size).width)
            assertTrue(req.message.thumbData.isNotEmpty())
            assertEquals("逻辑狗AR魔镜", req.message.title)
            // Each request must carry a transaction id exactly 32 characters long.
            assertEquals(32, req.transaction.length)
        }
    }

    @Test
    fun aFullScreenPosterIsSharedAtAUsableSize() {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        // compressByte is private, so it is called by reflection with the raw PNG bytes of a blank
        // 1080×1920 frame.
        val shared = ReflectionHelpers.callInstanceMethod<ByteArray>(share, "compressByte",
            ReflectionHelpers.ClassParameter.from(ByteArray::class.java, out.toByteArray()))
        // 8,294,400 bytes, 253 times 32 KB: each side shrinks by its square root, 15
        assertEquals(72, BitmapFactory.decodeByteArray(shared, 0, shared.size).width)
    }

    @Test
    fun theTokenGoesOnlyToThePostersOwnSite() {
        // The token is read from the file and key that the Flutter shared preferences plugin
        // writes, "flutter." prefix included.
        val prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val view = share.findViewById<WebView>(R.id.web_view)
        val web = shadowOf(view)
        prefs.edit().putString("flutter.token", "tok-1").commit()
        // onPageStarted is called directly to play the part of a navigation, since no page
        // actually loads here.
        web.webViewClient.onPageStarted(view, "https://poster.example/p/1", null)
        assertEquals("javascript:window.arToken = 'tok-1'", web.lastEvaluatedJavascript)
        // a link on the poster leads to another site: the token (now tok-2) is not handed to it
        prefs.edit().putString("flutter.token", "tok-2").commit()
        web.webViewClient.onPageStarted(view, "https://elsewhere.example/", null)
        // The last evaluated script may still be the earlier one holding tok-1, so this only asks
        // that tok-2 was never sent.
        assertFalse(web.lastEvaluatedJavascript.contains("tok-2"))
        web.webViewClient.onPageStarted(view, "https://poster.example/p/2", null)
        // Another path on the poster's own host receives the new token, so the check goes by site
        // rather than by the exact first URL.
        assertEquals("javascript:window.arToken = 'tok-2'", web.lastEvaluatedJavascript)
    }
}
