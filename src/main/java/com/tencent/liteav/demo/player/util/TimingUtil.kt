/*
 * Turns countdown timer state into timer-menu positions and into user-facing text. Duration values
 * are seconds and episode values are counts. getIndex and getToast read countDown, describe reads
 * snapshot's remaining amount, and toast formats a type and value passed in by the caller.
 */
package com.tencent.liteav.demo.player.util

import android.content.Context
import android.widget.Toast

import com.tencent.liteav.demo.superplayer.database.entity.CountDown
import com.tencent.liteav.demo.superplayer.database.entity.CountDown.Companion.TYPE_DURATION
import com.tencent.liteav.demo.superplayer.database.entity.CountDown.Companion.TYPE_EPISODE

object TimingUtil {
    /**
     * Both must be assigned before use: countDown feeds getIndex and getToast, and snapshot feeds
     * describe.
     */
    lateinit var countDown: CountDown
    lateinit var snapshot: CountDown

    // Position of the timer menu option that matches the current countdown
    fun getIndex(): Int {
        // The "global" id yields -1, which matches no menu option.
        if (countDown.id == "global") return -1
        if (countDown.type == TYPE_DURATION) {
            // Only whole minutes can match a preset: 600 gives 4, while 900 and 601 both give 7,
            // the custom position.
            if (countDown.value%60 == 0) {
                return when (countDown.value) {
                    10*60 -> 4
                    20*60 -> 5
                    30*60 -> 6
                    else -> 7
                }
            }
            return 7
        }
        // Episode counts above three give -1, and any other type gives 0, the no-timer option.
        if (countDown.type == TYPE_EPISODE) {
            return when (countDown.value) {
                1 -> 1
                2 -> 2
                3 -> 3
                else -> -1
            }
        }
        return 0
    }

    fun getToast(): String {
        if (countDown.type == TYPE_DURATION) {
            // A value one second past a whole minute picks its branch as that minute, so 3601
            // becomes 3600 and gives the one-hour message. The text itself is built from the
            // unadjusted value; for example, 5401 renders as 1 hour 30 minutes.
            val value = if ((countDown.value%60) == 1) (countDown.value-1) else countDown.value
            return if (value > 3600) {
                "${countDown.value/3600}小时${(countDown.value%3600)/60}分钟后停止播放"
            } else if (value == 3600) {
                "1小时后停止播放"
            } else {
                "${(countDown.value/60)}分钟后停止播放"
            }
        }
        // Counts of one to three use fixed wording, and any other count shows the number itself.
        if (countDown.type == TYPE_EPISODE) {
            return when(countDown.value) {
                1 -> "播完本集后停止播放"
                2 -> "播完两集后停止播放"
                3 -> "播完三集后停止播放"
                else -> "播完${countDown.value}集后停止播放"
            }
        }
        // Any type other than duration or episode gets the timer-off message.
        return "关闭定时停止播放"
    }

    /**
     * Applies getToast's rules to the given type and value instead of countDown; for example, a
     * duration of 1800 shows 30 minutes.
     */
    fun toast(context: Context, type: Int, value: Int) {
        val tips = when (type) {
            TYPE_DURATION -> {
                val unmarked = if ((value%60) == 1) (value-1) else value
                if (unmarked > 3600) {
                    "${value/3600}小时${(value%3600)/60}分钟后停止播放"
                } else if (unmarked == 3600){
                    "1小时后停止播放"
                } else {
                    "${(value/60)}分钟后停止播放"
                }
            }
            TYPE_EPISODE -> {
                when (value) {
                    1 -> "播完本集后停止播放"
                    2 -> "播完两集后停止播放"
                    3 -> "播完三集后停止播放"
                    else -> "播完${value}集后停止播放"
                }
            }
            else -> "关闭定时停止播放"
        }
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns null for any snapshot type other than episode or duration. For episodes, a rest of 0
     * gives the time's-up text; otherwise it shows rest + 1, so a rest of 1 shows 2 episodes. For
     * durations, a rest of 3725 gives 01:02:05, a rest of 125 gives 02:05, and a rest of 0 or less
     * gives the time's-up text.
     */
    fun describe(): String? {
        var time: String? = null
        if (snapshot.type == TYPE_EPISODE) {
            time = if (snapshot.rest == 0) "时间到啦" else (snapshot.rest+1).toString() + "集"
        } else if (snapshot.type == TYPE_DURATION) {
            time = if (snapshot.rest > 0) {
                if (snapshot.rest >= 3600) {
                    "${twoDigit(snapshot.rest / 3600)}:${twoDigit(snapshot.rest % 3600 / 60)}:${twoDigit(snapshot.rest % 60)}"
                } else {
                    "${twoDigit(snapshot.rest % 3600 / 60)}:${twoDigit(snapshot.rest % 60)}"
                }
            } else {
                "时间到啦"
            }
        }
        return time
    }

    /**
     * Pads values 0 to 9 with a leading zero so every clock field has two digits.
     */
    private fun twoDigit(num: Int): String {
        return if (num < 10) "0$num" else num.toString()
    }
}
