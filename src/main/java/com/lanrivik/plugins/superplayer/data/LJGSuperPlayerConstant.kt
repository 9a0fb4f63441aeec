/*
 * Holds the name of the method channel used by the super player plugin.
 */
package com.lanrivik.plugins.superplayer.data

object LJGSuperPlayerConstant {

    val CHANNEL_NAME = "com.lanrivik.plugins/superplayer"
}
