/*
 * Shows a full-screen menu for choosing when playback should stop. On creation it inflates the
 * binding, routes every option's clicks to this activity, and highlights the option at the
 * position TimingUtil.getIndex reports. Because of that, TimingUtil.countDown must be assigned
 * before this activity starts. A preset click sends the new timer through TimersUtil and shows the
 * matching toast through TimingUtil.toast with the same type and value. The custom option opens
 * PlayerWheel instead, and every click ends by closing this menu.
 */
package com.tencent.liteav.demo.player.menu

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.tencent.liteav.demo.player.PlayerWheel
import com.tencent.liteav.demo.player.R
import com.tencent.liteav.demo.player.databinding.FragmentTimerBinding
import com.tencent.liteav.demo.player.util.TimingUtil
import com.tencent.liteav.demo.superplayer.database.entity.CountDown
import com.tencent.liteav.demo.superplayer.util.TimersUtil

class PlayerTimer : AppCompatActivity(), View.OnClickListener {
    /**
     * Stays null until onCreate inflates the layout, so the non-null getter below throws if read
     * before then.
     */
    private var _viewBinding: FragmentTimerBinding? = null
    private val viewBinding get() = _viewBinding!!

    /**
     * Each option accessor reads through viewBinding on every call, so these are usable only after
     * onCreate has set the binding.
     */
    private val back
        get() = viewBinding.menuItemBack
    private val none
        get() = viewBinding.timerItemNone
    private val ep1
        get() = viewBinding.timerItemEpisodeOne
    private val ep2
        get() = viewBinding.timerItemEpisodeTwo
    private val ep3
        get() = viewBinding.timerItemEpisodeThree
    private val dt10
        get() = viewBinding.timerItemDuration10
    private val dt20
        get() = viewBinding.timerItemDuration20
    private val dt30
        get() = viewBinding.timerItemDuration30
    private val custom
        get() = viewBinding.timerItemDurationCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _viewBinding = FragmentTimerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Makes the window fill the screen in both width and height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        back.setOnClickListener(this)
        none.setOnClickListener(this)
        ep1.setOnClickListener(this)
        ep2.setOnClickListener(this)
        ep3.setOnClickListener(this)
        dt10.setOnClickListener(this)
        dt20.setOnClickListener(this)
        dt30.setOnClickListener(this)
        custom.setOnClickListener(this)

        // Positions map as 0 none, 1 to 3 episodes, 4 to 6 ten, twenty and thirty minutes, and 7
        // custom. A result of -1, from the "global" id or an episode count above three, matches no
        // branch and leaves every option unhighlighted.
        when(TimingUtil.getIndex()) {
            0 -> {
                none.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.menu_timer_option_decoration, null)
                none.setTextColor(Color.parseColor("#FFFFFFFF"))
            }
            1 -> {
                ep1.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.menu_timer_option_decoration, null)
                ep1.setTextColor(Color.parseColor("#FFFFFFFF"))
            }
            2 -> {
                ep2.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.menu_timer_option_decoration, null)
                ep2.setTextColor(Color.parseColor("#FFFFFFFF"))
            }
            3 -> {
                ep3.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.menu_timer_option_decoration, null)
                ep3.setTextColor(Color.parseColor("#FFFFFFFF"))
            }
            4 -> {
                dt10.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.menu_timer_option_decoration, null)
                dt10.setTextColor(Color.parseColor("#FFFFFFFF"))
            }
            5 -> {
                dt20.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.menu_timer_option_decoration, null)
                dt20.setTextColor(Color.parseColor("#FFFFFFFF"))
            }
            6 -> {
                dt30.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.menu_timer_option_decoration, null)
                dt30.setTextColor(Color.parseColor("#FFFFFFFF"))
            }
            7 -> {
                custom.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.menu_timer_option_decoration, null)
                custom.setTextColor(Color.parseColor("#FFFFFFFF"))
            }
        }
    }

    /**
     * Each preset sends a timer and shows its toast with identical arguments, so the stored timer
     * and the message agree.
     */
    override fun onClick(v: View) {
        when(v.id) {
            back.id -> finish()
            none.id -> {
                // Type 0 is neither the duration type nor the episode type, so the toast falls to
                // the timer-off message.
                TimersUtil.sendNewTimer(0, 0)
                TimingUtil.toast(this, 0, 0)
            }
            ep1.id -> {
                TimersUtil.sendNewTimer(CountDown.TYPE_EPISODE, 1)
                TimingUtil.toast(this, CountDown.TYPE_EPISODE, 1)
            }
            ep2.id -> {
                TimersUtil.sendNewTimer(CountDown.TYPE_EPISODE, 2)
                TimingUtil.toast(this, CountDown.TYPE_EPISODE, 2)
            }
            ep3.id -> {
                TimersUtil.sendNewTimer(CountDown.TYPE_EPISODE, 3)
                TimingUtil.toast(this, CountDown.TYPE_EPISODE, 3)
            }
            dt10.id -> {
                // Durations are passed in seconds, for example 10 * 60 = 600. getIndex maps 600
                // back to position 4, so this option is highlighted the next time the menu opens.
                TimersUtil.sendNewTimer(CountDown.TYPE_DURATION, 10 * 60)
                TimingUtil.toast(this, CountDown.TYPE_DURATION, 10 * 60)
            }
            dt20.id -> {
                TimersUtil.sendNewTimer(CountDown.TYPE_DURATION, 20 * 60)
                TimingUtil.toast(this, CountDown.TYPE_DURATION, 20 * 60)
            }
            dt30.id -> {
                TimersUtil.sendNewTimer(CountDown.TYPE_DURATION, 30 * 60)
                TimingUtil.toast(this, CountDown.TYPE_DURATION, 30 * 60)
            }
            // No timer is sent here; the custom choice is left to PlayerWheel, and the finish
            // below still closes this menu.
            custom.id -> startActivity(Intent(this, PlayerWheel::class.java))
        }
        // Runs after every branch, including back and custom, so any click closes the menu.
        finish()
    }
}
