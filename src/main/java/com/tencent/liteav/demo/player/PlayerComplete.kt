package com.tencent.liteav.demo.player

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.tencent.liteav.demo.player.databinding.FragmentCompleteBinding
import com.tencent.liteav.demo.player.http.CourseApi
import com.tencent.liteav.demo.player.http.HttpManager
import com.tencent.liteav.demo.player.util.CourseResult
import com.tencent.liteav.demo.player.util.ModelProvider
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 打卡海报：分享到微信好友、朋友圈，或保存到相册；之后打卡（shareClockIn），成功则通知 Flutter。
 */
class PlayerComplete : AppCompatActivity(), View.OnClickListener, CoroutineScope by MainScope() {

    private var _viewBinding: FragmentCompleteBinding? = null
    private val viewBinding get() = _viewBinding!!
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _viewBinding = FragmentCompleteBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val weChatAppId = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData.getString("weChatAppId")
        api = WXAPIFactory.createWXAPI(applicationContext, weChatAppId)

        val course = ModelProvider.getCourse()
        viewBinding.screenshotDays.text = "已打卡${course.checkinDays}天"
        Glide.with(this).load(course.poster).into(viewBinding.screenshotBackground)
        Glide.with(this).load(course.wxHeadImg).into(viewBinding.screenshotHeadImg)
        Glide.with(this).load(course.shareUrlQRCode).into(viewBinding.screenshotQrcodeImg)

        viewBinding.menuSession.setIcon(R.mipmap.share_session)
        viewBinding.menuSession.setTitle("微信")
        viewBinding.menuTimeline.setIcon(R.mipmap.share_timeline)
        viewBinding.menuTimeline.setTitle("朋友圈")
        viewBinding.menuSaveimg.setIcon(R.mipmap.share_save)
        viewBinding.menuSaveimg.setTitle("保存图片")
        viewBinding.menuSession.setOnClickListener(this)
        viewBinding.menuTimeline.setOnClickListener(this)
        viewBinding.menuSaveimg.setOnClickListener(this)
        viewBinding.screenshotCancel.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.menu_session -> share(SendMessageToWX.Req.WXSceneSession)
            R.id.menu_timeline -> share(SendMessageToWX.Req.WXSceneTimeline)
            R.id.menu_saveimg -> save()
            R.id.screenshot_cancel -> finish()
        }
    }

    /** The poster card as drawn on screen. */
    private fun poster(): Bitmap {
        val card = viewBinding.screenshotLayout
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        return bitmap
    }

    private fun share(scene: Int) {
        val bitmap = poster()
        val thumb = Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.height / bitmap.width, true)
        val message = WXMediaMessage(WXImageObject(bitmap)).apply {
            thumbData = ByteArrayOutputStream().also { thumb.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        }
        val req = SendMessageToWX.Req().apply {
            transaction = UUID.randomUUID().toString().replace("-", "")
            this.message = message
            this.scene = scene
        }
        // sendReq is false when WeChat is missing or refuses the request: nothing was shared.
        if (api.sendReq(req)) clockIn() else Toast.makeText(this, "分享失败，请确认已安装微信", Toast.LENGTH_SHORT).show()
    }

    private fun save() {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "clock_in_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val saved = try {
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                contentResolver.openOutputStream(uri)?.use { poster().compress(Bitmap.CompressFormat.PNG, 100, it) }
            } == true
        } catch (e: Exception) {
            false
        }
        Toast.makeText(this, if (saved) "已保存到相册" else "保存失败", Toast.LENGTH_SHORT).show()
        if (saved) clockIn()
    }

    private fun clockIn() {
        launch(Dispatchers.IO) {
            val api = HttpManager.create(CourseApi::class.java)
            val result = try { api.shareClockIn(ModelProvider.getCourse().activityId).status == 200 } catch (_: Throwable) { false }
            if (result) CourseResult.shareComplete()
            withContext(Dispatchers.Main) { finish() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _viewBinding = null
    }

    companion object {
        fun start(context: Context, sectionId: String) {
            context.startActivity(Intent(context, PlayerComplete::class.java))
        }
    }
}
