// Stand-in for Flutter's embedding (not served here): the Activity that hosts a FlutterEngine.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterShellArgs
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

open class FlutterActivity : Activity() {

    /** The engine made in onCreate; it is kept after onDestroy so its Dart side can still be read. */
    var flutterEngine: FlutterEngine? = null
        private set

    /** The host's Context, this activity. */
    val context: Context get() = this

    private var activityBinding: ActivityPluginBinding? = null
    private var uiDisplayedPosted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        engine.dart.shellArgs = getFlutterShellArgs().args
        configureFlutterEngine(engine)
        activityBinding = engine.plugins.attachToActivity(this)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    open fun getInitialRoute(): String = "/"

    /** By default none. */
    open fun getFlutterShellArgs(): FlutterShellArgs = FlutterShellArgs()

    /** Called once, when the first frame would show (posted from the first onResume). */
    open fun onFlutterUiDisplayed() {}

    /** Dart's entry point runs on the first start, with the initial route read then. */
    override fun onStart() {
        super.onStart()
        val engine = flutterEngine!!
        if (engine.dart.initialRoute == null) engine.navigationChannel.setInitialRoute(getInitialRoute())
    }

    override fun onResume() {
        super.onResume()
        if (!uiDisplayedPosted) {
            uiDisplayedPosted = true
            Handler(Looper.getMainLooper()).post { onFlutterUiDisplayed() }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activityBinding?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        flutterEngine?.plugins?.removeAll()
        activityBinding = null
        super.onDestroy()
    }
}
