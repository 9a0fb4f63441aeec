/*
 * Wraps the WeChat open SDK. register builds the IWXAPI from the app id in the manifest meta-data,
 * pay sends a payment request and remembers its prepay id, and customer opens a mini program page.
 * pay and customer show a toast and return when register has not run or WeChat is not installed.
 * prepayIn tells whether a prepay id came from a request this instance sent.
 */
package com.raldetro.lanrivik_card.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WechatUtil {
    private IWXAPI wxapi;
    /**
     * Only grows: ids are added after a successful sendReq and are never removed.
     */
    private Set<String> prepayIdSet;

    public WechatUtil() {
        prepayIdSet = new HashSet<>();
    }

    public void register(Context context) {
        Context applicationContext = context.getApplicationContext();
        PackageManager pm = applicationContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // Requires application meta-data; without a weChatAppId entry, the app id passed on is
            // null.
            String appId = info.metaData.getString("weChatAppId");
            this.wxapi = WXAPIFactory.createWXAPI(applicationContext, appId);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean prepayIn(String prepayId) {
        return prepayIdSet.contains(prepayId);
    }

    public void pay(Context context, Map params) {
        if (wxapi == null || params == null) {
            // Toasts go through the main executor, so pay can be called from any thread; customer
            // shows them directly and so needs a thread with a Looper.
            ContextCompat.getMainExecutor(context).execute(() -> Toast.makeText(context, "支付遇到错误", Toast.LENGTH_SHORT).show());
            return;
        }
        if (!wxapi.isWXAppInstalled()) {
            ContextCompat.getMainExecutor(context).execute(() -> Toast.makeText(context, "请安装微信后再来支付", Toast.LENGTH_SHORT).show());
            return;
        }
        PayReq payReq = new PayReq();
        // Each value must be a String or absent; a missing key leaves the field null, and any
        // other type throws ClassCastException.
        payReq.appId = (String) params.get("appid");
        payReq.partnerId = (String) params.get("partnerid");
        payReq.prepayId = (String) params.get("prepayid");
        payReq.packageValue = (String) params.get("package");
        payReq.nonceStr = (String) params.get("noncestr");
        payReq.timeStamp = (String) params.get("timestamp");
        payReq.sign = (String) params.get("sign");
        payReq.signType = (String) params.get("signType");
        payReq.extData = (String) params.get("extData");
        // A true result only means the request was handed to WeChat, not that the payment
        // finished.
        if (wxapi.sendReq(payReq)) {
            prepayIdSet.add(payReq.prepayId);
        }
    }

    public void customer(Context context) {
        if (wxapi == null) {
            Toast.makeText(context, "打开微信客服失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "/pages/contact/index";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxapi.sendReq(req);
    }
}
