// Stand-in for Flutter's embedding (not served here): the engine, its plugins, navigation channel and textures.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.view.TextureRegistry
import java.util.concurrent.atomic.AtomicLong

class FlutterEngine(context: Context) {

    /** The Dart end of this engine's messenger, for tests and the console. */
    val dart = DartSide()

    val navigationChannel = NavigationChannel()

    val plugins = Plugins(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext ?: context, dart.messenger, Textures())
    )

    inner class NavigationChannel {
        fun setInitialRoute(route: String?) {
            dart.initialRoute = route
        }

        /** Recorded for Dart as kind "route" on channel "flutter/navigation". */
        fun pushRoute(route: String) {
            dart.record(DartSide.Sent("route", "flutter/navigation", "pushRoute", route))
        }
    }

    class Plugins internal constructor(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val added = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()
        private var activityBinding: ActivityPluginBinding? = null

        /** Attaches the plugin to the engine, and to the activity if one is attached. A second plugin of the same class is ignored. */
        fun add(plugin: FlutterPlugin) {
            if (has(plugin.javaClass)) return
            added[plugin.javaClass] = plugin
            plugin.onAttachedToEngine(binding)
            val activity = activityBinding
            if (activity != null && plugin is ActivityAware) plugin.onAttachedToActivity(activity)
        }

        fun has(pluginClass: Class<out FlutterPlugin>): Boolean = added.containsKey(pluginClass)

        fun attachToActivity(activity: Activity): ActivityPluginBinding {
            val activityBinding = ActivityPluginBinding(activity)
            this.activityBinding = activityBinding
            added.values.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
            return activityBinding
        }

        fun detachFromActivity() {
            if (activityBinding == null) return
            activityBinding = null
            added.values.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        }

        /** Detaches the activity, then each plugin from the engine. */
        fun removeAll() {
            detachFromActivity()
            val all = added.values.toList()
            added.clear()
            all.forEach { it.onDetachedFromEngine(binding) }
        }
    }

    private class Textures : TextureRegistry {
        private val nextId = AtomicLong()

        override fun createSurfaceTexture(): TextureRegistry.SurfaceTextureEntry {
            val textureId = nextId.getAndIncrement()
            val texture = SurfaceTexture(textureId.toInt())
            return object : TextureRegistry.SurfaceTextureEntry {
                override fun id(): Long = textureId
                override fun surfaceTexture(): SurfaceTexture = texture
                override fun release() = texture.release()
            }
        }
    }
}
