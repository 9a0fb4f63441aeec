// Stand-in for Flutter's embedding (not served here): the textures native code draws into for Dart.
package io.flutter.view

import android.graphics.SurfaceTexture

interface TextureRegistry {
    fun createSurfaceTexture(): SurfaceTextureEntry

    interface SurfaceTextureEntry {
        fun id(): Long

        fun surfaceTexture(): SurfaceTexture

        fun release()
    }
}
