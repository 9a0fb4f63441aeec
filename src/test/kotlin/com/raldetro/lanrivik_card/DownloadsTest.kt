/*
 * Exercises DownloadZip and the two download dialogs against CardTestServer. Each test checks
 * which outcome a download ends in and which files remain in the app's data directory. The shared
 * callBack records each outcome as a word in a blocking queue, so a test can wait for the first
 * word with a timeout. Truncated archives come from cutZip, and a missing file is any path the
 * server has no answer for, which gets a 404.
 */
package com.raldetro.lanrivik_card

import androidx.fragment.app.FragmentActivity
import com.raldetro.lanrivik_card.detect.OpenCVDetect
import com.raldetro.lanrivik_card.fragment.DownloadCardFragment
import com.raldetro.lanrivik_card.fragment.DownloadStudyPlanFragment
import com.raldetro.lanrivik_card.http.ApiController
import com.raldetro.lanrivik_card.http.download.DownloadTools
import com.raldetro.lanrivik_card.http.download.DownloadZip
import com.raldetro.lanrivik_card.http.download.OnDownloadCallBack
import com.raldetro.lanrivik_card.tools.CardDownloadTool
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The card game's downloads: the game and card archives (DownloadZip, a stage's cards in their dialog) and a study plan (its dialog). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the outcome words that callbacks write from any thread; poll with a timeout blocks
     * until a word arrives.
     */
    private val said = LinkedBlockingQueue<String>()
    private val callBack = object : OnDownloadCallBack {
        // Progress is ignored because the tests check only how a download ends.
        override fun onProgress(totalSize: Long, currentSize: Long) {}
        override fun onError(e: Exception) { said.add("error") }
        override fun onFinish(currentFilePath: String) { said.add("finish") }
    }

    /** An archive cut off halfway through its one entry. */
    private fun cutZip() = ByteArrayOutputStream().also { ZipOutputStream(it).use { z -> z.putNextEntry(ZipEntry("A-1/a.png")); z.write(ByteArray(5000) { i -> i.toByte() }) } }
        .toByteArray().let { it.copyOf(it.size / 2) }

    @Test
    fun aGameTheServerLacksIsAnErrorAndNotCached() {
        val url = CardTestServer.url("/no-game.zip")
        // The server has no answer for this path, so it replies 404.
        DownloadZip.downloadGame(app, url, callBack)
        assertEquals("error", said.poll(5, TimeUnit.SECONDS))
        // The failed download must leave no zip named by the MD5 of its URL in dataDir.
        assertFalse(File(app.dataDir, DownloadTools.md5(url) + ".zip").exists())
    }

    @Test
    fun aGameArchiveCutShortIsAnErrorDownloadedAndCached() {
        CardTestServer.answers["/cut-game.zip"] = MockResponse().setBody(Buffer().write(cutZip()))
        // The call is made twice; the second one may use the archive the first one cached, and it
        // must fail as well.
        repeat(2) {
            DownloadZip.downloadGame(app, CardTestServer.url("/cut-game.zip"), callBack)
            assertEquals("error", said.poll(5, TimeUnit.SECONDS))
        }
    }

    @Test
    fun aCachedCardArchiveCutShortIsAnError() {
        val url = CardTestServer.url("/cut-cards.zip")
        // The cut archive is written where a downloaded card zip is cached, so downloadCard finds
        // it there.
        File(app.dataDir, DownloadTools.md5(url) + ".zip").writeBytes(cutZip())
        DownloadZip.downloadCard(app, url, callBack)
        // poll() has no timeout here and returns null at once if the queue is empty, so the error
        // must already be reported when downloadCard returns.
        assertEquals("error", said.poll())
    }

    @Test
    fun cardsJoinTheFolderAlreadyThere() {
        // A folder for another stage already exists, and the new stage's cards must still be
        // unzipped beside it.
        File(OpenCVDetect.getCardsDir(app), "A-7").mkdirs()
        CardTestServer.zip("/cards-a8.zip", "A-8/A-8-1-1.png" to ByteArray(64))
        DownloadZip.downloadCard(app, CardTestServer.url("/cards-a8.zip"), callBack)
        assertEquals("finish", said.poll(5, TimeUnit.SECONDS))
        assertTrue(File(app.dataDir, "cards/A-8/A-8-1-1.png").exists())
    }

    @Test
    fun stageCardsTheServerLacksOrCutsShortAreAnErrorAndNotPresent() {
        // Each round uses a fresh host activity, first for a 404 path and then for a truncated
        // archive.
        CardTestServer.answers["/cut-stage.zip"] = MockResponse().setBody(Buffer().write(cutZip()))
        for (path in listOf("/no-stage.zip", "/cut-stage.zip")) {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // The first and last callbacks record success and error; the middle one records
            // nothing.
            DownloadCardFragment("A-9", CardTestServer.url(path), { said.add("success") }, {}, { said.add("error") }).show(host.supportFragmentManager, "download_card")
            // Waits until the API client's dispatcher has no running calls, so the dialog's
            // download has ended one way or the other.
            idleUntil { ApiController.client.build().dispatcher.runningCallsCount() == 0 }
            // The whole set is compared, so a success reported alongside the error would also
            // fail.
            assertEquals(path, setOf("error"), said.toSet())
            // After a failed stage download, CardDownloadTool must report the stage as absent.
            assertFalse(CardDownloadTool.isExist(app, "A-9", CardTestServer.url(path)))
            // Cleared so the next round starts with no outcomes.
            said.clear()
        }
    }

    @Test
    fun aStudyPlanTheServerLacksOrCutsShortIsAnError() {
        CardTestServer.answers["/cut-plan.zip"] = MockResponse().setBody(Buffer().write(cutZip()))
        for (path in listOf("/no-plan.zip", "/cut-plan.zip")) {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // The first argument is empty; success, cancel and error each record their own word.
            val dialog = DownloadStudyPlanFragment("", CardTestServer.url(path), { said.add("success") }, { said.add("cancel") }, { said.add("error") })
            dialog.show(host.supportFragmentManager, "download_card")
            // Also waits for the dialog to leave the fragment manager, so the check runs after the
            // dialog has reacted to the failure.
            idleUntil { !dialog.isAdded && ApiController.client.build().dispatcher.runningCallsCount() == 0 }
            // Only error may appear, with neither success nor cancel beside it.
            assertEquals(path, setOf("error"), said.toSet())
            said.clear()
        }
    }
}
