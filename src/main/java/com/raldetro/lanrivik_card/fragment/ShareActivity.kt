/*
 * Hosts a full-screen WebView that loads the URL passed in by start and lets the page ask for its
 * poster image to be shared to WeChat or saved to the gallery. The page's bridge calls arrive
 * through the callback given to BrowserTools.setting as a name plus a JSON string, whose callName
 * field carries the image as comma-separated text with Base64 in its second part. Sharing decodes
 * that image, shrinks it with compressByte and sends it through the api client built in onCreate
 * from the manifest's weChatAppId meta-data. Saving hands the decoded bytes to saveImage, which
 * picks a MediaStore or direct-file path by SDK level.
 */
package com.raldetro.lanrivik_card.fragment

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.alibaba.fastjson.JSON
import com.raldetro.lanrivik_card.R
import com.raldetro.lanrivik_card.customview.BrowserTools
import com.raldetro.lanrivik_card.customview.WebParams
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okio.buffer
import okio.sink
import okio.source

/**
 * Coroutines launched here run on the main dispatcher from MainScope, so only the withContext in
 * compressInBackground moves work off the main thread.
 */
class ShareActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    companion object {
        private const val URL_KEY = "loadUrl"

        /**
         * A null url is stored as it is, and onCreate then loads nothing.
         */
        @JvmStatic
        fun start(activity: Activity, url: String?) {
            val intent = Intent(activity, ShareActivity::class.java)
            intent.putExtra(URL_KEY, url)
            activity.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    /**
     * Stays null if the package lookup in onCreate fails, in which case internalShare builds the
     * message but sends nothing.
     */
    var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView

        WindowCompat.setDecorFitsSystemWindows(window, true)
        val windowInsetsController = WindowCompat.getInsetsController(window, decorView)
        // Configure the behavior of the hidden system bars.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Hide both the status bar and the navigation bar.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

        setContentView(R.layout.dialog_share)
        try {
            val packageInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle = packageInfo.metaData
            val appId: String? = bundle.getString("weChatAppId")
            api = WXAPIFactory.createWXAPI(applicationContext, appId)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        webView = findViewById(R.id.web_view)
        // Each bridge call is parsed as WebParams before its name is checked, and names other than
        // the three below are ignored.
        BrowserTools.setting(webView, this, { name, data ->
            val params = JSON.parseObject(data as String, WebParams::class.java)
            when (name) {
                "shareWxMoment" -> {
                    internalShare(SendMessageToWX.Req.WXSceneTimeline, params.callName)
                }
                "shareWx" -> {
                    internalShare(SendMessageToWX.Req.WXSceneSession, params.callName)
                }
                "savePoster" -> {
                    internalSave(params.callName)
                }
            }
        }, null)
        val loadUrl = intent.getStringExtra(URL_KEY)
        loadUrl?.apply {
            Log.d("ShareActivity", "onCreate: $this")
            webView.loadUrl(this)
        }
    }

    /**
     * Takes the second comma-separated part as Base64, so data with no comma makes split[1] throw.
     * The file name is the current time in milliseconds.
     */
    private fun internalSave(data: String) {
        val split = data.split(",")
        val imageStr = split[1]
        val decode: ByteArray = Base64.decode(imageStr, Base64.DEFAULT)
        saveImage(decode, "${Date().time}.png")
    }

    private fun internalShare(scene: Int, data: String) {
        val split = data.split(",")
        val imageStr = split[1]
        val decode: ByteArray = Base64.decode(imageStr, Base64.DEFAULT)
        val imgObj = WXImageObject()
        // The full image is compressed here on the calling thread. The coroutine below compresses
        // the same bytes again on the IO dispatcher for the thumbnail, then resumes on the main
        // thread to send.
        imgObj.imageData = compressByte(decode)

        val wxMediaMessage = WXMediaMessage(imgObj)
        wxMediaMessage.title = "逻辑狗AR魔镜"
        wxMediaMessage.description = "快来看看我的成长记录吧~"
        // 设置缩略图
        launch {
            val bytes = compressInBackground(decode)
            wxMediaMessage.thumbData = bytes
            val req = SendMessageToWX.Req()
            // A random UUID with its dashes removed gives a 32-character hex transaction id.
            req.transaction = UUID.randomUUID().toString().replace("-", "")
            req.message = wxMediaMessage
            req.scene = scene
            api?.sendReq(req)
        }

    }

    private suspend fun compressInBackground(data: ByteArray): ByteArray =
        withContext(Dispatchers.IO) {
            compressByte(data)
        }

    /**
     * Copies the bytes to a temporary file with okio and decodes it once just to learn the
     * bitmap's byte count. It then decodes again with a sample size derived from that count and
     * re-encodes the result as PNG.
     */
    private fun compressByte(origin: ByteArray): ByteArray {
        val inputStream = ByteArrayInputStream(origin)
        val tempFile = File.createTempFile(UUID.randomUUID().toString(), ".pic")
        val bufferSink = FileOutputStream(tempFile).sink().buffer()
        val source = inputStream.source()
        bufferSink.writeAll(source)
        source.close()
        bufferSink.close()
        val byteCount: Int = BitmapFactory.decodeFile(tempFile.absolutePath).byteCount
        // The sample size divides each side, so the bytes shrink by its square. Example: a 1080x1920
        // ARGB_8888 bitmap has 8,294,400 bytes, 8,294,400 / 32 / 1024 = 253, whose square root is
        // 15; a result below 1 decodes at full size.
        val sampleSize = Math.sqrt(byteCount / 32.0 / 1024).toInt()
        val options = BitmapFactory.Options()
        // The decoder rounds a sample size down to a power of two, so the example's 15 acts as 8
        // and the 1080x1920 image decodes at 135x240.
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(tempFile.absolutePath, options)
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 is ignored, and any shrinking comes only from
        // the sample size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.flush()
        out.close()
        return out.toByteArray()
    }

}

/** Saves a PNG into the gallery; also used by the app's SaveImagePlugin. */
fun Context.saveImage(image: ByteArray, name: String) {
    // From Android 10 the image goes through MediaStore, while older versions write a file
    // straight into the public DCIM folder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        saveImage29(image, name)
    } else {
        saveImage29Lower(image, name)
    }
}

private fun Context.saveImage29(image: ByteArray, name: String) {
    // The bytes are decoded and re-encoded rather than written as they are, so the stored data is
    // PNG, matching the MIME type set below.
    val img: Bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
    try {
        val contentResolver = applicationContext.contentResolver
        // 指定文件详细信息
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name) // 文件名
            put(MediaStore.Images.Media.MIME_TYPE, "image/png") // 文件类型
        }
        // 插入数据
        val insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        // If the insert returns null, nothing is written and the bitmap is still recycled in
        // finally.
        insert?.let { uri ->
            contentResolver.openOutputStream(uri).use {
                //将bitmap压缩成PNG编码，并写入到流中
                img.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    } catch (e: Exception) {
        // 打印异常内容
        e.printStackTrace()
    } finally {
        // 回收bitmap
        img.recycle()
    }
}

private fun Context.saveImage29Lower(image: ByteArray, name: String) {
    val bitmap: Bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
    val appDir: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
    //调用PNG方法实现保存功能
    val currentFile = File(appDir, name)
    // An existing file with the same name is reused and overwritten by the FileOutputStream below.
    if (!currentFile.exists()) {
        currentFile.createNewFile()
    }
    try {
        val fos = FileOutputStream(currentFile)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.flush()
        fos.close()
        //通知系统相册刷新，展示文件
        val uri = Uri.fromFile(currentFile)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        sendBroadcast(intent)
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        bitmap.recycle()
    }
}
