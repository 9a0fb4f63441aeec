// Stand-in for Flutter's embedding (not served here): the listener types plugins register on an Activity binding.
package io.flutter.plugin.common

interface PluginRegistry {
    fun interface RequestPermissionsResultListener {
        /** True if this listener handled the result. */
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean
    }
}
