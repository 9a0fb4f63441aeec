/*
 * Shows a full-screen menu of actions for the current course: back, share, favorite, cast and
 * timer. onCreate inflates the binding, sets each item's icon and title, and shows the current
 * timer and favorite states; onClick then handles each tapped item. Favoriting calls the course
 * API on the IO dispatcher, writes the returned state into the shared course model from
 * ModelProvider, and redraws the item through setFavorite on the main thread. The timer item first
 * starts PlayerVerify for a result, and only an OK result for REQUEST_CODE_TIMER opens
 * PlayerTimer. The activity is its own coroutine scope through MainScope.
 */
package com.tencent.liteav.demo.player

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.tencent.liteav.demo.player.databinding.FragmentMenuBinding
import com.tencent.liteav.demo.player.http.CourseApi
import com.tencent.liteav.demo.player.http.HttpManager
import com.tencent.liteav.demo.player.menu.PlayerTimer
import com.tencent.liteav.demo.player.ui.MenuItemView
import com.tencent.liteav.demo.player.util.ModelProvider
import com.tencent.liteav.demo.player.util.TimingUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerMenu : AppCompatActivity(), View.OnClickListener ,CoroutineScope by MainScope(){
    private lateinit var courseId: String
    private var _viewBinding: FragmentMenuBinding? = null
    /**
     * The getter unwraps _viewBinding, so this getter and the item getters below throw if they are
     * read before onCreate assigns the binding.
     */
    private val viewBinding get() = _viewBinding!!
    private val imageBack: ImageView get() = viewBinding.menuItemBack
    private val imageShare: MenuItemView get() = viewBinding.menuItemShare
    private val imageFavorite: MenuItemView get() = viewBinding.menuItemFavorite
    private val imageCast: MenuItemView get() = viewBinding.menuItemCast
    private val imageTimer: MenuItemView get() = viewBinding.menuItemTimer
    private val api = HttpManager.create(CourseApi::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _viewBinding = FragmentMenuBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Match parent in both dimensions
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // If the intent or the extra is missing, the id falls back to "0". The favorite request
        // below takes its ids from ModelProvider, not from this field.
        courseId = intent?.getStringExtra(KEY_COURSE_ID) ?: "0"
        imageBack.setOnClickListener(this)
        imageShare.setOnClickListener(this)
        imageShare.setIcon(R.mipmap.item_share)
        imageShare.setTitle("分享")

        imageFavorite.setOnClickListener(this)
        imageFavorite.setIcon(R.mipmap.item_favorite)
        imageFavorite.setTitle("收藏")

        imageCast.setOnClickListener(this)
        imageCast.setIcon(R.mipmap.item_cast)
        imageCast.setTitle("投屏")

        imageTimer.setOnClickListener(this)
        imageTimer.setIcon(R.mipmap.item_timer)
        imageTimer.setTitle("定时关闭")
        // A non-null description from TimingUtil replaces the default timer title and is shown in
        // the highlight color. A null description keeps the default title.
        if (TimingUtil.describe() != null) {
            imageTimer.setTitle(TimingUtil.describe()!!)
            imageTimer.setTextColor(Color.parseColor("#FF5538"))
        }
        // Draws the favorite item from the model's current isCollect value.
        setFavorite()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.menu_item_back -> finish()
            R.id.menu_item_share -> {
                startActivity(Intent(this, PlayerShare::class.java))
                finish()
            }
            R.id.menu_item_favorite -> {
                // Toggle the favorite state on the server, then refresh the item on the main thread
                launch(Dispatchers.IO) {
                    // Any throwable from the request, including a network failure, ends the
                    // coroutine without changing the model or the UI.
                    val response = try {
                        api.favoriteCourse(
                            mapOf(
                                "aiCourseSkuId" to ModelProvider.getCourseId(),
                                "aiCourseSpuId" to ModelProvider.getCourse().aiCourseSpuId
                            )
                        )
                    } catch (_: Throwable) {
                        return@launch
                    }
                    // Only status 200 updates the model. Any other status leaves the item as it
                    // was.
                    if (response.status == 200) {
                        withContext(Dispatchers.Main) {
                            // A null data field is stored as 0, which setFavorite draws as not
                            // collected. For example, data 1 shows the collected icon, title and
                            // color.
                            ModelProvider.getCourse().isCollect = response.data ?: 0
                            setFavorite()
                        }
                    }
                }
            }
            R.id.menu_item_cast -> {
                // The cast item only closes the menu.
                finish()
            }
            R.id.menu_item_timer -> {
                // onActivityResult checks for this request code when the verification returns.
                PlayerVerify.start(this, REQUEST_CODE_TIMER)
            }
        }

    }

    /**
     * Only isCollect == 1 counts as collected. Any other value, such as 0, shows the default icon,
     * the default title and the grey color.
     */
    protected fun setFavorite() {
        if (ModelProvider.getCourse().isCollect == 1) {
            imageFavorite.setIcon(R.mipmap.item_favorited)
            imageFavorite.setTitle("已收藏")
            imageFavorite.setTextColor(Color.parseColor("#FFFF9E3E"))
        } else {
            imageFavorite.setIcon(R.mipmap.item_favorite)
            imageFavorite.setTitle("收藏")
            imageFavorite.setTextColor(Color.parseColor("#FF666666"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass. A cancelled verification or another request code leaves the menu
        // open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TIMER) {
            startActivity(Intent(this, PlayerTimer::class.java))
            finish()
        }

    }

    companion object {
        const val KEY_COURSE_ID = "course_id"
        const val REQUEST_CODE_SHARE = 901
        const val REQUEST_CODE_CAST = 902
        const val REQUEST_CODE_TIMER = 903
        /**
         * Passes the course id under KEY_COURSE_ID, which onCreate reads back.
         */
        fun start(context: Context, courseId: String) {
            context.startActivity(
                Intent(
                    context,
                    PlayerMenu::class.java
                ).apply {
                    putExtra(KEY_COURSE_ID, courseId)
                }
            )
        }
    }
}
