/*
 * Enforces a per-course playback limit, either a time budget or an episode count, and tells the UI
 * whether playback is still allowed. At construction it subscribes to five singleton utilities.
 * Player state callbacks start and pause the shared countdown timer, and the timer's timeout
 * blocks play. Timer-setting callbacks replace the limit held in countDown. Every change is saved
 * on the IO dispatcher, and timeout flags are posted on the main dispatcher.
 */
package com.tencent.liteav.demo.player.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.liteav.demo.player.DialogComplete
import com.tencent.liteav.demo.player.http.HttpManager
import com.tencent.liteav.demo.player.util.CourseResult
import com.tencent.liteav.demo.player.util.ModelProvider
import com.tencent.liteav.demo.player.util.TimingUtil
import com.tencent.liteav.demo.superplayer.database.entity.CountDown
import com.tencent.liteav.demo.superplayer.database.entity.History
import com.tencent.liteav.demo.superplayer.database.entity.Record
import com.tencent.liteav.demo.superplayer.database.repo.PlayerRepository
import com.tencent.liteav.demo.superplayer.util.CountDownUtil
import com.tencent.liteav.demo.superplayer.util.HistoryUtil
import com.tencent.liteav.demo.superplayer.util.PlayerUtil
import com.tencent.liteav.demo.superplayer.util.ProgressUtils
import com.tencent.liteav.demo.superplayer.util.TimeoutUtil
import com.tencent.liteav.demo.superplayer.util.TimersUtil
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerViewModel(
    private val courseId: String,
    private val repository: PlayerRepository
) : ViewModel(), TimersUtil.Listener, CountDownUtil.OnTickListener, HistoryUtil.Listener, PlayerUtil.Listener, ProgressUtils.Listener {

    companion object {
        val TAG = PlayerViewModel::class.java.simpleName
    }

    /**
     * Used by onNewTimer, onResetTimer and onProgress. Being lateinit, it throws if read before
     * setHost.
     */
    private lateinit var host: ProviderHost

    val toastStr = MutableLiveData<String>()
    /**
     * Kept by the player state callbacks so that a timer reset resumes counting only while media
     * is playing.
     */
    private var isPlaying = false

    /**
     * The active limit: value is the configured amount, rest what remains and datetime the day it
     * was last refilled. It is lateinit and assigned in loadConfig.
     */
    private lateinit var countDown: CountDown

    init {
        TimersUtil.addListener(this)
        HistoryUtil.addListener(this)
        PlayerUtil.addListener(this)
        CountDownUtil.addListener(this)
        ProgressUtils.addListener(this)
    }

    override fun onCleared() {
        super.onCleared()
        ProgressUtils.removeListener(this)
        HistoryUtil.removeListener(this)
        TimersUtil.removeListener(this)
        PlayerUtil.removeListener(this)
        CountDownUtil.removeListener(this)
    }

    fun setHost(host: ProviderHost) {
        this.host = host
    }

    /**
     * On the IO dispatcher, a limit stored under courseId wins, then one stored under "global",
     * then a default of type 0 with zero value and rest.
     */
    fun loadConfig(context: Context) = viewModelScope.launch(Dispatchers.IO) {
        // Config
        val globalCountDown = repository.findHasCountDown("global") ?:
        CountDown("global", 0, 0, 0, "20220831000000")
        countDown = repository.findHasCountDown(courseId) ?: globalCountDown

        // The refill must come before setCountDown, so the timer is loaded with the refilled rest
        // rather than a previous day's leftover.
        resetCountDown()
        setCountDown(countDown, false)

        // Record
        ModelProvider.getRecords().forEach {
            // Only records with all four fields present are copied, each tagged with the
            // provider's course id.
            if (!it.aiCourseItemId.isNullOrBlank() && !it.intervals.isNullOrBlank() &&
                it.lastTime != null && it.validDuration != null) {
                repository.insertRecord(Record(it.aiCourseItemId!!, it.intervals!!, it.lastTime!!, it.validDuration!!, ModelProvider.getCourseId()))
            }
        }
    }

    /**
     * A duration budget is daily: when datetime differs from today's yyyy-MM-dd, rest goes back to
     * value and is saved. Other types are left unchanged.
     */
    private fun resetCountDown() {
        // reset duration
        if (countDown.type == CountDown.TYPE_DURATION) {
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
            if (countDown.datetime != today)
                countDown = countDown.copyWith(rest = countDown.value, datetime = today).also { saveCountDown(it) }
        }
    }

    /**
     * Duration limits load rest into the shared timer, which runs only if media is already
     * playing. Other types pause the timer. The limit is published through TimingUtil either way.
     */
    private fun setCountDown(countDown: CountDown, isNewlySet: Boolean) {
        if (countDown.type == CountDown.TYPE_DURATION) {
            CountDownUtil.getInstance().reset(countDown.rest.toLong(), isPlaying)
        } else {
            CountDownUtil.getInstance().pause()
        }
        TimingUtil.countDown = countDown
        // A new limit, type 0, or a positive rest clears the timeout flag. Otherwise playback
        // stays blocked.
        if ((isNewlySet || countDown.type == 0 || countDown.rest > 0))
            sendTimeout(false)
        else
            sendTimeout(true)
    }

    /**
     * Not a pure check: checkTimeout spends an episode or deducts elapsed time and saves the
     * result, so call it once per play attempt.
     */
    fun checkCanPlay() = if (checkTimeout(countDown)) {
        sendTimeout(false)
        true
    } else {
        sendTimeout(true)
        false
    }

    /**
     * Tags the watched span with the datetime of the limit in force.
     */
    override fun onHistory(start: Long, end: Long, sectionId: String) {
        val history = History(
            courseId = courseId,
            sectionId = sectionId,
            start = start,
            end = end,
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()),
            countDown = countDown.datetime
        )
        viewModelScope.launch(Dispatchers.IO) { repository.insertHistory(history) }
    }

    override fun onNewTimer(type: Int, value: Int) {
        Log.d("PVM", "onListen: $type , $value")
        // When a media model is loaded, the episode in progress counts, so choosing 3 episodes
        // gives rest 2.
        val rest = if (type == CountDown.TYPE_EPISODE && host.hasPlayModel()) value - 1 else value
        CountDown(courseId, type, value, rest, SimpleDateFormat("yyyy-MM-dd").format(Date())).apply {
            countDown = this
            setCountDown(this, true)
            saveCountDown(this)
        }
        try { MobclickAgent.onEventObject(host.getContext(), "timer", mapOf("type" to "$type", "value" to "$value")) } catch (_: Throwable) {}
    }

    /**
     * Refills rest from value under the same in-progress rule and restamps today; isNewlySet
     * clears any timeout.
     */
    override fun onResetTimer() {
        countDown = if (countDown.type == CountDown.TYPE_EPISODE) {
            countDown.copyWith(
                rest = if (host.hasPlayModel()) countDown.value - 1 else countDown.value,
                datetime = SimpleDateFormat("yyyy-MM-dd").format(Date())
            )
        } else {
            countDown.copyWith(rest = countDown.value, datetime = SimpleDateFormat("yyyy-MM-dd").format(Date()))
        }
        setCountDown(countDown, true)
        saveCountDown(countDown)
        try { MobclickAgent.onEventObject(host.getContext(), "timer", mapOf("type" to 3)) } catch (_: Throwable) {}
    }

    /**
     * When the timer runs out, it is paused, playback is blocked and onStop saves the consumed
     * time.
     */
    override fun onTimeout(util: CountDownUtil?) {
        util?.pause()
        sendTimeout(true)
        onStop()
    }

    private fun checkTimeout(countDown: CountDown): Boolean {
        return when (countDown.type) {
            CountDown.TYPE_DURATION -> checkDurationTimeout()
            CountDown.TYPE_EPISODE -> checkEpisodeTimeout()
            else -> true
        }
    }

    /**
     * Each call spends one episode. Example: rest 2 becomes 1, then 0, then -1, so two checks pass
     * and the third fails.
     */
    private fun checkEpisodeTimeout(): Boolean {
        countDown = countDown.copyWith(rest = countDown.rest - 1).also { saveCountDown(it) }
        return countDown.rest >= 0
    }

    /**
     * Deducts the timer's count from rest and reloads the timer with the result. Example: rest 600
     * with count 120 gives 480 and passes. Rest 100 with count 100 gives 0 and fails.
     */
    private fun checkDurationTimeout(): Boolean {
        countDown = countDown.copyWith(rest = (countDown.rest - (CountDownUtil.getInstance().count)).toInt())
        setupTimer(countDown.rest.toLong())
        saveCountDown(countDown)
        return countDown.rest > 0
    }

    /**
     * Records the remaining amount in TimingUtil without saving it or touching the timer.
     */
    fun onPause() {
        TimingUtil.snapshot =
            if (countDown.type == CountDown.TYPE_DURATION)
                countDown.copyWith(rest = (countDown.rest - (CountDownUtil.getInstance().count)).toInt())
            else
                countDown
    }
    /**
     * Deducts the elapsed count, saves the result and reloads the timer with it, not running.
     */
    fun onStop() {
        Log.d(TAG, "onExit")
        if (countDown.type == CountDown.TYPE_DURATION) {
            countDown = countDown.copyWith(rest = (countDown.rest - (CountDownUtil.getInstance().count)).toInt()).also { saveCountDown(it) }
            CountDownUtil.getInstance().reset(countDown.rest.toLong(), false)
        }
    }

    private fun setupTimer(time: Long) {
        if (countDown.type == CountDown.TYPE_DURATION) {
            CountDownUtil.getInstance().reset(time, isPlaying)
        }
    }

    private fun saveCountDown(countDown: CountDown) = viewModelScope.launch(Dispatchers.IO) { repository.insertCountDown(countDown) }

    /**
     * Posted on the main dispatcher because callers such as loadConfig run on IO.
     */
    private fun sendTimeout(isTimeout: Boolean) {
        viewModelScope.launch(Dispatchers.Main) { TimeoutUtil.sendTimeout(isTimeout) }
    }

    override fun onStateLoading() {}

    /**
     * Only duration limits drive the timer; episode limits are spent by checkCanPlay.
     */
    override fun onStatePlay() {
        isPlaying = true
        if (countDown.type == CountDown.TYPE_DURATION) {
            CountDownUtil.getInstance().startOrResume()
        }
    }

    override fun onStateResume() {
        isPlaying = true
        if (countDown.type == CountDown.TYPE_DURATION) {
            CountDownUtil.getInstance().startOrResume()
        }
    }

    override fun onStatePause() {
        isPlaying = false
        if (countDown.type == CountDown.TYPE_DURATION) {
            CountDownUtil.getInstance().pause()
        }
    }

    override fun onStateStop() {
        isPlaying = false
        if (countDown.type == CountDown.TYPE_DURATION) {
            CountDownUtil.getInstance().pause()
        }
    }

    var lastProgress = 0L
    override fun onProgress(progress: Long, duration: Long) {
        // Repeated progress values are ignored, so each position is handled once.
        if (progress == lastProgress) return; else lastProgress = progress;
        // Only progress within 2 of duration goes on. Example: with duration 300, progress 298
        // returns here.
        if (abs(duration - progress) >= 2) return;
        // Report completion of the current section when playback reaches its last second
        viewModelScope.launch(Dispatchers.IO) {
            val model = ModelProvider.getList()[ModelProvider.sectionIndex]
            val map = mapOf(
                "itemId" to model.sectionId,
                "activityId" to ModelProvider.getCourse().activityId
            )
            // Only a gap of exactly 1 reports, so 299 of 300 sends the request and 300 does not. A
            // thrown error or non-200 status shows no dialog.
            if (abs(duration - progress) == 1L) {
                val result = try { HttpManager.course.clockInComplete(map).status == 200 } catch (_: Throwable) { false }
                if (result) {
                    CourseResult.learnComplete()
                    DialogComplete.start(host.getContext(), model.sectionId)
                }
            }
        }
    }

    /**
     * Supplied through setHost. It gives a Context for analytics and the completion dialog, and
     * reports whether a media model is loaded, which decides if the current episode counts.
     */
    interface ProviderHost {
        fun getContext(): Context
        fun hasPlayModel(): Boolean
    }
}
