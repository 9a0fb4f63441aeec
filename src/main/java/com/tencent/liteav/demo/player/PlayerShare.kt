/*
 * Shows a share panel built in code and sends the current course to WeChat as a webpage message,
 * either to a chat or to the timeline. onCreate builds the views first, then creates the IWXAPI
 * that internalShare later uses. Tapping either menu item calls internalShare with a scene. It
 * fills the URL, title and description at once from ModelProvider.getCourse(), then starts a
 * main-scope coroutine. That coroutine downloads the cover on the IO dispatcher, shrinks it
 * through compressByte, and sends the request back on the main thread.
 */
package com.tencent.liteav.demo.player

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout

import com.tencent.liteav.demo.player.ui.MenuItemView
import com.tencent.liteav.demo.player.util.ModelProvider
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import okio.buffer
import okio.sink
import okio.source

/**
 * The CoroutineScope is delegated to MainScope(), so each launch in internalShare starts on the
 * main dispatcher and its UI-side steps run on the main thread.
 */
class PlayerShare : AppCompatActivity(), CoroutineScope by MainScope() {

    private lateinit var backButton: ImageView
    private lateinit var shareFriend: MenuItemView
    private lateinit var shareTimeline: MenuItemView
    internal lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createView())
        // Stretches the window to the whole screen so the full-size root can pin the fixed-width
        // panel to the right edge.
        this.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // The app id is read from a manifest meta-data entry named weChatAppId.
        val weChatAppId = applicationInfo.metaData.getString("weChatAppId")
        // internalShare relies on this field. Clicks only reach it after this line has run,
        // because the views are attached earlier in the same onCreate.
        api = WXAPIFactory.createWXAPI(applicationContext, weChatAppId)
    }


    /**
     * Builds a full-screen RelativeLayout holding a right-aligned ConstraintLayout panel that
     * contains a back button, a title and two share items, all with generated ids.
     */
    private fun createView(): View {
        val root = RelativeLayout(getShareContext()).apply {
            id = View.generateViewId()
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val container = ConstraintLayout(getShareContext()).apply {
            id = View.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(
                getShareContext().resources.getDimension(R.dimen.layour_share_width).toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            ).also {
                it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            background = AppCompatResources.getDrawable(getShareContext(), R.drawable.menu_background)
        }
        // Both menu items are created before any layout params are set. shareFriend's params need
        // shareTimeline.id, which exists only once that view has been built and given its id.
        shareFriend = MenuItemView(getShareContext()).apply {
            setTitle("微信")
            setIcon(R.mipmap.share_session)
            id = View.generateViewId()
        }

        shareTimeline = MenuItemView(getShareContext()).apply {
            setTitle("朋友圈")
            setIcon(R.mipmap.share_timeline)
            id = View.generateViewId()
        }
        backButton = ImageView(getShareContext()).apply {
            setImageResource(R.mipmap.item_back)
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                getShareContext().resources.getDimension(R.dimen.menu_back_width).toInt(),
                getShareContext().resources.getDimension(R.dimen.menu_back_height).toInt()
            ).also {
                // Tying both top and bottom to the container centres the back button vertically at
                // the panel's left edge.
                it.leftToLeft = container.id
                it.topToTop = container.id
                it.bottomToBottom = container.id
            }
            setOnClickListener { getShareContext().finish() }
        }
        val title = TextView(getShareContext()).apply {
            text = "分享"
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.leftToRight = backButton.id
                it.rightToRight = container.id
                it.topToTop = container.id
                it.topMargin = getShareContext().resources.getDimension(R.dimen.dp40).toInt()
            }
            textSize = 20f
            typeface = Typeface.DEFAULT_BOLD
            // The lineHeight setter needs API 28. Older devices keep the default line height.
            if (Build.VERSION.SDK_INT >= 28){
                lineHeight = getShareContext().resources.getDimension(R.dimen.dp28).toInt()
            }
        }
        shareFriend.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.leftToRight = backButton.id
                it.topToBottom = title.id
                // shareFriend points right to shareTimeline and shareTimeline points left back to
                // it. Together they form a horizontal chain that spreads both items between the
                // back button and the panel's right edge.
                it.rightToLeft = shareTimeline.id
                it.topMargin = getShareContext().resources.getDimension(R.dimen.dp37).toInt()
            }
            setOnClickListener {
                shareSession()
            }
        }
        shareTimeline.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.leftToRight = shareFriend.id
                it.topToBottom = title.id
                it.rightToRight = container.id
                it.topMargin = getShareContext().resources.getDimension(R.dimen.dp37).toInt()
            }
            setOnClickListener {
                shareTimeline()
            }
        }

        // Constraints refer only to ids, so the views can be added after their params are set. The
        // add order decides the drawing order.
        container.addView(backButton)
        container.addView(title)
        container.addView(shareFriend)
        container.addView(shareTimeline)
        root.addView(container)

        return root
    }

    private fun shareSession() {
        internalShare(SendMessageToWX.Req.WXSceneSession)
    }

    private fun shareTimeline() {
        internalShare(SendMessageToWX.Req.WXSceneTimeline)
    }

    /**
     * The text fields are set synchronously. Only the thumbnail waits on the network, and the
     * request is sent once the thumbnail has arrived.
     */
    private fun internalShare(scene: Int) {
        val webpage = WXWebpageObject().apply {
            webpageUrl = ModelProvider.getCourse().shareUrl
        }
        val message = WXMediaMessage(webpage).apply {
            title = ModelProvider.getCourse().name
            description = ModelProvider.getCourse().simpleDescription
        }

        launch {
            // Suspends while the download and compression run on Dispatchers.IO, then resumes on
            // the main thread. If anything fails, the result is an empty array.
            val bytes = readByteArray(ModelProvider.getCourse().imgCover)
            message.thumbData = bytes
            val req = SendMessageToWX.Req().apply {
                // A random UUID with its dashes removed gives 32 hex characters, so each request
                // carries a distinct transaction id.
                transaction = UUID.randomUUID().toString().replace("-", "")
                this.message = message
                this.scene = scene
            }
            api.sendReq(req)
        }

    }

    private fun getShareContext() = this@PlayerShare

    /**
     * Performs a blocking OkHttp GET on the IO dispatcher with a new client for each call. A
     * non-2xx status, a missing body or an IOException all yield an empty array instead of an
     * exception.
     */
    @Suppress("SameParameterValue")
    internal suspend fun readByteArray(url: String): ByteArray = withContext(Dispatchers.IO) {
        val httpClient = OkHttpClient.Builder().build()
        val req = Request.Builder().url(url).get().build()
        try {
            val response = httpClient.newCall(req).execute()
            val responseBody = response.body
            // The body is closed on the failure path so the connection is released. On success,
            // bytes() reads and closes it.
            if (!response.isSuccessful || responseBody == null) {
                responseBody?.close()
                return@withContext ByteArray(0)
            }
            // compressByte is called inside this withContext, so its file and bitmap work also
            // stays off the main thread.
            return@withContext compressByte(responseBody.bytes())
        } catch (e: IOException) {
            return@withContext ByteArray(0)
        }
    }

    /**
     * Writes the downloaded bytes to a temp file and fully decodes it once to measure the bitmap.
     * It then decodes it again with a sample size based on that size and re-encodes the result as
     * PNG. If the first decode fails, it returns an empty array.
     */
    internal suspend fun compressByte(origin: ByteArray): ByteArray {
        val inputStream = ByteArrayInputStream(origin)
        val file = File.createTempFile(UUID.randomUUID().toString(), ".pic")
        val sink = FileOutputStream(file).sink().buffer()
        val source = inputStream.source()
        sink.writeAll(source)
        source.close()
        sink.close()
        // Example: a 1080×1920 ARGB_8888 bitmap has 8,294,400 bytes, and 8,294,400 / 32 / 1024 =
        // 253. An image under 32 KiB gives 0, which BitmapFactory treats as no downsampling.
        val inSampleSize = (BitmapFactory.decodeFile(file.absolutePath) ?: return ByteArray(0)).byteCount / 32 / 1024
        val options = BitmapFactory.Options()
        options.inSampleSize = inSampleSize
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect. The size reduction comes
        // only from inSampleSize.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
        outputStream.close()
        return outputStream.toByteArray()
    }
}
