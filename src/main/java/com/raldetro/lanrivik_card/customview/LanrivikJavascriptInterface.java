/*
 * Bridges a WebView page to native code. Each @JavascriptInterface method is exposed to the page's
 * JavaScript, and most of them only hand an action name plus a payload to the single CallBack
 * installed with setCallBack. The payload is the flag true, the raw JSON string from the page, or
 * null, depending on the method. getToken and setLoopTime act on their own: one answers the page
 * through BrowserTools using the stored WebView and Context, the other writes a static field of
 * CameraActivity. The WebView runs these methods on its own background thread, not the main
 * thread, so a CallBack that touches views must switch threads itself.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.raldetro.lanrivik_card.CameraActivity;
import com.raldetro.lanrivik_card.tools.TokenUtils;

public class LanrivikJavascriptInterface {
    private static final String TAG = LanrivikJavascriptInterface.class.getSimpleName();
    /**
     * Action names passed to CallBack.call, public so a receiver can compare against them instead
     * of literals; SCAN_CODE holds the same text as the literal that openSweepCode sends.
     */
    public static final String GET_BUTTON_DATA = "getButtonData";
    public static final String GET_CARD_DATA = "getCardData";
    public static final String SCAN_CODE = "openSweepCode";
    public static final String SET_MINI_WINDOW_VISIBILITY = "setMiniWindowVisibility";
    public static final String SET_WARNING_ANIM_VISIBILITY = "setWarningAnimVisibility";
    public static final String CLOSE_LANRIVIK_BUTTON = "closeLanrivikButton";
    public static final String CLOSE_CALI_DIALOG = "closeCaliDialog";
    /**
     * webView and context are read only by getToken; callBack stays null until setCallBack runs.
     */
    private WebView webView;
    private Context context;
    private CallBack callBack;

    @JavascriptInterface
    public void nativeRetry(String json) {
        // With no CallBack set, the call is dropped silently; the page's JSON is ignored and only
        // true is forwarded, as in the other flag-style methods.
        if (callBack != null) {
            callBack.call("nativeRetry",true);
        }
    }
    @JavascriptInterface
    public void openCaliDialog(String json) {
        if (callBack != null) {
            callBack.call("openCaliDialog",true);
        }
    }
    @JavascriptInterface
    public void resetWeb(String json) {
        if (callBack != null) {
            callBack.call("resetWeb",true);
        }
    }
    @JavascriptInterface
    public void dismissVC(String json) {
        if (callBack != null) {
            callBack.call("dismissVC",true);
        }
    }
    @JavascriptInterface
    public void closeWindow(String json) {
        if (callBack != null) {
            callBack.call("closeWindow",true);
        }
    }
    @JavascriptInterface
    public void distinguishFailVisable(String json) {
        if (callBack != null) {
            // Unlike the methods above, this one forwards the page's JSON string unchanged, so the
            // receiver does its own parsing.
            callBack.call("distinguishFailVisable",json);
        }
    }
    @JavascriptInterface
    public void openSweepCode(String json) {
        WebParams webParams = JSON.parseObject(json, WebParams.class);
        if (callBack != null) {
            callBack.call("openSweepCode", json);
        }
    }
    @JavascriptInterface
    public void changeStageId(String json) {
        if (callBack != null) {
            callBack.call("changeStageId", json);
        }
    }
    @JavascriptInterface
    public void openStudyPlanGame(String json) {
        if (callBack != null) {
            callBack.call("openStudyPlanGame", json);
        }
    }
    @JavascriptInterface
    public void dispatchToast(String json) {
        if (callBack != null) {
            callBack.call("dispatchToast", json);
        }
    }
    @JavascriptInterface
    public void getCardDataV2(String json) {
        if (callBack != null) {
            callBack.call("getCardDataV2", json);
        }
    }
    @JavascriptInterface
    public void openSavePoster(String json) {
        if (callBack != null) {
            callBack.call("openSavePoster", json);
        }
    }
    @JavascriptInterface
    public void getAllItem(String json) {
        if (callBack != null) {
            callBack.call("getAllItem", json);
        }
    }
    @JavascriptInterface
    public void setAllItem(String json) {
        if (callBack != null) {
            callBack.call("setAllItem", json);
        }
    }
    @JavascriptInterface
    public void clearAllItem(String json) {
        if (callBack != null) {
            callBack.call("clearAllItem", json);
        }
    }
    @JavascriptInterface
    public void savePoster(String json) {
        if (callBack != null) {
            callBack.call("savePoster", json);
        }
    }
    @JavascriptInterface
    public void shareWx(String json) {
        if (callBack != null) {
            callBack.call("shareWx", json);
        }
    }

    @JavascriptInterface
    public void shareWxMoment(String json) {
        if (callBack != null) {
            callBack.call("shareWxMoment", json);
        }
    }

    @JavascriptInterface
    public void getButtonData(String json) {
        // The payload is only written to the log; the receiver gets the action name and true, so
        // nothing from json reaches it.
        Log.e(TAG, json);
        if (callBack != null) {
            callBack.call(GET_BUTTON_DATA,true);
        }
    }

    @JavascriptInterface
    public void getCardData(String json) {
        Log.e(TAG, json);
        if (callBack != null) {
            callBack.call(GET_CARD_DATA,true);
        }
    }

    @JavascriptInterface
    public void byWechatPay(String json) {
        if (callBack != null) {
            callBack.call("byWechatPay", json);
        }
    }

    @JavascriptInterface
    public void byAliPay(String webParamsStr) {
        if (callBack != null) {
            callBack.call("byAliPay", webParamsStr);
        }
    }
    @JavascriptInterface
    public void getStageId(String webParamsStr) {
        if (callBack != null) {
            callBack.call("getStageId", webParamsStr);
        }
    }

    @JavascriptInterface
    public void customerService(String webParamsStr) {
        if (callBack != null) {
            callBack.call("customerService", webParamsStr);
        }
    }
    @JavascriptInterface
    public void openWXMall(String webParamsStr) {
        if (callBack != null) {
            callBack.call("openWXMall", webParamsStr);
        }
    }
    @JavascriptInterface
    public void openMiniApp(String webParamsStr) {
        if (callBack != null) {
            callBack.call("openMiniApp", webParamsStr);
        }
    }

    @JavascriptInterface
    public void getToken(String webParamsStr) {
        // Needs no CallBack: the parsed params supply the callName, and the current token from
        // TokenUtils is wrapped in a Result and sent back to the page through the stored WebView,
        // so this works before setCallBack is called.
        WebParams webParams = JSON.parseObject(webParamsStr, WebParams.class);
        BrowserTools.loadJavaScript(context, webView, webParams.getCallName(),
                new Result(TokenUtils.getToken()));
    }

    @JavascriptInterface
    public void setLoopTime(String loopTimeStr) {
        // Writes a static field, so the value is shared by every CameraActivity and outlives this
        // bridge; "500" stores 500, while a string such as "1.5" or null makes Integer.parseInt
        // throw NumberFormatException and leaves the old value in place.
        CameraActivity.loopTime = Integer.parseInt(loopTimeStr);
    }

    @JavascriptInterface
    public void back(String response) {
        if (callBack != null) {
            // The page's argument is discarded; the receiver gets null as payload.
            callBack.call("back", null);
        }
    }

    @JavascriptInterface
    public void setMiniWindowVisibility(String params) {
        if (callBack != null) {
            callBack.call(SET_MINI_WINDOW_VISIBILITY, params);
        }
    }

    @JavascriptInterface
    public void setWarningAnimVisibility(String params) {
        if (callBack != null) {
            callBack.call(SET_WARNING_ANIM_VISIBILITY, params);
        }
    }

    @JavascriptInterface
    public void closeLanrivikButton(String params) {
        if (callBack != null) {
            callBack.call(CLOSE_LANRIVIK_BUTTON, params);
        }
    }

    @JavascriptInterface
    public void closeCaliDialog(String params) {
        if (callBack != null) {
            callBack.call(CLOSE_CALI_DIALOG, params);
        }

    }

    /**
     * Single receiver for all forwarded actions; object is Boolean true, the page's JSON String,
     * or null, so a receiver must check the action before casting.
     */
    public interface CallBack {
        void call(String action, Object object);
    }

    /**
     * Keeps the WebView and Context only for getToken; the CallBack is supplied separately through
     * setCallBack.
     */
    public LanrivikJavascriptInterface(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    public CallBack getCallBack() {
        return callBack;
    }

    /**
     * Replaces any earlier receiver, since only one is held; passing null switches forwarding off
     * again.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
