/*
 * Exposes controls for the host activity's window over the method channel
 * "com.lanrivik.plugins/screen". It can turn FLAG_KEEP_SCREEN_ON on or off, read that flag, and
 * read or set the window brightness. The engine binding is saved first, and the channel is created
 * only once an activity attaches, because it needs that binding's messenger. Each call then goes
 * through the stored activity binding. Config changes swap in the new activity binding but keep
 * the same channel, and detaching from the activity leaves both in place.
 */
package plugins.lanrivik.lanrivik_screen

import android.view.WindowManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** LJGScreenPlugin */
class LJGScreenPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  private lateinit var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
  private lateinit var activityPluginBinding: ActivityPluginBinding

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "keepOn" -> {
         // A missing "keepOn" leaves the flag as it was but still replies success(null).
         val keepOn = call.argument<Boolean>("keepOn")
        if (keepOn != null) {
          if (keepOn) {
            activityPluginBinding.activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
          }else{
            activityPluginBinding.activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
          }
        }
        result.success(null)
      }
      "isKeepOn" -> {
        val flags = activityPluginBinding.activity.window.attributes.flags
        // Masks the flags word so that only the keep-screen-on bit counts; any non-zero result
        // means it is set.
        result.success((flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
      }
      "getBrightness" -> {
        var brightness = activityPluginBinding.activity.window.attributes.screenBrightness.toDouble()
        // A negative value means the window has no brightness override and follows the system
        // setting; that case reports 0.5, e.g. -1.0 becomes 0.5.
        if (brightness < 0) {
          brightness = 0.5
        }
        result.success(brightness)
      }
      "setBrightness" -> {
        val brightness = call.argument<Double>("brightness")
        val attributes = activityPluginBinding.activity.window.attributes
        if (brightness != null) {
          attributes.screenBrightness = brightness.toFloat()
          // Assigning the attributes back to the window is what applies the new brightness;
          // changing the field alone does not.
          activityPluginBinding.activity.window.attributes = attributes
        }
        result.success(null)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The channel exists only if an activity was ever attached, so this check avoids reading an
    // uninitialized lateinit.
    if (::channel.isInitialized) {
      channel.setMethodCallHandler(null)
    }
  }

  override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
    this.activityPluginBinding = activityPluginBinding
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.lanrivik.plugins/screen")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromActivityForConfigChanges() {

  }

  override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
    this.activityPluginBinding = activityPluginBinding
  }

  override fun onDetachedFromActivity() {

  }
}
