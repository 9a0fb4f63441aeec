/*
 * Maps integer playback states to listener callbacks. sendState picks the callback that matches
 * the given code and invokes it on every registered listener in registration order.
 */
package com.tencent.liteav.demo.superplayer.util

object PlayerUtil {

    interface Listener {
        fun onStatePlay()
        fun onStateResume()
        fun onStatePause()
        fun onStateStop()
        fun onStateLoading()
    }

    /**
     * A listener added twice is called twice for each state, and remove takes out only its first
     * occurrence.
     */
    private val listeners = arrayListOf<Listener>()
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     *状态监听刷新
     */
    fun sendState(state: Int) {
        // Each branch compares the code against one of the constants below. A code outside 0 to 4
        // matches no branch, so no listener is called.
        when {
            //开始
            state == STATE_PLAY -> {
                listeners.forEach {
                    it.onStatePlay()
                }
            }
            //恢复
            state == STATE_RESUME -> {
                listeners.forEach {
                    it.onStateResume()
                }
            }
            // 暂停
            state == STATE_PAUSE -> {
                listeners.forEach {
                    it.onStatePause()
                }
            }
            //播放结束
            state == STATE_STOP -> {
                listeners.forEach {
                    it.onStateStop()
                }
            }
            // 加载开始
            state == STATE_LOADING -> {
                listeners.forEach {
                    it.onStateLoading()
                }
            }

        }
    }


    /**
     * 状态
     */
    @JvmStatic
    val STATE_PLAY = 0
    @JvmStatic
    val STATE_RESUME = 1
    @JvmStatic
    val STATE_PAUSE = 2
    @JvmStatic
    val STATE_STOP = 3
    @JvmStatic
    val STATE_LOADING = 4
}
