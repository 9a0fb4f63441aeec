/*
 * Lets the user pick a duration on an hours wheel and a minutes wheel. On confirm, the duration is
 * passed as a duration-type countdown to TimingUtil.toast and TimersUtil.sendNewTimer, and the
 * screen closes. Cancel and close only finish the activity. Each wheel's selectedIndex is used
 * directly as its number of hours or minutes, so the label lists must start at 0.
 */
package com.tencent.liteav.demo.player

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.tencent.liteav.demo.player.util.TimingUtil
import com.tencent.liteav.demo.superplayer.database.entity.CountDown
import com.tencent.liteav.demo.superplayer.ui.view.WheelView
import com.tencent.liteav.demo.superplayer.util.TimersUtil

class PlayerWheel : AppCompatActivity() {
    private lateinit var hourWheel: WheelView
    private lateinit var minuteWheel: WheelView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wheel)
        hourWheel = findViewById(R.id.layout_wheel)
        val hourItems = mutableListOf<String>()
        // The range 0..24 is inclusive, so there are 25 labels and index i stands for i hours.
        for (i in 0..24) {
            hourItems.add("${i}小时")
        }
        hourWheel.items = hourItems
        minuteWheel = findViewById(R.id.layout_wheel2)
        val minuteItems = mutableListOf<String>()
        // The range 0..60 is inclusive, so there are 61 labels and the last one is a full 60
        // minutes.
        for (i in 0..60) {
            minuteItems.add("${i}分钟")
        }
        minuteWheel.items = minuteItems
        findViewById<TextView>(R.id.wheel_cancel).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.wheel_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.wheel_confirm).setOnClickListener {
            // Duration in seconds; one extra second is added to the selection
            val duration = hourWheel.selectedIndex * 3600 + minuteWheel.selectedIndex * 60 + 1
            // Because 1 is always added, the total is 1 only when both wheels are at index 0. For
            // example, 1 hour 30 minutes gives 3600+1800+1=5401, which passes.
            if (duration > 1) {
                TimingUtil.toast(this, CountDown.TYPE_DURATION, duration)
                TimersUtil.sendNewTimer(CountDown.TYPE_DURATION, duration)
                // The screen closes only on a valid choice; otherwise it stays open and shows a
                // toast.
                finish()
            } else {
                Toast.makeText(this, "请选择正确的时间", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
