/*
 * Hosts a full-screen web game page in a WebView and passes the page's requests on to native
 * screens. onCreate makes the window draw under the system bars and builds a WeChat API handle
 * from the manifest's weChatAppId meta-data. It also records the top inset into insetRect and
 * wires BrowserTools with a callback that picks a branch by action name. BrowserTools then calls
 * onPageStarted, which gives the page insetRect as safeareaTop, and onPageError, which swaps in a
 * bundled error page on network failures. Scan requests without a type go through launchForResult,
 * whose result goes back to the page and may open CameraActivity.
 */
package com.raldetro.lanrivik_card;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldetro.lanrivik_card.customview.BrowserTools;
import com.raldetro.lanrivik_card.customview.Result;
import com.raldetro.lanrivik_card.fragment.GameUnlockActivity;
import com.raldetro.lanrivik_card.http.entity.FileInfo;
import com.raldetro.lanrivik_card.tools.DeviceCheck;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Objects;

/*
* 页游容器
* */

public class GameSelectActivity extends AppCompatActivity implements BrowserTools.OnLoadCallback {

    private static final String TAG = GameSelectActivity.class.getSimpleName();

    private WebView webView;
    private final Rect insetRect = new Rect();
    private IWXAPI iwxapi;

    /**
     * Raw JSON of the last openSweepCode request whose type was empty; it is set just before the
     * unlock screen is launched.
     */
    private String afterScanCodeCallback;
    /**
     * This is registered in a field initializer so it exists before the activity reaches STARTED,
     * as registerForActivityResult requires. A null result is ignored. Otherwise the info is
     * serialized and passed to the page's sweepCodeComplete, and when getOpen() is 1 the camera
     * also opens with that info's stage code, file URL and identity packet.
     */
    private final ActivityResultLauncher<Object> launchForResult =
            registerForActivityResult(new GameUnlockActivity.ResultContract(), info -> {
                if (info != null) {
                    BrowserTools.loadJavaScript(this, webView, "sweepCodeComplete", new Result(JSONObject.toJSON(info)));
                    if (info.getOpen() == 1) {
                        CameraActivity.start(this, info.getStageCode(), info.getFileUrl(), info.getAndroidIdentityPacket());
                    }
                }
            });

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_game);

        // Content is laid out under the status bar, which is made transparent below, so the page
        // has to keep clear of it using the safeareaTop value sent in onPageStarted.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        webView = findViewById(R.id.web_view);

        // 通过 WXAPIFactory 工厂获取 IWXApI 的示例
        try {
            // Only NameNotFoundException is caught; in that case iwxapi stays null.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String wxAppId = appInfo.metaData.getString("weChatAppId");
            iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), wxAppId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Stores the top inset in pixels each time insets are dispatched, and returns the insets
        // unconsumed. On API 30 and later it is the top of the combined navigation and status bar
        // insets; older versions use the system window top inset. Until the first dispatch the
        // value is 0.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets barInsets = insets.getInsets(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());
                insetRect.top = barInsets.top;
            } else {
                insetRect.top = insets.getSystemWindowInsetTop();
            }
            return insets;
        });

        // The bridge callback is wrapped in runOnUiThread so that finishing, launching and
        // reloading happen on the UI thread. Actions not listed below are ignored.
        BrowserTools.setting(webView, this, (action, data) -> runOnUiThread(() -> {
            switch (action) {
                case "dismissVC":
                    finish();
                    break;
                case "openSweepCode":
                    // data is taken to be a JSON string. An empty or missing type launches the
                    // unlock screen first. Any other type opens the camera directly, with that
                    // type as the stage code.
                    FileInfo fileInfo = JSON.parseObject((String) data, FileInfo.class);
                    if (TextUtils.isEmpty(fileInfo.getType())) {
                        afterScanCodeCallback = (String) data;
                        launchForResult.launch(null);
                    } else {
                        CameraActivity.start(this, fileInfo.getType(), fileInfo.getFileUrl(), fileInfo.getAndroidIdentityPacket());
                    }
                    break;
                case "nativeRetry":
                    runOnUiThread(()-> webView.reload());
                    break;
                case "openMiniApp":
                    // Parsing and sending happen on a new thread. If appId or path is missing,
                    // requireNonNull throws inside that thread and no request is sent. The request
                    // always targets the release build of the mini program.
                    new Thread(() -> {
                        Map<String, Object> params = JSON.parseObject((String) data, Map.class);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = Objects.requireNonNull(params.get("appId")).toString();
                        req.path = Objects.requireNonNull(params.get("path")).toString();
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        iwxapi.sendReq(req);
                    }).start();
                    break;
            }
        }), this);
        // Loading starts only after BrowserTools is set up, so the first page start already has
        // the bridge and token injection in place.
        webView.loadUrl("https://cards.example/ar-product/#/ar");
    }

    /**
     * Converts the top inset from pixels to density-independent units, and halves it on devices
     * DeviceCheck.isPad reports as tablets. Example: a 96 px inset at density 3.0 gives
     * safeareaTop = 32.0, or 16.0 on a pad. The value is a float because density is a float.
     */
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
    }

    @Override
    public void onPageError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e(TAG, error.getErrorCode() + "");
        // Only host lookup, connect and bad URL errors replace the page; other error codes are
        // just logged. This callback also fires for sub-resources, so a sub-resource failing with
        // one of these codes replaces the whole page too.
        if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP || error.getErrorCode() == WebViewClient.ERROR_CONNECT || error.getErrorCode() == WebViewClient.ERROR_BAD_URL) {
            try (InputStream input = view.getResources().getAssets().open("error.html");
                 InputStreamReader inputStreamReader = new InputStreamReader(input);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                // Lines are joined without their line breaks. The text is encoded to bytes with
                // the platform default charset, then base64-encoded without padding and loaded as
                // text/html.
                String errorHtml = "";
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    errorHtml += line;
                }
                view.loadData(Base64.encodeToString(errorHtml.getBytes(), Base64.NO_PADDING), "text/html", "base64");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
