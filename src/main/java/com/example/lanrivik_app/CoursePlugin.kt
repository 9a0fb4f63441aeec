/*
 * Bridges a Flutter method channel to the native course player. Dart calls either read and store a
 * "global" countdown record through the application's player repository, or load course data into
 * ModelProvider and open PlayerActivity. In the other direction, the processor registered with
 * CourseResult forwards play, completion, share and details events to Dart over the same channel.
 * The channel is created on engine attach, while the call handler and mContext exist only while an
 * activity is attached, so the handlers depend on that order. Repository work runs on
 * Dispatchers.IO, and replies and outgoing calls are made from the main dispatcher.
 */
package com.example.lanrivik_app

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.alibaba.fastjson2.JSON
import com.tencent.liteav.demo.player.PlayerActivity
import com.tencent.liteav.demo.player.util.CourseResult
import com.tencent.liteav.demo.player.util.ModelCourse
import com.tencent.liteav.demo.player.util.ModelParser
import com.tencent.liteav.demo.player.util.ModelProvider
import com.tencent.liteav.demo.superplayer.database.PlayerDatabaseProvider
import com.tencent.liteav.demo.superplayer.database.entity.CountDown
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoursePlugin: ActivityAware, FlutterPlugin, MethodChannel.MethodCallHandler, CoroutineScope {

    private val mainScope: CoroutineScope = MainScope()
    /**
     * Delegating to mainScope means the bare launch calls in this class start on the main
     * dispatcher unless given another dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    var mContext: Context? = null

    var methodChannel: MethodChannel? = null

    /**
     * Added to CourseResult in onAttachedToEngine and removed in onDetachedFromEngine. Each
     * callback switches to Dispatchers.Main before using the channel, because Flutter
     * platform-channel calls are made on the platform thread.
     */
    val processor: CourseResult.Processor = object : CourseResult.Processor {

        override fun onPlayCallback(records: List<ModelCourse.Records>) {
            launch(Dispatchers.Main) {
                try {
                    // Records are serialized to a JSON string with fastjson2. chapterIndex and the
                    // collect flag are read from ModelProvider at send time, and isCollect is true
                    // only when the flag equals 1. Any Throwable from building or sending the
                    // message is caught here.
                    methodChannel?.invokeMethod(
                        "play_callback",
                        mapOf(
                            "validDurationArray" to JSON.toJSONString(records),
                            "sectionIndex" to ModelProvider.chapterIndex,
                            "isCollect" to (ModelProvider.getCourse().isCollect == 1)
                        )
                    )
                } catch (t: Throwable) {

                }
            }
        }

        override fun onLearnComplete() {
            launch(Dispatchers.Main) {
                methodChannel?.invokeMethod("learn_complete", null)
            }
        }

        override fun onShareComplete() {
            launch(Dispatchers.Main) {
                methodChannel?.invokeMethod("share_complete", null)
                // The toast is shown only while an activity context is attached.
                mContext?.run {
                    Toast.makeText(this, "打卡分享成功~", Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun onSeeDetails() {
            launch(Dispatchers.Main) {
                methodChannel?.invokeMethod("see_details", null)
            }
        }

    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL)
        CourseResult.addListener(processor)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        CourseResult.removeListener(processor)
        methodChannel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // This relies on onAttachedToEngine having created the channel first; Flutter attaches the
        // engine before any activity.
        methodChannel!!.setMethodCallHandler(this)
        // The timing handlers reach the repository through this activity's applicationContext,
        // cast to PlayerDatabaseProvider.
        mContext = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A configuration change is treated as a full detach followed by a reattach, so the
        // handler and context are cleared and then set again with the new activity.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        mContext = null
        methodChannel!!.setMethodCallHandler(null)
    }

    /**
     * 对面
     *      MethodCall
     *            method
     *            arguments
     * 1   <- -> [get_timing_info]
     *          Result
     *            success
     *            ___
     *              detail
     *              index
     * 2   <- -> [close_timing]
     *          ___
     *          Result
     *            success
     * 3   <- -> [set_timing_count]
     *            Map
     *              value [Int]
     *          Result
     *            success
     * 4   <- -> [set_timing_time]
     *            Map
     *              value [Int]
     *              custom [Boolean]
     *          Result
     *            success
     *
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "get_timing_info") { // 1
            // The lookup runs on the IO dispatcher. index stays 0 unless a typed countdown sets
            // it.
            launch(Dispatchers.IO) {
                var index = 0
                val detail: String
                // count down info
                val countDown = (mContext!!.applicationContext as PlayerDatabaseProvider)
                    .playerRepository.findHasCountDown("global")
                if (countDown != null) {
                    when(countDown.type) {
                        CountDown.TYPE_EPISODE -> {
                            // For an episode countdown the index is the stored count itself; for
                            // example, 3 gives index 3 and a label of 3 plus the episode unit.
                            index = countDown.value
                            detail = "" + countDown.value + "集"
                        }
                        CountDown.TYPE_DURATION -> {
                            // A remainder of 1 identifies a custom duration written by
                            // set_timing_time, and these always get index 7. For example, a custom
                            // 90 minutes is stored as 5401 s: 5401/3600 gives 1 hour and
                            // 5401/60%60 gives 30 minutes.
                            if (countDown.value % 60 == 1) {
                                // Hours appear only above 3600 s. A custom 60 minutes (3601 s) is
                                // already above that threshold, so it shows as 1 hour 0 minutes.
                                detail = if (countDown.value > 3600) {
                                    "" + countDown.value / 3600 + "小时" + countDown.value / 60 % 60 + "分钟"
                                } else {
                                    "" + countDown.value / 60 + "分钟"
                                }
                                index = 7
                            } else {
                                // Preset durations map to fixed indexes: 600 s gives 4, 1200 s
                                // gives 5 and 1800 s gives 6.
                                index = when(countDown.value) {
                                    1 * 10 * 60 -> 4
                                    2 * 10 * 60 -> 5
                                    3 * 10 * 60 -> 6
                                    else -> 7
                                }
                                // Uses the same label rule as the custom branch. A preset 60
                                // minutes (3600 s) is not above 3600, so it shows as 60 minutes
                                // with index 7.
                                detail = if (countDown.value > 3600) {
                                    "" + countDown.value / 3600 + "小时" + countDown.value / 60 % 60 + "分钟"
                                } else {
                                    "" + countDown.value / 60 + "分钟"
                                }
                            }
                        }
                        else -> {
                            // Any other type, like a missing record, gives the no-limit label with
                            // index 0.
                            detail = "不限制"
                        }
                    }
                } else {
                    detail = "不限制"
                }
                // MethodChannel.Result is answered on the main thread, so the code switches back
                // before replying.
                withContext(Dispatchers.Main) {
                    result.success(
                        mapOf(
                            "detail" to detail,
                            "index" to index
                        )
                    )
                }
            }
        } else if (call.method == "close_timing") { // 2
            launch(Dispatchers.IO) {
                try {
                    // Timing is cleared by storing the global record with type and both values set
                    // to 0.
                    val countDown = CountDown("global", 0, 0, 0, "20220831000000")
                    (mContext!!.applicationContext as PlayerDatabaseProvider)
                        .playerRepository.insertCountDown(countDown)
                    withContext(Dispatchers.Main) {
                        result.success(true)
                    }
                } catch (t: Throwable) {
                    withContext(Dispatchers.Main) {
                        // Failures reach Dart as an error with an empty code and message.
                        result.error("", "", null)
                    }
                }
            }
        } else if (call.method == "set_timing_count") { // 3
            launch(Dispatchers.IO) {
                // A missing value defaults to 1, and the count fills both numeric fields of the
                // record.
                val count = call.argument<Int>("value") ?: 1
                try {
                    val countDown = CountDown("global", CountDown.TYPE_EPISODE, count, count, "20220831000000")
                    (mContext!!.applicationContext as PlayerDatabaseProvider)
                        .playerRepository.insertCountDown(countDown)
                    withContext(Dispatchers.Main) {
                        result.success(true)
                    }
                } catch (t: Throwable) {
                    withContext(Dispatchers.Main) {
                        result.error("", "", null)
                    }
                }
            }
        } else if (call.method == "set_timing_time") { // 4
            launch(Dispatchers.IO) {
                // A missing value defaults to 1 minute, and a missing custom flag means a preset
                // duration. For example, custom 15 is stored as 901 s.
                val time = call.argument<Int>("value") ?: 1
                val custom = (call.argument<Boolean>("custom") ?: false)
                try {
                    // minutes to seconds; a custom duration is marked by one extra second
                    val seconds = if (custom) time * 60 + 1 else time * 60
                    val countDown = CountDown("global", CountDown.TYPE_DURATION, seconds, seconds, "20220831000000")
                    (mContext!!.applicationContext as PlayerDatabaseProvider)
                        .playerRepository.insertCountDown(countDown)
                    withContext(Dispatchers.Main) {
                        result.success(true)
                    }
                } catch (t: Throwable) {
                    withContext(Dispatchers.Main) {
                        result.error("", "", null)
                    }
                }
            }
        } else if (call.method == "play_video") {
            // Unlike the timing calls, this branch runs synchronously on the calling thread.
            val intent = Intent(mContext, PlayerActivity::class.java)
            // ModelParser fills the shared ModelProvider state that PlayerActivity reads, so
            // parsing and the index assignments happen before startActivity. A missing data,
            // sectionIndex or rowIndex argument throws at the !!.
            ModelParser.parse(call.argument<HashMap<String, Any>>("data")!!)
            val slideEnable: Boolean = call.argument<Boolean>("sliderEnable") ?: true
            // Reading the indices as Number accepts an Int or a Long from the Dart side.
            val sectionIndex = call.argument<Number>("sectionIndex")!!.toInt()
            val rowIndex = call.argument<Number>("rowIndex")!!.toInt()
            // The Dart sectionIndex becomes ModelProvider.chapterIndex, and rowIndex becomes
            // ModelProvider.sectionIndex.
            ModelProvider.chapterIndex = sectionIndex
            ModelProvider.sectionIndex = rowIndex
            ModelProvider.slideEnable = slideEnable
            mContext?.startActivity(intent)
            // Success is reported right after startActivity, whether or not a context was
            // attached.
            result.success(true)
        } else {
            // Unknown method names receive a null success rather than notImplemented.
            result.success(null)
        }
    }

    companion object {

        /**
         * This name must equal the channel name opened on the Dart side.
         */
        private const val METHOD_CHANNEL = "lanrivik_mini_video_player"

    }

}
