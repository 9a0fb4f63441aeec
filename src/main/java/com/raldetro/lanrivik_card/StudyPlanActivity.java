/*
 * Shows a study-plan web page full screen in a WebView, with the URL and a card index name passed
 * in through the intent that start() builds. onCreate applies an immersive window style, keeps the
 * screen on, records the top system-bar inset and wires BrowserTools with a callback. That
 * callback can close the screen, show a message dialog or reload the starting URL. Each time a
 * page starts loading, onPageStarted hands the page its safeareaTop and cardIndexName.
 */
package com.raldetro.lanrivik_card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.raldetro.lanrivik_card.customview.BrowserTools;
import com.raldetro.lanrivik_card.fragment.MessageDialogFragment;
import com.raldetro.lanrivik_card.tools.DeviceCheck;

public class StudyPlanActivity extends AppCompatActivity implements BrowserTools.OnLoadCallback {
    private static final String WEB_URL = "webUrl";
    private static final String CARD_INDEX_NAME = "cardIndexName";
    protected WebView webView;
    private String webUrl;
    private String cardIndexName;
    private final Rect insetRect = new Rect();

    /**
     * Puts both extras on the intent; if either is absent, getStringExtra returns null for it in
     * onCreate.
     */
    public static void start(Activity activity, String webUrl, String cardIndexName) {
        Intent intent = new Intent(activity, StudyPlanActivity.class);
        intent.putExtra(WEB_URL, webUrl);
        intent.putExtra(CARD_INDEX_NAME, cardIndexName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowStyle();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webUrl = getIntent().getStringExtra(WEB_URL);
        cardIndexName = getIntent().getStringExtra(CARD_INDEX_NAME);

        setContentView(R.layout.activity_study_plan);

        // Stores the top inset in pixels for onPageStarted; it stays 0 until insets are first
        // dispatched.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets barInsets = insets.getInsets(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());
                insetRect.top = barInsets.top;
            } else {
                insetRect.top = insets.getSystemWindowInsetTop();
            }
            return insets;
        });

        webView = findViewById(R.id.web_view);
        // closeWindow and dismissVC both finish the screen. dispatchToast shows data's text in a
        // MessageDialogFragment. resetWeb reloads the URL from the intent, not the current page.
        // Other actions are ignored.
        BrowserTools.setting(webView, this, (action, data) -> runOnUiThread(() -> {
            if (action.equals("closeWindow")) {
                finish();
            } else if (action.equals("dispatchToast")) {
                MessageDialogFragment fragment = new MessageDialogFragment(data.toString());
                fragment.show(getSupportFragmentManager(), "abc");
            } else if (action.equals("dismissVC")) {
                finish();
            } else if (action.equals("resetWeb")) {
                webView.loadUrl(webUrl);
            }
        }), this);
        webView.loadUrl(webUrl);
    }

    /**
     * Hides both system bars and sets FLAG_FULLSCREEN, while also laying out under the bars with a
     * transparent status bar. On API 28 and later, content also extends into short-edge display
     * cutouts.
     */
    private void setWindowStyle() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        final WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        if (DeviceCheck.isPad(this)) {
            view.evaluateJavascript("javascript:window.safeareaTop = " + insetRect.top / metrics.density / 2, null);
        } else {
            view.evaluateJavascript("javascript:window.safeareaTop = " + insetRect.top / metrics.density, null);
        }
        // cardIndexName goes inside single quotes as it is; a missing extra makes the page see the
        // text 'null', because string concatenation turns null into "null".
        view.evaluateJavascript("javascript:window.cardIndexName = '"+ cardIndexName +"'", null);
    }

    /**
     * Load errors are not handled here; whatever the WebView shows by default stays on screen.
     */
    @Override
    public void onPageError(WebView view, WebResourceRequest request, WebResourceError error) {

    }
}
