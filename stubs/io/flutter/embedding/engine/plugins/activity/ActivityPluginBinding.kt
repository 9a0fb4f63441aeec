// Stand-in for Flutter's embedding (not served here): what an ActivityAware plugin gets of the attached Activity.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import io.flutter.plugin.common.PluginRegistry
import java.util.concurrent.CopyOnWriteArrayList

class ActivityPluginBinding(val activity: Activity) {
    private val permissionListeners = CopyOnWriteArrayList<PluginRegistry.RequestPermissionsResultListener>()

    fun addRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) {
        permissionListeners += listener
    }

    /** Hands the result to every listener; true if any handled it. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        var handled = false
        for (listener in permissionListeners) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled
        }
        return handled
    }
}
