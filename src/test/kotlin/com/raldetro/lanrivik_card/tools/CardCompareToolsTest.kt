package com.raldetro.lanrivik_card.tools

import android.content.Context
import android.graphics.Bitmap
import com.raldetro.lanrivik_card.detect.OpenCVDetect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Random
import kotlin.math.tan

/** Card images drawn here: random shapes, different for each seed, so each card has features of its own. */
fun cardImage(seed: Long, width: Int = 240, height: Int = 320): Mat {
    val random = Random(seed)
    val card = Mat(height, width, CvType.CV_8UC3, Scalar(235.0, 235.0, 235.0))
    repeat(60) {
        val colour = Scalar(random.nextInt(200).toDouble(), random.nextInt(200).toDouble(), random.nextInt(200).toDouble())
        val at = Point(random.nextInt(width).toDouble(), random.nextInt(height).toDouble())
        when (it % 3) {
            0 -> Imgproc.circle(card, at, 4 + random.nextInt(20), colour, -1)
            1 -> Imgproc.rectangle(card, at, Point(at.x + 5 + random.nextInt(30), at.y + 5 + random.nextInt(30)), colour, -1)
            else -> Imgproc.line(card, at, Point(random.nextInt(width).toDouble(), random.nextInt(height).toDouble()), colour, 3)
        }
    }
    return card
}

/** A Mat (BGR) as the ARGB bitmap a camera frame is. */
fun Mat.toBitmap(): Bitmap {
    val bytes = ByteArray(rows() * cols() * 3).also { get(0, 0, it) }
    val pixels = IntArray(rows() * cols()) { i ->
        val b = bytes[i * 3].toInt() and 0xff; val g = bytes[i * 3 + 1].toInt() and 0xff; val r = bytes[i * 3 + 2].toInt() and 0xff
        (0xff shl 24) or (r shl 16) or (g shl 8) or b
    }
    return Bitmap.createBitmap(pixels, cols(), rows(), Bitmap.Config.ARGB_8888)
}

/**
 * The frame the camera takes of [card] lying on the table in front of it: seen aslant (the slant fixCardBitmapV3
 * corrects: the card's bottom edge squeezed in and the card pressed up), in the mirror and turned by [rotation].
 */
fun cameraFrame(card: Mat, rotation: Int): Bitmap {
    val scene = Mat(card.rows() + 120, card.cols() + 160, CvType.CV_8UC3, Scalar(120.0, 110.0, 100.0))
    card.copyTo(scene.submat(60, 60 + card.rows(), 80, 80 + card.cols()))
    val (w, h) = scene.cols().toDouble() to scene.rows().toDouble()
    val len = tan(Math.toRadians(30.0)) * h
    // fixCardBitmapV3's correction: the bottom corners pushed out by len, then the height stretched as much as the width
    val fix = Imgproc.getPerspectiveTransform(MatOfPoint2f(Point(0.0, 0.0), Point(w, 0.0), Point(w, h), Point(0.0, h)),
        MatOfPoint2f(Point(0.0, 0.0), Point(w, 0.0), Point(w + len, h), Point(-len, h)))
    Core.multiply(fix.row(1), Scalar((w + 2 * len) / w), fix.row(1))
    Imgproc.warpPerspective(scene, scene, fix, scene.size(), Imgproc.WARP_INVERSE_MAP, Core.BORDER_CONSTANT, Scalar(120.0, 110.0, 100.0))
    Core.flip(scene, scene, 1)
    when (rotation) {
        90 -> Core.rotate(scene, scene, Core.ROTATE_90_COUNTERCLOCKWISE)
        270 -> Core.rotate(scene, scene, Core.ROTATE_90_CLOCKWISE)
    }
    return scene.toBitmap()
}

/** A card book as the game gets it: each card's descriptors as a PNG, made by the app's own convertMat2Png. */
fun cardBook(app: Context, name: String, vararg cards: Pair<String, Mat>) {
    val origins = File(app.getExternalFilesDir("file"), "origins/$name").apply { mkdirs() }
    cards.forEach { (id, image) -> Imgcodecs.imwrite(File(origins, "$id.jpg").path, image) }
    CardCompareTools.convertMat2Png(app, "origins", "processed")
    File(app.getExternalFilesDir("file"), "processed/$name").copyRecursively(File(OpenCVDetect.getCardsDir(app), name), true)
}

/** Native graphics: the frames are real pixels that the code turns and mirrors. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardCompareToolsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.loadLibrary("opencv_java4")
    }

    @Test
    fun findsTheCardOfTheBookInACameraFrame() {
        val cards = (1..3).map { "A-1-1-$it" to cardImage(it.toLong()) }
        cardBook(app, "A-1", *cards.toTypedArray())
        CardCompareTools.setData(app, "A-1")
        val seen = Imgcodecs.imread(File(app.getExternalFilesDir("file"), "origins/A-1/A-1-1-2.jpg").path)
        val found = CardCompareTools.compare(cameraFrame(seen, 90), 90)
        assertEquals("A-1-1-2", found.id)
        assertTrue(found.value >= 45)
    }

    @Test
    fun findsNoCardWhenTheFrameHoldsNoneOfTheBook() {
        cardBook(app, "A-2", "A-2-1-1" to cardImage(11), "A-2-1-2" to cardImage(12))
        CardCompareTools.setData(app, "A-2")
        assertNull(CardCompareTools.compare(cameraFrame(cardImage(99), 0), 0))
        // a blank table: no features at all
        assertNull(CardCompareTools.compare(cameraFrame(Mat(320, 240, CvType.CV_8UC3, Scalar(200.0, 200.0, 200.0)), 0), 0))
    }

    @Test
    fun checkDataFindsTheBookEqualToTheImagesItWasMadeOf() {
        cardBook(app, "A-2/check", "A-2-9" to cardImage(9))
        File(app.getExternalFilesDir("file"), "origins/A-2/check/A-2-9.jpg").copyTo(File(OpenCVDetect.getCardsDir(app), "A-2/check/A-2-9.jpg"))
        CardCompareTools.checkData(app, "check")
        val logs = ShadowLog.getLogsForTag("OpenCV").map { it.msg }
        assertTrue(logs.toString(), logs.any { it.startsWith("checkData: m2") } && logs.none { "not equal" in it })
    }
}
