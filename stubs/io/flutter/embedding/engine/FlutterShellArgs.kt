// Stand-in for Flutter's embedding (not served here): the command-line arguments given to the engine.
package io.flutter.embedding.engine

class FlutterShellArgs(args: List<String> = emptyList()) {
    private val list = args.toMutableList()

    val args: List<String> get() = list.toList()

    fun add(arg: String) {
        list += arg
    }
}
