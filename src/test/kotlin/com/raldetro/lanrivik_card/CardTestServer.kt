package com.raldetro.lanrivik_card

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The card game's servers, stood in for by one server on this machine: the API (ApiController reads its address
 * from the system property lanrivik.api, set before it loads) and the zips the game downloads.
 */
object CardTestServer {
    /** path (without query) -> answer */
    val answers = ConcurrentHashMap<String, MockResponse>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                answers[request.path!!.substringBefore('?')] ?: MockResponse().setResponseCode(404)
        }
        start()
        System.setProperty("lanrivik.api", url("/").toString())
    }

    fun url(path: String) = server.url(path).toString()

    fun json(path: String, body: String) {
        answers[path] = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
    }

    fun zip(path: String, vararg files: Pair<String, ByteArray>) {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip -> files.forEach { (name, data) -> zip.putNextEntry(ZipEntry(name)); zip.write(data) } }
        answers[path] = MockResponse().setBody(Buffer().write(bytes.toByteArray()))
    }

    /** Every request the server took so far, in order. */
    fun taken(): List<RecordedRequest> = generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.toList()
}

/** The device has the Alipay app (it answers alipays:// links). */
fun withAlipay(context: Context) {
    shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Pay" } })
}

/** Runs the main looper until [done] holds (work on other threads posts back to it), for at most about 5 s. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
