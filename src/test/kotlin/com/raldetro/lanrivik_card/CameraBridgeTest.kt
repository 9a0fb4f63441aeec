/*
 * Runs CameraActivity under Robolectric and works it from the page's side. Each test calls methods
 * on the JavaScript interface object the activity's WebView registers, then reads back the page
 * functions the native side called, which appear in the log under the loadJavaScript tag. Games
 * and study plans come as zips from CardTestServer. start waits until the WebView has loaded a
 * page and then clears the log. Around that, the tests cover the local server for a game already
 * on disk, card matching from one camera frame, board calibration, payment results, stored items
 * and a failed download.
 */
package com.raldetro.lanrivik_card

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.camera.core.ImageProxy
import com.raldetro.lanrivik_card.customview.LanrivikButton
import com.raldetro.lanrivik_card.customview.LanrivikButtonColor
import com.raldetro.lanrivik_card.customview.LanrivikJavascriptInterface
import com.raldetro.lanrivik_card.customview.MarkLogoButton
import com.raldetro.lanrivik_card.http.download.DownloadTools
import com.raldetro.lanrivik_card.tools.AppWebService
import com.raldetro.lanrivik_card.tools.WechatUtil
import com.raldetro.lanrivik_card.tools.cameraFrame
import com.raldetro.lanrivik_card.tools.cardBook
import com.raldetro.lanrivik_card.tools.cardImage
import com.raldetro.lanrivik_card.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import com.yanzhenjie.andserver.Server
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.tensorflow.lite.support.label.Category
import org.tensorflow.lite.task.vision.detector.Detection
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** CameraActivity's page calls, made as the page makes them: through the `lanrivik` object its WebView holds. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var camera: CameraActivity
    private lateinit var bridge: LanrivikJavascriptInterface

    /**
     * Runs before each test, so every CameraActivity built later finds the camera permission
     * granted and withCameras applied.
     */
    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        withCameras(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the activity with stage A-1 and [gameUrl], and setup takes it through create, start
     * and resume.
     */
    private fun start(gameUrl: String) {
        camera = Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java)
            .putExtra(CameraActivity.STAGE_CODE, "A-1").putExtra(CameraActivity.STAGE_FILE_URL, gameUrl)).setup().get()
        val web = shadowOf(camera.findViewById<WebView>(R.id.web_view))
        bridge = web.getJavascriptInterface("lanrivik") as LanrivikJavascriptInterface
        // Waits until the WebView has loaded some URL, then clears the log so that jsCalls sees
        // only what the test itself causes.
        idleUntil { web.lastLoadedUrl != null }
        ShadowLog.clear()
    }

    private fun startGame() {
        // A zip holding one index.html, served so that start has a game to fetch.
        CardTestServer.zip("/game-a1.zip", "index.html" to "<html>A-1</html>".toByteArray())
        start(CardTestServer.url("/game-a1.zip"))
    }

    /** The page functions the native side called, in order (BrowserTools logs each it loads). */
    private fun jsCalls() = ShadowLog.getLogsForTag("loadJavaScript").map { it.msg }.filter { it.startsWith("javascript:") }

    @Test
    fun aGameOnDiskWaitsForTheLocalServerToRun() {
        // Nothing is registered at this path, and the last assertion checks that it was never
        // requested.
        val gameUrl = CardTestServer.url("/on-disk.zip")
        // The zip goes where a download of gameUrl would land: the data directory, named by
        // DownloadTools.md5 of the URL plus .zip.
        ZipOutputStream(FileOutputStream(File(app.dataDir, DownloadTools.md5(gameUrl) + ".zip"))).use {
            it.putNextEntry(ZipEntry("index.html")); it.write("<html>on disk</html>".toByteArray())
        }
        // the local server as at the app's start: not running yet
        ReflectionHelpers.getStaticField<AppWebService?>(AppWebService::class.java, "appWebService")
            ?.let { ReflectionHelpers.getField<Server>(it, "server").shutdown() }
        ReflectionHelpers.setStaticField(AppWebService::class.java, "appWebService", null)
        start(gameUrl)
        val url = shadowOf(camera.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // Fetching the loaded URL returns the zip's index.html, so a local server was started and
        // serves the game from that zip.
        assertEquals("<html>on disk</html>", OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.string())
        assertTrue(CardTestServer.taken().none { it.path == "/on-disk.zip" })
    }

    @Test
    fun aCardOfTheBookSeenByTheCameraReachesThePage() {
        // Loaded for this test only; no other test here loads it.
        System.loadLibrary("opencv_java4")
        // Book A-5 holds two cards made from images 51 and 52. The frame shows image 52, so the
        // page must get A-5-1-2 and not A-5-1-1.
        cardBook(app, "A-5", "A-5-1-1" to cardImage(51), "A-5-1-2" to cardImage(52))
        startGame()
        // Asks for card data from book A-5; the answer comes only once a frame has been matched.
        bridge.getCardDataV2("""{"cardBook":"A-5"}""")
        idle()
        val frame = cameraFrame(cardImage(52), 90)
        // The frame's pixels copied out as raw bytes in the bitmap's own order, for the ImageProxy
        // built by cameraImage.
        val rgba = ByteBuffer.allocate(frame.byteCount).also { frame.copyPixelsToBuffer(it) }.array()
        // CameraX binds no camera here: the frame goes where the camera's analyzer hands it, into the buffer it makes
        ReflectionHelpers.setField(camera, "bitmapBuffer", Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888))
        // detectObjects is private, so it is called by reflection, with ImageProxy named as the
        // parameter type so that the method is found.
        ReflectionHelpers.callInstanceMethod<Unit>(camera, "detectObjects",
            ReflectionHelpers.ClassParameter.from(ImageProxy::class.java, cameraImage(frame.width, frame.height, 4, rgba, 90)))
        idle()
        // single requires exactly one page call after the frame; only the start of its data is
        // checked.
        val call = jsCalls().single()
        assertTrue(call, call.startsWith("javascript:luojigouCardV2({\"code\":0,\"data\":{\"id\":\"A-5-1-2\","))
    }

    /**
     * A 40 by 40 box at [left], [top] with one category of score 0.9.
     */
    private fun detection(label: String, left: Float, top: Float) =
        Detection.create(RectF(left, top, left + 40, top + 40), listOf(Category(label, 0.9f)))

    /** What the detector finds on the board: the logo, [left] buttons under it and [right] in the next column. */
    private fun board(left: List<String>, right: List<String>) = (listOf(detection("LLL\r", 0f, 0f)) +
        left.mapIndexed { i, label -> detection("$label\r", 0f, 50f + 50 * i) } +
        right.mapIndexed { i, label -> detection("$label\r", 50f, 20f + 50 * i) }).toMutableList()

    @Test
    fun calibrationSendsTheSixButtonsToThePage() {
        startGame()
        bridge.openCaliDialog("")
        idle()
        val mark = camera.findViewById<MarkLogoButton>(R.id.mark_logo_button)
        assertEquals(View.VISIBLE, mark.visibility)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.back_translucent).visibility)
        // the right column's top box is dropped as an outlier: the six buttons are the three under the logo and three more
        val detections = board(listOf("bbb", "ggg", "ooo"), listOf("aaa", "yyy", "rrr", "ppp"))
        // board puts the logo at 0,0, the left column at x 0 with tops 50, 100, 150, and the right
        // column at x 50 with tops 20, 70, 120, 170. Every label gets a trailing \r. The handler
        // runs on a worker thread that is joined, and idle then runs what it posted to the main
        // looper.
        Thread { camera.handlerTFLiteResult(detections, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) }.apply { start(); join() }
        idle()
        val calls = jsCalls()
        // Exactly two calls: the board result, then the close.
        assertEquals(2, calls.size)
        assertTrue(calls[0], calls[0].startsWith("javascript:caliCompiled({\"code\":1,"))
        val colours = Regex("\"color\":\"(\\w+)\"").findAll(calls[0]).map { it.groupValues[1] }.toList()
        // The colours follow the columns: bbb, ggg and ooo under the logo, then yyy, rrr and ppp.
        // aaa, the right column's box at top 20, is the one left out.
        assertEquals(listOf("BLUE", "GREEN", "ORANGE", "YELLOW", "RED", "PURPLE"), colours)
        assertEquals("javascript:closeCaliCompiled({\"code\":0,\"data\":1})", calls[1])
        // Once the six buttons are sent, calibration closes without a closeCaliDialog call: the
        // backing and the mini window are gone.
        assertEquals(View.GONE, camera.findViewById<View>(R.id.back_translucent).visibility)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.mini_window).visibility)
    }

    @Test
    fun calibrationWithFewerButtonsAnswersTwo() {
        startGame()
        bridge.openCaliDialog("")
        idle()
        // The right column's tops are 20, 70 and 120. aaa is left out again, so four buttons
        // remain: rrr, ggg, yyy and bbb.
        val detections = board(listOf("rrr", "ggg"), listOf("aaa", "yyy", "bbb"))
        Thread { camera.handlerTFLiteResult(detections, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) }.apply { start(); join() }
        idle()
        val calls = jsCalls()
        // Four buttons answer code 2, where six answered 1, with the colours still in board order.
        assertTrue(calls[0], calls[0].startsWith("javascript:caliCompiled({\"code\":2,"))
        assertEquals(listOf("RED", "GREEN", "YELLOW", "BLUE"), Regex("\"color\":\"(\\w+)\"").findAll(calls[0]).map { it.groupValues[1] }.toList())
        // no board found at all: nothing is sent
        ShadowLog.clear()
        // A single ggg box and no LLL logo. The log was cleared just before, so any call seen
        // would be new. This time the handler is called on the test thread.
        camera.handlerTFLiteResult(mutableListOf(detection("ggg\r", 0f, 0f)), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        idle()
        assertTrue(jsCalls().isEmpty())
    }

    @Test
    fun theMarkShowsEachButtonInItsColour() {
        // Built outside any activity and laid out at 200 by 400 so that draw has a size.
        val mark = MarkLogoButton(app)
        mark.layout(0, 0, 200, 400)
        val colours = listOf(LanrivikButtonColor.RED, LanrivikButtonColor.NULL, LanrivikButtonColor.BLUE)
        // Positions 0, 1 and 2 get RED, NULL and BLUE. NULL is filtered out, so position 1 has no
        // button.
        mark.setButtonData(colours.mapIndexed { i, c -> LanrivikButton().apply { position = i; color = c; isShow = true } }
            .filter { it.color != LanrivikButtonColor.NULL }, false)
        val drawn = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)
        mark.draw(Canvas(drawn))
        // Worked: top = 100 + 30 = 130 and cell = (400 - 30 - 130) / 32 = 7.5. slot(i) samples x
        // 100 at y = 130 + 11.25 + 15 + 37.5 i, which gives rows 156, 193 and 231.
        val top = 400 / 4f + 30
        val cell = (400 - 30 - top) / 32f
        fun slot(i: Int) = drawn.getPixel(100, (top + cell * 1.5f + cell * 2 + cell * 5 * i).toInt())
        // Slot 0 holds RED's fill and slot 2 holds BLUE's; slot 1 matches neither because no
        // button stands there.
        assertEquals(0xFFE53935.toInt(), slot(0))
        assertEquals(0xFF1E88E5.toInt(), slot(2))
        assertTrue(slot(1) != slot(0) && slot(1) != slot(2))
    }

    @Test
    fun paymentsAnswerThePage() {
        startGame()
        // neither WeChat nor Alipay on the device
        bridge.byWechatPay("""{"ticket":{"appid":"wx1","partnerid":"p","prepayid":"wx-prepay-1","package":"Sign=WXPay","noncestr":"n","timestamp":"1","sign":"s"}}""")
        // Neither app is installed yet, so each call only shows its toast and the page gets no
        // callback.
        idle()
        assertEquals("请安装微信后再来支付", ShadowToast.getTextOfLatestToast())
        bridge.byAliPay("""{"ticket":"order-info","cb":"aliPaid"}""")
        idle()
        assertEquals("请安装支付宝后再来支付", ShadowToast.getTextOfLatestToast())
        assertTrue(jsCalls().isEmpty())
        // Alipay installed: the stand-in answers unpaid, and the answer reaches the page's callback
        withAlipay(app)
        // cb names the page function that gets the result, and the result value arrives as a
        // string in data.
        bridge.byAliPay("""{"ticket":"order-info","cb":"aliPaid"}""")
        idleUntil { jsCalls().isNotEmpty() }
        assertEquals("javascript:aliPaid({\"code\":0,\"data\":\"4000\"})", jsCalls().single())
    }

    /** What WeChat sends its pay result page after a payment. */
    private fun weChatPayResult(prepayId: String, errCode: Int): Intent {
        val content = "weixin://pay"
        val sdk = 0x27000D00
        // PayResp writes prepayId and errCode into the bundle that becomes the intent's extras.
        val extras = Bundle().also { PayResp().apply { this.prepayId = prepayId; this.errCode = errCode }.toBundle(it) }
        // content and sdk each feed two of the extras below, so they change together.
        return Intent(app, WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
    }

    @Test
    fun aWeChatPayResultReachesPayCallback() {
        startGame()
        // WeChat took this payment's request (WeChat, an app, is absent here)
        ReflectionHelpers.getField<MutableSet<String>>(ReflectionHelpers.getField<WechatUtil>(camera, "wechatUtil"), "prepayIdSet").add("wx-prepay-7")
        // wx-prepay-8 was never recorded in wechatUtil's prepayIdSet, unlike wx-prepay-7 just
        // above. The entry activity finishes at once and the page hears nothing.
        val page = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatPayResult("wx-prepay-8", 0)).setup().get()
        assertTrue(page.isFinishing)
        idle()
        assertTrue(jsCalls().isEmpty()) // not a payment this screen made
        // For the recorded id, errCode -2 reaches payCallback unchanged as data, with code 0.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatPayResult("wx-prepay-7", -2)).setup()
        idle()
        assertEquals(listOf("javascript:payCallback({\"code\":0,\"data\":-2})"), jsCalls())
    }

    @Test
    fun aStudyPlanIsDownloadedAndOpened() {
        startGame()
        // 30,000 random bytes under a fixed seed hardly compress, so js/app.js makes up most of
        // the zip and most of its progress.
        CardTestServer.zip("/plan.zip", "index.html" to "<html>plan</html>".toByteArray(), "js/app.js" to ByteArray(30_000).also { java.util.Random(1).nextBytes(it) })
        val planUrl = CardTestServer.url("/plan.zip")
        // sent slowly, in pieces: the dialog shows the progress
        CardTestServer.answers["/plan.zip"]!!.setHeadersDelay(300, TimeUnit.MILLISECONDS).throttleBody(8_000, 20, TimeUnit.MILLISECONDS)
        bridge.openStudyPlanGame("""{"downloadUrl":"$planUrl","cardIndexName":"A-1-2"}""")
        idle()
        // The dialog is found by its tag before it closes, and its percent view is kept to be read
        // afterwards.
        val dialog = camera.supportFragmentManager.findFragmentByTag("download_card")!!
        val percent = dialog.requireView().findViewById<android.widget.TextView>(R.id.text_indicator_percent)
        // Waits until the plan activity has been started and the dialog removed.
        idleUntil { shadowOf(camera).peekNextStartedActivity() != null && !dialog.isAdded }
        val dir = File(app.dataDir, "game/" + DownloadTools.md5(planUrl))
        // The plan unpacks under game/ in the data directory, in a folder named by
        // DownloadTools.md5 of the URL; the full size shows the random file came out whole.
        assertEquals(30_000L, File(dir, "js/app.js").length())
        // the unpacking's progress, last: compressed sizes against the zip's, headers left out
        assertTrue(percent.text.toString(), percent.text.matches(Regex("9\\d%")))
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(StudyPlanActivity::class.java.name, intent.component!!.className)
        // The started intent is run as an activity of its own to check what it loads.
        val plan = Robolectric.buildActivity(StudyPlanActivity::class.java, intent).setup().get()
        val web = shadowOf(plan.findViewById<WebView>(R.id.web_view))
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.matches(Regex("http://127\\.0\\.0\\.1:\\d+/${dir.name}/index.html\\?to=ar")))
        // onPageStarted is fired by hand; it must put the request's cardIndexName into
        // window.cardIndexName.
        web.webViewClient.onPageStarted(plan.findViewById(R.id.web_view), web.lastLoadedUrl, null)
        assertEquals("javascript:window.cardIndexName = 'A-1-2'", web.lastEvaluatedJavascript)
        // a second time it is on disk: opened at once
        bridge.openStudyPlanGame("""{"downloadUrl":"$planUrl","cardIndexName":"A-1-2"}""")
        // The folder already exists, so one idle is enough to start the plan activity, with no
        // dialog to wait for.
        idle()
        assertEquals(StudyPlanActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePageKeepsItsItemsAndStage() {
        startGame()
        // callName names the page function for the answer. With nothing stored, the stage is the
        // intent's A-1.
        bridge.getStageId("""{"callName":"stage"}""")
        idle()
        assertEquals("javascript:stage({\"code\":0,\"data\":\"A-1\"})", jsCalls().last())
        bridge.setAllItem("""{"stageId":"A-9","level":"3"}""")
        idle()
        val prefs = app.getSharedPreferences("CameraConfig", Context.MODE_PRIVATE)
        // setAllItem stores into the CameraConfig preferences; the test waits until both keys
        // exist before reading.
        idleUntil { prefs.contains("level") && prefs.contains("stageId") }
        bridge.getStageId("""{"callName":"stage"}""")
        bridge.getAllItem("")
        idle()
        val calls = jsCalls()
        // A stored stageId takes the place of the intent's. The stage answer is second to last
        // because getAllItem was called after it.
        assertEquals("javascript:stage({\"code\":0,\"data\":\"A-9\"})", calls[calls.size - 2])
        val all = calls.last()
        // Only the pairs are checked, not their order in the JSON.
        assertTrue(all, all.startsWith("javascript:getAllItemCallback(") && all.contains("\"level\":\"3\"") && all.contains("\"stageId\":\"A-9\""))
        bridge.clearAllItem("")
        // After clearAllItem, getAllItem answers an empty string and the stage goes back to A-1.
        idleUntil { !prefs.contains("level") }
        bridge.getAllItem("")
        bridge.getStageId("""{"callName":"stage"}""")
        idle()
        assertEquals(listOf("javascript:getAllItemCallback({\"code\":0,\"data\":\"\"})", "javascript:stage({\"code\":0,\"data\":\"A-1\"})"),
            jsCalls().takeLast(2))
        assertFalse(prefs.contains("stageId"))
    }

    @Test
    fun closingTheCalibrationWaitsForTheFrameInHand() {
        startGame()
        bridge.openCaliDialog("")
        idle()
        // A 4 by 4 buffer to match the frame; the 64 bytes are 4 for each of its 16 pixels.
        ReflectionHelpers.setField(camera, "bitmapBuffer", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val frame = cameraImage(4, 4, 4, ByteArray(64), 0)
        val reading = CountDownLatch(1)
        var closed = false
        // a camera frame: once closed, its pixels are no longer there to read
        val image = Proxy.newProxyInstance(ImageProxy::class.java.classLoader, arrayOf(ImageProxy::class.java)) { _, m, args ->
            when (m.name) {
                "close" -> { closed = true; null }
                "getPlanes" -> { reading.countDown(); Thread.sleep(300); check(!closed) { "frame closed while read" }; frame.planes }
                else -> m.invoke(frame, *(args ?: arrayOf()))
            }
        } as ImageProxy
        // Set by the analyzer thread if detectObjects throws, including the check inside
        // getPlanes.
        var failure: Throwable? = null
        // detectObjects runs on its own thread, as the camera's analyzer would, and blocks for 300
        // ms inside getPlanes.
        val analyzer = Thread { try { ReflectionHelpers.callInstanceMethod<Unit>(camera, "detectObjects",
            ReflectionHelpers.ClassParameter.from(ImageProxy::class.java, image)) } catch (e: Throwable) { failure = e } }.apply { start() }
        // Waits until the frame is being read, then closes the calibration on the test thread
        // while the read is still going.
        reading.await()
        bridge.closeCaliDialog("")
        idle()
        analyzer.join()
        // No failure means the close did not close the frame during the read; closed means the
        // frame was still closed in the end.
        assertNull(failure)
        assertTrue(closed)
    }

    @Test
    fun aGameThatCannotBeDownloadedClosesTheScreen() {
        // nothing answers at that address: the download fails
        val camera = Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java)
            .putExtra(CameraActivity.STAGE_CODE, "A-8").putExtra(CameraActivity.STAGE_FILE_URL, "http://127.0.0.1:1/game.zip")).setup().get()
        // A local camera rather than the field: start is not used here, so the log is not cleared
        // and bridge stays unset. The test waits until the failed download has made the activity
        // finish.
        idleUntil { camera.isFinishing }
        assertEquals("下载失败~", ShadowToast.getTextOfLatestToast())
    }
}
