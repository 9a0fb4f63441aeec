package com.raldetro.lanrivik_card.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this page with the result of a payment; it hands the result on to the screens that paid
 * (CameraActivity, MagicCoinRechargeActivity) as the broadcast lanrivik.wechat.response, with the payment's
 * pay_prepayId and its pay_result (WeChat's errCode: 0 paid, -1 failed, -2 cancelled), and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String ACTION = "lanrivik.wechat.response";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            api = WXAPIFactory.createWXAPI(this, info.metaData.getString("weChatAppId"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendBroadcast(new Intent(ACTION)
                    .setPackage(getPackageName())
                    .putExtra("pay_prepayId", ((PayResp) resp).prepayId)
                    .putExtra("pay_result", resp.errCode));
        }
    }
}
