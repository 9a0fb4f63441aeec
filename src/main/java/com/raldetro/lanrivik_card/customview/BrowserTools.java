/*
 * Sets up a WebView for the app's hybrid pages and sends results back into page JavaScript.
 * setting turns on JavaScript, DOM storage, file access, mixed content and autoplay, and turns off
 * zoom and caching. It registers a LanrivikJavascriptInterface as "lanrivik", which forwards page
 * actions to the caller's CallBack, and installs clients that report page starts and errors
 * through OnLoadCallback. The WebViewClient injects the token from TokenUtils only into pages
 * whose scheme and host match the first page it saw. loadJavaScript and loadJavaScriptObject
 * serialize a value with fastjson and call a named page function on the UI thread, so the context
 * must be an Activity.
 */
package com.raldetro.lanrivik_card.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.raldetro.lanrivik_card.tools.TokenUtils;

import java.util.Objects;

public class BrowserTools {
    public static void setting(
            WebView webView,
            Context context,
            LanrivikJavascriptInterface.CallBack callBack,
            OnLoadCallback onLoadCallback
    ) {
        // With the download listener cleared, download links get no native handler.
        webView.setDownloadListener(null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//与js交互--是否允许与js进行交互
        settings.setBlockNetworkImage(false);

        // 运行网页超文本语言混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        settings.setUseWideViewPort(true);//支持viewport
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setDisplayZoomControls(false);// 不显示屏幕上的缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片

        // 设置编码格式
        settings.setDefaultTextEncodingName("utf-8");
        // 设置是否开启多窗口
        settings.setSupportMultipleWindows(false);
        // 设置内置的缩放设备是否显示
        settings.setBuiltInZoomControls(false);
        // 设置是否支持DOM存储
        settings.setDomStorageEnabled(true);
        // 设置是否支持缩放
        settings.setSupportZoom(false);
        //是否允许访问文件
        settings.setAllowFileAccess(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//资源的缓存模式
        settings.setMediaPlaybackRequiresUserGesture(false);//解决无法自动播放的问题

        webView.requestFocusFromTouch();
        webView.setInitialScale(0);//使用默认初始缩放

        LanrivikJavascriptInterface lanrivikJavascriptInterface = new LanrivikJavascriptInterface(webView, context);
        lanrivikJavascriptInterface.setCallBack(callBack);
        // Pages reach native code through window.lanrivik. The interface also receives the WebView
        // and context, and forwards actions to callBack.
        webView.addJavascriptInterface(lanrivikJavascriptInterface, "lanrivik");
        webView.setWebViewClient(new WebViewClient() {
            // 应用自己加载的首个页面，令牌只注入与它同源的页面
            private Uri ownPage;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Uri page = Uri.parse(url);
                // The first page that starts becomes the reference. Every later navigation,
                // redirects included, is compared with it by scheme and authority. A page on the
                // same host reached over a different scheme or port gets no token.
                if (ownPage == null) {
                    ownPage = page;
                }
                if (Objects.equals(page.getScheme(), ownPage.getScheme()) && Objects.equals(page.getAuthority(), ownPage.getAuthority())) {
                    // TokenUtils.getToken() is read again on each matching page start, and the
                    // same value is written under two global names.
                    view.evaluateJavascript("javascript:window.iOSInfo = '" + TokenUtils.getToken() + "'", null);
                    view.evaluateJavascript("javascript:window.arToken = '" + TokenUtils.getToken() + "'", null);
                }
                if (onLoadCallback != null) {
                    // Page starts are reported only after the token is injected. The configured
                    // webView is passed on; it is the view this client is attached to.
                    onLoadCallback.onPageStarted(webView, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (onLoadCallback != null) {
                    // Reported for every error this overload receives, whether for the main page
                    // or a sub-resource.
                    onLoadCallback.onPageError(webView, request, error);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                try {
                    // A new bitmap starts fully transparent, so a 1x1 blank image replaces the
                    // default video poster. If creating it throws, the default poster is used.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    return super.getDefaultVideoPoster();
                }
            }
        });
    }

    /**
     * Does nothing when the result holds no data. Otherwise the whole Result is serialized, each
     * quoted "NULL" string becomes an empty string, and the page function is called with that JSON
     * as its only argument through a javascript: URL. Example: function sweepCodeComplete and JSON
     * {"data":{"a":"NULL"}} run sweepCodeComplete({"data":{"a":""}}). Casting context to Activity
     * throws ClassCastException for any other context.
     */
    public static void loadJavaScript(Context context, WebView webView, String function, Result result) {
        if (result.getData() == null) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> {
            String param = JSON.toJSONString(result).replaceAll("\"NULL\"", "\"\"");
            Log.e("loadJavaScript", param);
            Log.e("loadJavaScript", "javascript:" + function + "(" + param + ")");
            webView.loadUrl("javascript:" + function + "(" + param + ")");
        });
    }

    /**
     * Unlike loadJavaScript, this also runs for null: the argument text becomes "null", so the
     * page gets function(null). The object is serialized as it is, with no Result wrapper and no
     * "NULL" replacement.
     */
    public static void loadJavaScriptObject(Context context, WebView webView, String function, Object object) {
        ((Activity) context).runOnUiThread(() -> {
            String param = null;
            if (object != null) {
                param = JSON.toJSONString(object);
            }

            Log.e("loadJavaScript", String.valueOf(param));
            Log.e("loadJavaScript", "javascript:" + function + "(" + param + ")");
            webView.loadUrl("javascript:" + function + "(" + param + ")");
        });

    }

    /**
     * Called only from the WebViewClient that setting installs. onPageStarted comes after token
     * injection on every page start, and onPageError comes for every onReceivedError the client
     * gets.
     */
    public interface OnLoadCallback {
        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageError(WebView webView, WebResourceRequest request, WebResourceError error);
    }
}
