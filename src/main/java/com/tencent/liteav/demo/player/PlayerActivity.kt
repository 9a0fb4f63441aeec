/*
 * Runs a course video screen: a player view sized to a fixed ratio sits above a scrollable list of
 * sections, and both get the same ModelProvider list in onCreate. List taps and timeout notices go
 * through maybePlayIndexModel. The onPlayPrepare player callback turns away locked items or a
 * spent viewing timer before playIndexModel. onPlayIndex then updates the title, the highlighted
 * row and the scroll position. Full-screen callbacks hide the title bar and list and drop the
 * inset padding. On destroy, play history is summarized into records for CourseResult, and an
 * upload job is queued that waits for a network connection.
 */
package com.tencent.liteav.demo.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.tencent.liteav.demo.player.databinding.ActivityPlayerBinding
import com.tencent.liteav.demo.player.ui.PlayerListAdapter
import com.tencent.liteav.demo.player.ui.PlayerListAdapter.OnItemClickListener
import com.tencent.liteav.demo.player.ui.PlayerListDecoration
import com.tencent.liteav.demo.player.util.CourseResult
import com.tencent.liteav.demo.player.util.ModelCourse
import com.tencent.liteav.demo.player.util.ModelProvider
import com.tencent.liteav.demo.player.viewmodel.PlayerViewModel
import com.tencent.liteav.demo.player.viewmodel.PlayerViewModelFactory
import com.tencent.liteav.demo.player.viewmodel.UploadWorker
import com.tencent.liteav.demo.superplayer.SuperPlayerDef
import com.tencent.liteav.demo.superplayer.SuperPlayerGlobalConfig
import com.tencent.liteav.demo.superplayer.SuperPlayerModel
import com.tencent.liteav.demo.superplayer.SuperPlayerView
import com.tencent.liteav.demo.superplayer.SuperPlayerView.OnPlayerViewCallback
import com.tencent.liteav.demo.superplayer.database.PlayerDatabaseProvider
import com.tencent.liteav.demo.superplayer.ui.view.PlayerRelativeLayout
import com.tencent.liteav.demo.superplayer.util.TimeoutUtil
import com.tencent.liteav.demo.superplayer.util.TimersUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 视频播放页面
 *
 * 包含的主要控件有：[PlayerRelativeLayout]，[SuperPlayerView]，[RecyclerView]
 */
@SuppressLint("SetTextI18n")
class PlayerActivity : AppCompatActivity(), OnClickListener, OnPlayerViewCallback,
    OnItemClickListener, PlayerViewModel.ProviderHost, CoroutineScope by MainScope(),
    TimeoutUtil.Listener {
    companion object {
        private const val TAG = "SuperPlayerActivity"
        /**
         * Used in adjustSuperPlayerViewAndMaskHeight to derive the player height from the screen
         * width.
         */
        private const val PLAYER_VIEW_DISPLAY_RATIO = 9f / 16f

        /**
         * Request codes matched in onActivityResult, which acts on a reply only when it is
         * RESULT_OK.
         */
        const val REQUEST_CODE_RESET_TIMER = 900
        const val REQUEST_CODE_SHARE = 901
        const val REQUEST_CODE_CAST = 902
        const val REQUEST_CODE_TIMER = 903
    }

    /**
     * Set in onCreate and cleared at the end of onDestroy, so viewBinding and every view getter
     * below throw if read outside that span.
     */
    private var _viewBinding: ActivityPlayerBinding? = null
    private val viewBinding: ActivityPlayerBinding
        get() = _viewBinding!!

    /**
     * These getters read through viewBinding on each access rather than caching views, so they
     * share the binding's lifetime.
     */
    private val activityLayout get() = viewBinding.superplayerActivity
    private val mLayoutTopBar get() = viewBinding.superplayerTcActionBar      // 顶部标题栏
    private val mLayoutList get() = viewBinding.superplayerRbList             // 视频列表区域，全屏播放时隐藏
    private val mLayoutPlayer get() = viewBinding.superplayerBlPlayer
    private val mImageBack get() = viewBinding.superplayerTcBack
    private val mTextTitle get() = viewBinding.superplayerTcUrl
    private val mImageLock get() = viewBinding.superplayerTcLock
    private val mImageMenu get() = viewBinding.superplayerTcMenu
    private val mSuperPlayerView get() = viewBinding.superVodPlayerView
    private val mVodPlayerListView get() = viewBinding.superplayerRecyclerView // 视频播放列表
    private lateinit var mVodPlayerListAdapter: PlayerListAdapter             // 视频播放列表适配器
    /**
     * Set by the full-screen callbacks and read by onBackPressed and setPadding.
     */
    private var isFullScreen = false                                         // 判断当前是否全屏模式
    /**
     * Captured in onPause from the player state and checked in onResume, so a video the user
     * paused stays paused after the app returns.
     */
    private var mIsManualPause = false          // 判断当前暂停是否人为操作触发的

    /**
     * Holds the last insets seen by the decor view listener and keeps default metrics until the
     * first insets dispatch.
     */
    private var viewInsets = ViewInsets.ViewportMetrics()

    /**
     * The factory casts application to PlayerDatabaseProvider, so an application class without
     * that interface fails here with ClassCastException.
     */
    private val viewModel by viewModels<PlayerViewModel> {
        PlayerViewModelFactory(
            ModelProvider.getCourseId(),
            (application as PlayerDatabaseProvider).playerRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initView, and initView creates the lateinit adapter before
        // updateList fills it.
        _viewBinding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 保持屏幕常亮
        initView()
        initData()
        updateList()

        // The host is set before loadConfig, so the view model has this activity as its
        // ProviderHost before any config work.
        viewModel.setHost(this)
        viewModel.loadConfig(this)

        mSuperPlayerView.lockSlide(ModelProvider.slideEnable)

        observe()

        // Paired with removeListener in onDestroy, so CourseResult never holds this activity after
        // it is destroyed.
        CourseResult.addListener(listener)
    }

    private fun observe() {
        viewModel.toastStr.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }
    }


    override fun onBackPressed() {
        // In full screen, Back returns the player to window mode instead of finishing the
        // activity.
        if (isFullScreen) {
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW)
            return
        }

        super.onBackPressed()

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun adjustSuperPlayerViewAndMaskHeight() {
        // 调整 SuperPlayer View 的高度
        @Suppress("DEPRECATION") val width = windowManager.defaultDisplay.width
        val superPlayerViewLp = mSuperPlayerView.layoutParams
        superPlayerViewLp.width = width
        // Height is width times 9/16, truncated by toInt; for example, a 1080-pixel width gives
        // 1080 * 0.5625 = 607.5, so 607.
        superPlayerViewLp.height = (width * PLAYER_VIEW_DISPLAY_RATIO).toInt()
        mSuperPlayerView.layoutParams = superPlayerViewLp

        // Each insets dispatch stores fresh metrics and reapplies padding, then passes the same
        // insets on unchanged.
        window.decorView.setOnApplyWindowInsetsListener { _, insets ->
            viewInsets = ViewInsets.applyWindowInsets(this, insets)
            setPadding()
            insets
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // 设置点击监听
        mImageBack.setOnClickListener(this)
        mTextTitle.setOnClickListener(this)
        mImageLock.setOnClickListener(this)
        mImageMenu.setOnClickListener(this)
        mSuperPlayerView.setPlayerViewCallback(this)
        val layoutManager = LinearLayoutManager(this)
        // 设置选项
        layoutManager.isSmoothScrollbarEnabled = true
        mVodPlayerListView.layoutManager = layoutManager
        // The activity serves as the adapter's click listener, so a row tap arrives in
        // onItemClick.
        mVodPlayerListAdapter = PlayerListAdapter(this)
        mVodPlayerListAdapter.setOnItemClickListener(this)
        mVodPlayerListView.adapter = mVodPlayerListAdapter
        mVodPlayerListView.addItemDecoration(PlayerListDecoration())

        adjustSuperPlayerViewAndMaskHeight()
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // The config is a process-wide singleton, so these settings reach any player that reads
        // it.
        val config: SuperPlayerGlobalConfig = SuperPlayerGlobalConfig.getInstance()

        // 预加载设置
        config.maxCacheItem = 5
        config.enableHWAcceleration = true

        // renderMode ，1：将图像等比例铺满整个屏幕，多余部分裁剪掉，此模式下画面不会留黑边，可能导致部分画面被裁剪。0：图像等比例缩放，适配最长边，缩放后的宽高会留有黑边。
        config.renderMode = 1

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // Registered here and removed in onPause, so timeout notices arrive only while the screen
        // is in the foreground.
        TimeoutUtil.addListener(this)

        // 继续播放开始
        if (mSuperPlayerView.playerState == SuperPlayerDef.PlayerState.PLAYING ||
            mSuperPlayerView.playerState == SuperPlayerDef.PlayerState.PAUSE
        ) {
            Log.i(TAG, "onResume state :" + mSuperPlayerView.playerState)
            // Example: the user pauses, leaves the app and returns; mIsManualPause is true, so
            // playback is not resumed.
            if (!mIsManualPause) {
                mSuperPlayerView.onResume()
            }
        }
        // Undoes the setNeedToPause(true) from onPause.
        mSuperPlayerView.setNeedToPause(false)
    }

    override fun onPause() {
        viewModel.onPause()
        super.onPause()

        TimeoutUtil.removeListener(this)

        Log.i(TAG, "onPause state :" + mSuperPlayerView.playerState)

        // This is read before the player's own onPause call, so it records the state as the user
        // left it.
        mIsManualPause = mSuperPlayerView.playerState == SuperPlayerDef.PlayerState.PAUSE
        mSuperPlayerView.onPause()
        mSuperPlayerView.setNeedToPause(true)
    }

    override fun onStop() {
        super.onStop()

        viewModel.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        CourseResult.removeListener(listener)

        // 回收
        mSuperPlayerView.release()
        // invokeResult runs on GlobalScope, so the cancel() call below does not stop it; cancel()
        // only affects this activity's MainScope.
        mSuperPlayerView.resetPlayer()

        invokeResult()

        // Blocks posted by onPlayIndex that have not run yet are dropped.
        cancel()
        _viewBinding = null
    }

    private fun invokeResult() {
        GlobalScope.launch(Dispatchers.IO) {
            val repository = (applicationContext as PlayerDatabaseProvider).playerRepository
            val courseId = ModelProvider.getCourseId()

            // Each returned value is used as a section id for the per-section queries below.
            val sectionList = repository.queryAllHistory(courseId)
            if (sectionList.isNotEmpty()) {
                val list = ArrayList<ModelCourse.Records>()
                for (aiCourseItemId in sectionList) {
                    val sectionHistory = repository.queryAllSectionHistory(courseId, aiCourseItemId)
                    val record = repository.queryRecord(courseId, aiCourseItemId)
                    // Each interval is an inclusive [start, end] pair; for example,
                    // [[0,9],[20,24]] gives 10 + 5 = 15 as validDuration.
                    val playIntervals = UploadWorker.processPerSection(sectionHistory, record)

                    val item = ModelCourse.Records()
                    item.aiCourseItemId = aiCourseItemId
                    // The intervals are stored as the string form of the whole collection.
                    item.intervals = playIntervals.toString()
                    var sum = 0L
                    for (pair in playIntervals) sum += pair[1] - pair[0] + 1
                    item.validDuration = sum

                    // Prefers the end of the last saved section history entry, then the stored
                    // record's lastTime, and falls back to 0 when neither exists.
                    val lastTime = sectionHistory.maxByOrNull { it.id ?: 0L }?.end ?: record?.lastTime ?: 0L
                    item.lastTime = lastTime
                    list += item
                }
                Log.d("CALLBACK FLUTTER", "SEND TO FLUTTER HISTORY: ${list.size}")
                // The callback fires only when history exists, but the upload below is queued in
                // either case.
                CourseResult.playCallback(list)
            }

            // startUpload runs on the main thread and uses this activity as the WorkManager
            // context.
            withContext(Dispatchers.Main) {
                startUpload()
            }
        }
    }

    internal fun startUpload() {
        // With the CONNECTED constraint, WorkManager holds the job until a network is available.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val uploadWorkRequest =
            OneTimeWorkRequestBuilder<UploadWorker>()
                .setInputData(
                    Data.Builder()
                        .putString("courseId", ModelProvider.getCourseId())
                        .build()
                )
                .setConstraints(constraints)
                .build()

        // Each call enqueues a new, non-unique request, so repeated calls queue separate uploads
        // for the same courseId.
        WorkManager.getInstance(this).enqueue(uploadWorkRequest)
    }

    override fun onItemClick(videoModel: SuperPlayerModel, index: Int) {
        // Only the index is used; the model tapped in the list is ignored.
        playVideoModel(index)
    }

    override fun onTimeout(timeout: Boolean) {
        // Only a false value replays, and it uses the sectionIndex that onPlayPrepare last stored.
        if (!timeout) {
            // 允许播放
            playVideoModel(ModelProvider.sectionIndex)
        }
    }

    /**
     * Reports to the view model through ProviderHost whether the player currently holds a model.
     */
    override fun hasPlayModel() = mSuperPlayerView.playingVideoModel != null

    override fun getContext(): Context = this

    /**
     * 播放选中的视频
     */
    private fun playVideoModel(index: Int) {
        mSuperPlayerView.maybePlayIndexModel(index)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.superplayer_tc_back -> {
                finish()
            }
            R.id.superplayer_tc_lock -> {
                // The lock button switches the player to full screen.
                mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.FULLSCREEN)
            }
            R.id.superplayer_tc_menu -> {
                PlayerMenu.start(this, "")
            }
            else -> {
            }
        }
    }

    private fun updateList() {
        // 初始化列表数据
        mVodPlayerListAdapter.clear()

        val videoList = ModelProvider.getList()
        for (videoModel in videoList) {
            mVodPlayerListAdapter.addSuperPlayerModel(videoModel)
        }

        // 设置视频列表
        mSuperPlayerView.setupModelList(videoList)
    }

    override fun onStartFullScreenPlay() {
        mLayoutPlayer.onFullScreenMode()
        mLayoutTopBar.visibility = View.GONE
        mLayoutList.visibility = View.GONE
        isFullScreen = true
        // The padding is reapplied after isFullScreen changes, because setPadding chooses its
        // branch from that flag.
        setPadding()
    }

    override fun onStopFullScreenPlay() {
        mLayoutPlayer.onWindowMode()
        mLayoutTopBar.visibility = View.VISIBLE
        mLayoutList.visibility = View.VISIBLE
        isFullScreen = false
        setPadding()
    }

    /**
     * In window mode, the left, top and bottom padding come from the stored insets and the right
     * padding is always 0; in full screen, all four sides are 0.
     */
    private fun setPadding() {
        if (!isFullScreen) {
            activityLayout.setPadding(
                viewInsets.viewPaddingLeft, viewInsets.viewPaddingTop, 0,
                viewInsets.viewPaddingBottom
            )
        } else {
            activityLayout.setPadding(0, 0, 0, 0)
        }
    }

    override fun onPlayPrepare(index: Int, model: SuperPlayerModel) {
        when {
            // A locked item only shows a toast and leaves sectionIndex unchanged.
            model.isLock -> {
                Toast.makeText(this, "解锁课程后才可以观看~", Toast.LENGTH_SHORT).show()
            }
            else -> {
                // sectionIndex is stored before the timer check, so a later onTimeout(false)
                // replays this section even if playback is refused now.
                ModelProvider.sectionIndex = index
                if (viewModel.checkCanPlay()) {
                    mSuperPlayerView.playIndexModel(index)
                } else {
                    // When the viewing timer has run out, the pending index is cleared instead of
                    // played.
                    mSuperPlayerView.clearPlayIndexModel()
                    Toast.makeText(this, "定时时间到了~", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onPlayIndex(index: Int, model: SuperPlayerModel) {
        val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                // SNAP_TO_START scrolls so that the target row aligns with the top of the list.
                return SNAP_TO_START
            }
        }
        smoothScroller.targetPosition = index
        // The MainScope launch runs these updates on the main thread.
        launch {
            mTextTitle.text = model.title
            mVodPlayerListAdapter.setIndex(index)
            mVodPlayerListView.layoutManager!!.startSmoothScroll(smoothScroller)
        }
    }

    override fun onVerify(reason: SuperPlayerDef.VerifyReason) {
        // Only a TIMEOUT reason opens the verify screen, and its OK result resets the timers in
        // onActivityResult.
        if (reason == SuperPlayerDef.VerifyReason.TIMEOUT) {
            PlayerVerify.start(this, REQUEST_CODE_RESET_TIMER)
        }
    }

    private val listener = object : CourseResult.Processor {
        override fun onPlayCallback(records: List<ModelCourse.Records>) {

        }

        // Of the four callbacks, only this one acts; it closes the player screen.
        override fun onSeeDetails() {
            finish()
        }

        override fun onLearnComplete() {

        }

        override fun onShareComplete() {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_RESET_TIMER -> TimersUtil.resetTimer()
            REQUEST_CODE_SHARE -> {
                // After a confirmed share, the share screen opens and this activity finishes,
                // which triggers the history report in onDestroy.
                startActivity(Intent(this, PlayerShare::class.java))

                finish()
            }
        }
    }
}
