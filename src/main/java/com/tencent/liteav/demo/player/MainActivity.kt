/*
 * Entry screen built in code: a linear layout filling the screen that holds one button. Tapping it
 * reads data.json from the assets, passes the parsed JSON object to ModelParser.parse and then
 * opens PlayerActivity. Parsing must finish before the player starts. Any failure along the way is
 * printed, and the player is not opened.
 */
package com.tencent.liteav.demo.player

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson2.JSON
import com.tencent.liteav.demo.player.util.ModelParser

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getRootView())
    }

    private fun getRootView(): View {
        val layout = LinearLayout(this)

        val btn = Button(this)
        btn.apply {

            setOnClickListener {
                try {
                    val inputStream = assets.open("data.json")
                    // use closes the reader after the whole file is read as text.
                    val json = inputStream.bufferedReader().use { it.readText() }
                    ModelParser.parse(JSON.parseObject(json))
                    val intent = Intent(this@MainActivity, PlayerActivity::class.java)
                    startActivity(intent)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            text = "进入播放器"
            textSize = 24f

            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            setLayoutParams(layoutParams)

        }

        layout.apply {
            // The layout is sized to match its parent in both directions before the button is
            // added.
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(btn)
        }

        return layout
    }
}
