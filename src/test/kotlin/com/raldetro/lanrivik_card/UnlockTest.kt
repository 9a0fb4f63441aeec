/*
 * Tests the QR-code unlock flow. GameSelectActivity's bridge opens GameUnlockActivity, and a
 * scanned code is posted to the qrcode endpoint. The success or failure dialog then leads to a
 * result that opens the camera screen or nothing. No camera runs here, so qrFrame and cameraImage
 * build ImageProxy frames by hand, and show feeds them straight to the scan fragment's private
 * analyzer. withCameras and setUp register two cameras, grant the camera permission and store a
 * token so the unlock screen can start its scanner. Dialogs are found under the tag fragment_tag,
 * and requests are read back from CardTestServer.
 */
package com.raldetro.lanrivik_card

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.graphics.Rect
import android.media.Image
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.raldetro.lanrivik_card.customview.LanrivikJavascriptInterface
import com.raldetro.lanrivik_card.fragment.FailureDialogFragment
import com.raldetro.lanrivik_card.fragment.GameUnlockActivity
import com.raldetro.lanrivik_card.fragment.MainActivity
import com.raldetro.lanrivik_card.fragment.PermissionFragment
import com.raldetro.lanrivik_card.fragment.QRCodeScanFragment
import com.raldetro.lanrivik_card.fragment.SuccessDialogFragment
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/** A camera frame (YUV_420_888, its luminance plane only) showing each text as a QR code, side by side. */
fun qrFrame(vararg texts: String): ImageProxy {
    // Each code takes 200 pixels after a 20-pixel gap, and 20 more close the right edge. Two texts
    // give a width of 220*2+20 = 460, and no texts give a blank 20×240 frame.
    val width = 220 * texts.size + 20
    val height = 240
    // The frame starts all white (0xff luminance), and dark modules are set to 0 below.
    val luminance = ByteArray(width * height) { 0xff.toByte() }
    texts.forEachIndexed { i, text ->
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // Module (x, y) of code i lands at row 20+y and column 20+220*i+x; for i=1 and x=0 that is
        // column 240.
        for (y in 0 until 200) for (x in 0 until 200) if (code[x, y]) luminance[(20 + y) * width + 20 + 220 * i + x] = 0
    }
    // A pixel stride of 1 and rotation 0 give one byte per pixel in an upright frame.
    return cameraImage(width, height, 1, luminance, 0)
}

/** A camera frame of [width] × [height] pixels of [pixelStride] bytes each, taken turned by [rotation]. */
fun cameraImage(width: Int, height: Int, pixelStride: Int, pixels: ByteArray, rotation: Int): ImageProxy {
    // A stride of 4 is taken as RGBA and any other stride as YUV_420_888; either way only one
    // plane is provided.
    val format = if (pixelStride == 4) PixelFormat.RGBA_8888 else ImageFormat.YUV_420_888
    val plane = object : Image.Plane() {
        // Rows are packed with no padding, so the row stride is the width times the pixel stride.
        override fun getRowStride() = width * pixelStride
        override fun getPixelStride() = pixelStride
        // Each call wraps the same array anew, so every reader starts at position 0.
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(pixels)
    }
    val image = object : Image() {
        override fun getFormat() = format
        override fun getWidth() = width
        override fun getHeight() = height
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf(plane)
        override fun close() {}
    }
    // This dynamic proxy answers only getRotationDegrees; every other ImageInfo method returns
    // null.
    val info = Proxy.newProxyInstance(ImageInfo::class.java.classLoader, arrayOf(ImageInfo::class.java)) { _, m, _ ->
        if (m.name == "getRotationDegrees") rotation else null
    } as ImageInfo
    // The ImageProxy is also a dynamic proxy. It serves the image, one plane, the size, the format
    // and a crop rect of the whole frame, and any other method returns null.
    return Proxy.newProxyInstance(ImageProxy::class.java.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
        when (m.name) {
            "getImage" -> image
            "getPlanes" -> arrayOf(Proxy.newProxyInstance(ImageProxy::class.java.classLoader, arrayOf(ImageProxy.PlaneProxy::class.java)) { _, p, _ ->
                when (p.name) { "getBuffer" -> plane.buffer; "getRowStride" -> plane.rowStride; else -> plane.pixelStride }
            } as ImageProxy.PlaneProxy)
            "getImageInfo" -> info
            "getWidth" -> width
            "getHeight" -> height
            "getFormat" -> format
            "getCropRect" -> Rect(0, 0, width, height)
            else -> null
        }
    } as ImageProxy
}

/** The device's cameras: a back one and a front one. */
fun withCameras(context: Context) {
    // Robolectric's CameraManager shadow lets cameras be added with characteristics built here.
    val manager = context.getSystemService(CameraManager::class.java)
    // Camera ids 0 and 1, with a back lens and a front lens.
    listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        // Both cameras get a sensor orientation of 90.
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(manager).addCamera(id, characteristics)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnlockTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The token stored here is expected back as the token header of the lookup, as the first
        // test checks.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.token", "tok-2").commit()
        // With the permission granted the unlock screen shows the scanner; the last test denies it
        // to get the explanation instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        withCameras(app)
        // Drains requests from earlier tests.
        CardTestServer.taken()
    }

    /**
     * Tests call the bridge's methods directly, as page script would through the name lanrivik.
     */
    private fun bridgeOf(activity: Activity): LanrivikJavascriptInterface =
        shadowOf(activity.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("lanrivik") as LanrivikJavascriptInterface

    /** The camera's frame handed to the scanner the fragment runs (the camera is a device: none here). */
    private fun show(unlock: GameUnlockActivity, frame: ImageProxy) {
        // Exactly one scan fragment is expected, and single() fails on none or several.
        val fragment = unlock.supportFragmentManager.fragments.filterIsInstance<QRCodeScanFragment>().single()
        // The analyzer is a private inner class, so it is built by reflection with the fragment as
        // its outer instance and the activity as the QRCodeCallback.
        val analyzer = Class.forName(QRCodeScanFragment::class.java.name + "\$QRCodeDetectorAnalyzer")
            .getDeclaredConstructor(QRCodeScanFragment::class.java, QRCodeScanFragment.QRCodeCallback::class.java)
            .apply { isAccessible = true }.newInstance(fragment, unlock) as ImageAnalysis.Analyzer
        // analyze runs on the test thread, and any lookup it starts posts back to the main looper.
        analyzer.analyze(frame)
    }

    /**
     * Kept from openUnlock so a test can hand the unlock result back to the select screen with the
     * same intent.
     */
    private lateinit var unlockIntent: android.content.Intent

    private fun openUnlock(select: GameSelectActivity): GameUnlockActivity {
        // An empty type makes the bridge start the unlock screen for a result instead of opening a
        // game; compare aChosenGameOpensTheCameraWithoutScanning.
        bridgeOf(select).openSweepCode("""{"type":"","callName":"afterScan"}""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The unlock screen is started for a result, so its intent sits on the for-result queue.
        unlockIntent = shadowOf(select).nextStartedActivityForResult.intent
        assertEquals(GameUnlockActivity::class.java.name, unlockIntent.component!!.className)
        return Robolectric.buildActivity(GameUnlockActivity::class.java, unlockIntent).setup().get()
    }

    @Test
    fun aScannedCodeUnlocksTheGameAndOpensIt() {
        // The answer gives the stage and both archive URLs, which must reach the camera intent
        // unchanged.
        CardTestServer.json("/app-game/user/data/qrcode",
            """{"status":200,"data":{"stageCode":"A-3","fileUrl":"http://h/game.zip","androidIdentityPacket":"http://h/cards.zip"}}""")
        val select = Robolectric.buildActivity(GameSelectActivity::class.java).setup().get()
        val unlock = openUnlock(select)
        show(unlock, qrFrame("LJG-CODE-1"))
        // The dialog shows only after the lookup's answer has been posted back.
        idleUntil { unlock.supportFragmentManager.findFragmentByTag("fragment_tag") != null }

        // Exactly one request was made, so the code was looked up once.
        val request = CardTestServer.taken().single()
        assertEquals("/app-game/user/data/qrcode", request.path)
        // The body is JSON holding the decoded text under qrcode.
        assertEquals("""{"qrcode":"LJG-CODE-1"}""", request.body.readUtf8())
        assertEquals("tok-2", request.getHeader("token"))
        val success = unlock.supportFragmentManager.findFragmentByTag("fragment_tag") as SuccessDialogFragment
        // Entering from the success dialog finishes the unlock screen with RESULT_OK.
        success.requireView().findViewById<View>(R.id.unlock_enter).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(unlock.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).resultCode)

        // receiveResult hands the unlock screen's result code and intent to the select screen,
        // which Robolectric does not do by itself.
        shadowOf(select).receiveResult(unlockIntent, shadowOf(unlock).resultCode, shadowOf(unlock).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val js = shadowOf(select.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The select screen reports to the page by loading a javascript: URL that calls
        // sweepCodeComplete with the stage and open set to 1.
        assertTrue(js, js.startsWith("javascript:sweepCodeComplete(") && js.contains("\"stageCode\":\"A-3\"") && js.contains("\"open\":1"))
        // The camera screen is then started with the three values from the qrcode answer.
        val camera = shadowOf(select).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        assertEquals("A-3", camera.getStringExtra(CameraActivity.STAGE_CODE))
        assertEquals("http://h/game.zip", camera.getStringExtra(CameraActivity.STAGE_FILE_URL))
        assertEquals("http://h/cards.zip", camera.getStringExtra(CameraActivity.CARD_FILE_URL))
    }

    @Test
    fun aRefusedCodeShowsTheFailureAndRetryScansAgain() {
        // A 403 status with a message; the message itself is expected as the toast.
        CardTestServer.json("/app-game/user/data/qrcode", """{"status":403,"msg":"二维码无效"}""")
        val unlock = openUnlock(Robolectric.buildActivity(GameSelectActivity::class.java).setup().get())
        // no code, then two codes at once: nothing is looked up
        show(unlock, qrFrame())
        show(unlock, qrFrame("A", "B"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The latest toast comes from the two-code frame.
        assertEquals("识别到多个二维码", ShadowToast.getTextOfLatestToast())
        // Neither frame caused a lookup, since the server recorded nothing.
        assertTrue(CardTestServer.taken().isEmpty())

        show(unlock, qrFrame("LJG-CODE-2"))
        idleUntil { unlock.supportFragmentManager.findFragmentByTag("fragment_tag") != null }
        // The server's msg is shown as the toast.
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast())
        val failure = unlock.supportFragmentManager.findFragmentByTag("fragment_tag") as FailureDialogFragment
        // while the failure shows, frames are not looked up
        show(unlock, qrFrame("LJG-CODE-3"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // There is still only the LJG-CODE-2 lookup, so the frame shown while the failure dialog
        // was up was dropped.
        assertEquals(1, CardTestServer.taken().size)

        // After retry, frames are looked up again.
        failure.requireView().findViewById<View>(R.id.unlock_retry).performClick()
        show(unlock, qrFrame("LJG-CODE-3"))
        // The wait ends once a second failure dialog, other than the first one, has been added.
        idleUntil { CardTestServer.server.requestCount > 0 && unlock.supportFragmentManager.fragments.any { it is FailureDialogFragment && it !== failure } }
        assertEquals("""{"qrcode":"LJG-CODE-3"}""", CardTestServer.taken().single().body.readUtf8())
        // The newest failure dialog is picked with last().
        unlock.supportFragmentManager.fragments.filterIsInstance<FailureDialogFragment>().last()
            .requireView().findViewById<View>(R.id.unlock_exit).performClick()
        // Exit finishes the screen with no result intent, so the caller opens no game.
        assertTrue(unlock.isFinishing)
        assertNull(shadowOf(unlock).resultIntent)
    }

    @Test
    fun aChosenGameOpensTheCameraWithoutScanning() {
        val select = Robolectric.buildActivity(GameSelectActivity::class.java).setup().get()
        // A non-empty type names the stage directly, so the bridge skips the unlock screen and
        // starts the camera with the given URLs.
        bridgeOf(select).openSweepCode("""{"type":"B-1","fileUrl":"http://h/b.zip","androidIdentityPacket":"http://h/b-cards.zip"}""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val camera = shadowOf(select).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        assertEquals("B-1", camera.getStringExtra(CameraActivity.STAGE_CODE))
        assertEquals("http://h/b-cards.zip", camera.getStringExtra(CameraActivity.CARD_FILE_URL))
    }

    @Test
    fun leavingAnUnlockWithoutEnteringOpensNoGame() {
        // This answer has no androidIdentityPacket.
        CardTestServer.json("/app-game/user/data/qrcode", """{"status":200,"data":{"stageCode":"A-3","fileUrl":"http://h/game.zip"}}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity's private launcher is fetched by reflection and launched with a null input
        // to start the unlock screen.
        ReflectionHelpers.getField<ActivityResultLauncher<Any?>>(main, "launchForResult").launch(null)
        val intent = shadowOf(main).nextStartedActivity
        val unlock = Robolectric.buildActivity(GameUnlockActivity::class.java, intent).setup().get()
        show(unlock, qrFrame("LJG-CODE-4"))
        idleUntil { unlock.supportFragmentManager.findFragmentByTag("fragment_tag") != null }
        // Exit is taken from the success dialog instead of enter.
        unlock.supportFragmentManager.findFragmentByTag("fragment_tag")!!.requireView().findViewById<View>(R.id.unlock_exit).performClick()
        shadowOf(main).receiveResult(intent, shadowOf(unlock).resultCode, shadowOf(unlock).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The looked-up stage code shows in MainActivity's text view, yet the next assertion shows
        // no activity was started.
        assertEquals("A-3", main.findViewById<TextView>(R.id.text_view).text.toString())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theUnlockScreenComesBackWithItsScannerAndDialog() {
        // Runs once with a success answer and once with a failure answer, each on a fresh unlock
        // screen.
        for ((status, dialog) in listOf(200 to SuccessDialogFragment::class.java, 403 to FailureDialogFragment::class.java)) {
            CardTestServer.json("/app-game/user/data/qrcode", """{"status":$status,"data":{"stageCode":"A-3"}}""")
            val unlock = Robolectric.buildActivity(GameUnlockActivity::class.java).setup()
            show(unlock.get(), qrFrame("LJG-CODE-5"))
            idleUntil { unlock.get().supportFragmentManager.findFragmentByTag("fragment_tag") != null }
            // the system ends the app in the background; the screen comes back
            unlock.recreate()
            // After recreation, the same kind of dialog is back under fragment_tag.
            assertTrue(dialog.isInstance(unlock.get().supportFragmentManager.findFragmentByTag("fragment_tag")))
            // The scan fragment is restored as well, with its view created.
            assertTrue(unlock.get().supportFragmentManager.fragments.any { it is QRCodeScanFragment && it.view != null })
        }
    }

    @Test
    fun thePermissionExplanationComesBack() {
        // Denying the permission makes the screen show PermissionFragment instead of the scanner.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val unlock = Robolectric.buildActivity(GameUnlockActivity::class.java).setup()
        // After recreation exactly one explanation must exist, and single() fails if a restored
        // one and a new one both appear.
        unlock.recreate()
        val explanation = unlock.get().supportFragmentManager.fragments.filterIsInstance<PermissionFragment>().single()
        // The explanation is checked by its opening words only.
        assertTrue(explanation.requireView().findViewById<TextView>(R.id.tv_description).text.startsWith("当您进行逻辑狗AR游戏时"))
    }
}
