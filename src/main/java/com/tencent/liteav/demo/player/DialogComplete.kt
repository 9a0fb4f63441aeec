/*
 * Full-screen completion screen with two actions. One runs CourseResult.seeDetails in a coroutine
 * on this activity's main scope and then closes. The other opens PlayerComplete with an empty
 * string and closes at once. start builds the launching intent and puts the section id under
 * KEY_SECTION_ID.
 */
package com.tencent.liteav.demo.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.tencent.liteav.demo.player.databinding.DialogCompleteBinding
import com.tencent.liteav.demo.player.util.CourseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DialogComplete : AppCompatActivity(),
    CoroutineScope by MainScope() {

    private var _viewBinding: DialogCompleteBinding? = null
    /**
     * Throws if read before onCreate inflates the binding.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _viewBinding = DialogCompleteBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Stretches the window to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewBinding.gotoDetail.setOnClickListener {
            launch(Dispatchers.Main) {
                CourseResult.seeDetails()
                // finish runs only after seeDetails returns.
                finish()
            }
        }
        viewBinding.completeShare.setOnClickListener {
            PlayerComplete.start(this, "")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any coroutine still running from the details button.
        cancel()
    }

    companion object {

        const val KEY_SECTION_ID = "course_id"

        fun start(context: Context, sectionId: String) {
            val intent = Intent(context, DialogComplete::class.java)
            intent.putExtra(KEY_SECTION_ID, sectionId)
            context.startActivity(intent)
        }
    }
}
