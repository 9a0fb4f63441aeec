/*
 * Hosts the Flutter UI and turns launch or deep-link intent extras into a Flutter route.
 * parseIntent stores the route in pullRoute. While a route is pending, getInitialRoute starts at
 * "/" instead of a possible ad route. The route is pushed once the first frame is displayed, or at
 * once for intents that arrive later, and is then cleared. On Android 13 and above the activity
 * asks for notification permission and shows an explanatory TextView until the answer arrives; the
 * default notification channel is created only when notifications are allowed. It also registers
 * the app's plugins, passes a tablet flag as shell arguments and hides the system bars in user
 * landscape.
 */
package com.example.lanrivik_app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterShellArgs
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.util.PathUtils
import java.io.File
import kotlin.text.Charsets

class MainActivity : FlutterActivity() {
    private lateinit var textView: TextView
    /**
     * Pending route for the Flutter navigator; null when nothing is to be pushed, and reset to
     * null after each push attempt so a route is delivered at most once.
     */
    private var pullRoute: String? = null // 跳转页面

    private var uiDisplayed = false


    companion object {
        /**
         * Id of the only channel this activity creates; it is looked up before creating, so
         * repeated calls do not recreate it.
         */
        private const val CHANNEL_ID = "lanrivik_normal_channel"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Explanation shown over the Flutter content only while the permission request is open;
        // one instance is shared by checkNotificationPermission and onRequestPermissionsResult.
        textView = TextView(this).apply {
            text = "权限使用说明：\n" +
                    "为了给您第一时间推送”拼单成功“、”限时优惠“、”订单状态“等信息，应用需要被授予通知权限，拒绝该权限不影响应用的其他功能正常使用。"
            val hPadding = resources.getDimension(R.dimen.h_margin).toInt() / 2
            setPadding(hPadding, hPadding, hPadding, hPadding)
            setBackgroundColor(Color.WHITE)
            setTextColor(Color.BLACK)
        }

        window.apply {
            // Asks for a 120 Hz refresh rate; this is a preference, and the display may still run
            // at a lower rate.
            attributes = attributes.apply { preferredRefreshRate = 120f }
        }

        if (intent.data != null) {
            Log.d("xxxMainActivity", "intent data not null!")
        }

        if (intent != null) {
            parseIntent(intent)
        }

        SDKHelper.init(this)
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); below that
        // the channel is created without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkNotificationPermission()
        } else {
            createNotificationChannel()
        }
    }

    /**
     * 检查通知权限
     */
    private fun checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            createNotificationChannel()
        } else {
            // The TextView is added on top of the existing content with margins taken from dimens,
            // and is removed again in onRequestPermissionsResult.
            addContentView(textView, ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT).also {
                it.topMargin = resources.getDimension(R.dimen.top_margin).toInt()
                it.leftMargin = resources.getDimension(R.dimen.h_margin).toInt()
                it.rightMargin = resources.getDimension(R.dimen.h_margin).toInt()
            })

            // 408 serves only as the request code, matched again in onRequestPermissionsResult.
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                408
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The explanation view is removed whatever the answer. The channel is created only if the
        // single requested permission was granted, and an empty grantResults, as from a cancelled
        // request, counts as denied.
        if (requestCode == 408) {
            (textView.parent as ViewGroup).removeView(textView)
            if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                createNotificationChannel()
            }
        }
    }

    /**
     * 创建普通通知 Channel
     */
    private fun createNotificationChannel() {
        // Notification channels exist only from Android 8 (O), so on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            var channel =
                notificationManager.getNotificationChannel(CHANNEL_ID)
            // An existing channel is left untouched, so the name, importance and the disabled
            // lights, vibration and badge apply only on first creation.
            if (channel == null) {
                channel = NotificationChannel(
                    CHANNEL_ID,
                    "普通通知",
                    NotificationManager.IMPORTANCE_DEFAULT
                )

                channel.description = "逻辑狗推送消息默认通道"
                channel.enableLights(false)
                channel.enableVibration(false)
                channel.setShowBadge(false)

                notificationManager.createNotificationChannel(channel)
            }
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent replaces any pending route. If an engine is attached the route is pushed
        // at once, and it is cleared either way so onFlutterUiDisplayed cannot push it again.
        parseIntent(intent)
        // app已存在时，通过DeepLink从后台唤起时执行
        pullRoute?.let {
            flutterEngine?.navigationChannel?.pushRoute(pullRoute ?: return)
            pullRoute = null
        }
    }

    private fun parseIntent(intent: Intent) {
        // The _wxappextendobject_extInfo extra wins over apppage. A missing extra sets null, even
        // over an earlier pending route, and a blank one is also turned into null.
        pullRoute = intent.extras?.getString("_wxappextendobject_extInfo") ?: intent.extras?.getString("apppage")
        if (pullRoute?.isBlank() == true) {
            pullRoute = null
        }
        pullRoute?.let {
            // 如果长连接进来,是否转换长连接url
            if (it.startsWith("http")) {
                val encode = pullRoute?.let { url ->
                    val bytes = url.toByteArray()
                    Base64.encode(bytes, 0, bytes.size, Base64.DEFAULT)
                        .toString(Charsets.UTF_8)
                        .replace("\n", "")
                        .replace("\r", "")
                        .replace("/", "<")
                        .replace("=", ">")
                }
                pullRoute = "/common/web?url=$encode"
            }
        }
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        uiDisplayed = true
        // Delivers the route from the launch intent once the first Flutter frame is shown, then
        // clears it.
        pullRoute?.let {
            flutterEngine?.navigationChannel?.pushRoute(pullRoute ?: return)
            pullRoute = null
        }
    }

    /**
     * Generated plugins are registered first, then each of the app's own plugin instances is added
     * to this engine.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        flutterEngine.plugins.add(PadPlugin())
        flutterEngine.plugins.add(UpdatePlugin())
        flutterEngine.plugins.add(ManifestPlugin())
        flutterEngine.plugins.add(IntentPlugin())
        flutterEngine.plugins.add(DevicePlugin())
        flutterEngine.plugins.add(ARMirrorPlugin())
        flutterEngine.plugins.add(SaveImagePlugin())
        flutterEngine.plugins.add(CoursePlugin())
        flutterEngine.plugins.add(AppPushPlugin())
    }


    private fun checkHasAd(): Boolean {
        return try {
            // Only the existence of screen_ad in the Flutter files directory is checked; any
            // Throwable, including one from the path lookup, counts as no ad.
            File(PathUtils.getFilesDir(this) + File.separator + "screen_ad").exists()
        } catch (_: Throwable) {
            false
        }
    }


    override fun getInitialRoute(): String {
        // With a route pending, the app starts at "/" and skips the ad screen, so the route pushed
        // later sits above "/".
        if (pullRoute != null) {
            return "/"
        }
        return if (checkHasAd()) {
            // The ad route follows screen size: a tablet gets ad/pad and anything else gets
            // ad/phone.
            if (isTablet(this)) "ad/pad" else "ad/phone"
        } else {
            "/"
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only USER_LANDSCAPE hides the status and navigation bars and, on Android 9 (P) and
        // above, lets content extend into the short-edge cutout. Any other requested orientation
        // shows the bars again.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes = window.attributes.apply {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
        } else {
            WindowInsetsControllerCompat(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun getFlutterShellArgs(): FlutterShellArgs {
        // The tablet flag is passed in both the --dart-define and the --define form, as
        // APP_IS_PAD=true or APP_IS_PAD=false.
        return super.getFlutterShellArgs().apply {
            if (isTablet(this@MainActivity)) {
                add("--dart-define=APP_IS_PAD=true")
                add("--define=APP_IS_PAD=true")
            } else {
                add("--dart-define=APP_IS_PAD=false")
                add("--define=APP_IS_PAD=false")
            }
        }
    }

    private fun isTablet(context: Context): Boolean {
        // The size bucket is masked out of screenLayout. LARGE (3) and XLARGE (4) count as tablet,
        // while NORMAL (2) or SMALL (1) give false.
        val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
