// Stand-in for Flutter's embedding (not served here): the app directories Flutter uses.
package io.flutter.util

import android.content.Context

object PathUtils {
    @JvmStatic
    fun getFilesDir(context: Context): String = context.filesDir.path
}
