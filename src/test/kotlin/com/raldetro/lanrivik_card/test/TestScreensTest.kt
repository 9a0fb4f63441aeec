/*
 * Drives three test screens of the card app under Robolectric. A tap on the main screen opens a
 * message dialog, which its close button removes again. The card test screen reports its downloads
 * once they are already recorded in preferences. The processing screen turns origin card images
 * into descriptor PNGs, which CardTest2 then compares with the images under the data folder. Work
 * off the main thread is awaited with idleUntil, and uncaught exceptions from it are collected
 * through the default handler so that they fail the test.
 */
package com.raldetro.lanrivik_card.test

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.raldetro.lanrivik_card.R
import com.raldetro.lanrivik_card.detect.OpenCVDetect
import com.raldetro.lanrivik_card.fragment.MainActivity
import com.raldetro.lanrivik_card.fragment.MessageDialogFragment
import com.raldetro.lanrivik_card.http.download.DownloadTools
import com.raldetro.lanrivik_card.idleUntil
import com.raldetro.lanrivik_card.tools.cardImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.imgcodecs.Imgcodecs
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TestScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mainShowsAMessageOnATap() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.text_view).performClick()
        // Fragment transactions commit on the main looper, so it is idled before the dialog is
        // looked up and again after it is closed.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("abc") as MessageDialogFragment
        assertEquals("abcdefg", dialog.requireView().findViewById<TextView>(R.id.message_text).text)
        dialog.requireView().findViewById<View>(R.id.message_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("abc") == null)
    }

    @Test
    fun cardTestSaysWhenTheCardsAreDownloaded() {
        // every one of its (outside) card books already on disk: nothing is fetched
        val urls = ReflectionHelpers.getStaticField<Array<String>>(CardTestActivity::class.java, "FILE_URLS")
        val stored = app.getSharedPreferences("LJGDetectCard", Context.MODE_PRIVATE).edit()
        // Each URL's MD5 is stored under A-<index> in FILE_URLS order. commit writes
        // synchronously, so the screen sees the values when it is created.
        urls.forEachIndexed { i, url -> stored.putString("A-$i", DownloadTools.md5(url)) }
        stored.commit()
        val screen = Robolectric.buildActivity(CardTestActivity::class.java).setup().get()
        assertEquals("已下载", screen.findViewById<TextView>(R.id.test_text).text)
    }

    @Test
    fun cardProcessTurnsCardImagesIntoDescriptorsAndCardTest2ChecksThem() {
        val process = Robolectric.buildActivity(CardProcessActivity::class.java).setup().get()
        val origins = File(app.getExternalFilesDir("file"), "origins/A-1-3").apply { mkdirs() }
        Imgcodecs.imwrite(File(origins, "A-1-3-1.jpg").path, cardImage(5))
        process.findViewById<View>(R.id.test_text).performClick()
        val processed = File(app.getExternalFilesDir("file"), "processed/A-1-3/A-1-3-1.png")
        // The test waits for both the output file and the button becoming clickable again, and
        // takes that as the end of processing.
        idleUntil { processed.exists() && process.findViewById<View>(R.id.test_text).isClickable }
        // The processed PNG must have 128 columns.
        assertEquals(128, Imgcodecs.imread(processed.path).cols())

        // CardTest2 checks the stored descriptors (the card book) against those of the card images under the data folder
        processed.copyTo(File(OpenCVDetect.getCardsDir(app), "A-1-3/A-1-3-1.png"))
        // The origin JPG goes under the data folder in the same card folder name, so both sides of
        // the check pair up by card.
        File(origins, "A-1-3-1.jpg").copyTo(File(app.dataDir, "A-1-3/A-1-3-1.jpg"))
        val failures = mutableListOf<Throwable>()
        // Exceptions on background threads would not fail the test on their own, so they are
        // gathered and asserted empty afterwards.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures.add(e) }
        val check = Robolectric.buildActivity(CardTest2Activity::class.java).setup().get()
        check.findViewById<View>(R.id.test_text).performClick()
        // The check counts as done when both of its log lines exist and no thread still has
        // CardTest2Activity code on its stack.
        idleUntil {
            ShadowLog.getLogsForTag("tttaaa").size == 2 &&
                Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.className == CardTest2Activity::class.java.name } }
        }
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertTrue(failures.toString(), failures.isEmpty())
        // The second log line must repeat the first line's value after its ": ", prefixed with
        // checkData2.
        assertEquals("checkData2: ${ShadowLog.getLogsForTag("tttaaa")[0].msg.substringAfter(": ")}", ShadowLog.getLogsForTag("tttaaa")[1].msg)
        assertTrue(ShadowLog.getLogsForTag("OpenCV").none { it.msg.contains("not equal") })
    }
}
