/*
 * Shows a white full-screen page with a back button and a WebView that loads the fixed help URL
 * with JavaScript on, keeping each link the page follows inside the same WebView.
 */
package com.tencent.liteav.demo.player

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class CastHelpActivity : AppCompatActivity() {

    companion object {
        val helpUrl = "https://cast-help.example/ac/#/screencast"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        window.decorView.setBackgroundColor(Color.WHITE)
        window.statusBarColor = Color.WHITE
        setContentView(R.layout.activity_cast_help)

        // The back icon just closes this activity.
        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            finish()
        }
        findViewById<WebView>(R.id.cast_webview).apply {
            loadUrl(helpUrl)
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                ): Boolean {
                    // Loading the requested URL here and returning true keeps navigation in this
                    // WebView rather than handing it to another app.
                    view?.loadUrl(request?.url.toString())
                    return true
                }
            }
            settings.apply {
                javaScriptEnabled = true
            }
        }

    }
}
