// Stand-in for Flutter's embedding (not served here): the command-line arguments given to the engine.
package io.flutter.embedding.engine

import android.content.Intent

class FlutterShellArgs(args: List<String> = emptyList()) {
    private val list = args.toMutableList()

    val args: List<String> get() = list.toList()

    fun add(arg: String) {
        list += arg
    }

    companion object {
        /** Intent extra (a String array) that FlutterActivity reads its default arguments from. */
        const val EXTRA = "flutter_shell_args"

        @JvmStatic
        fun fromIntent(intent: Intent?): FlutterShellArgs =
            FlutterShellArgs(intent?.getStringArrayExtra(EXTRA)?.toList().orEmpty())
    }
}
