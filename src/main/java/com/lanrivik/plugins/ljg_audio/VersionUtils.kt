package com.lanrivik.plugins.ljg_audio

import android.os.Build

/** The Android versions the player's notification code branches on. */
object VersionUtils {
    fun hasOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun hasMarshmallow(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
