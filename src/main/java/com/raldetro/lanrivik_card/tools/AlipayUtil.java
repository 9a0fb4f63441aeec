package com.raldetro.lanrivik_card.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;

import java.util.List;
import java.util.Map;

public class AlipayUtil {
	public static String pay(Context activity, final String orderInfo) {
		// The context is cast to Activity, so callers must pass one; the status comes from the
		// "resultStatus" entry and is null if the map lacks it.
		PayTask alipay = new PayTask((Activity) activity);
		Map<String, String> result = alipay.payV2(orderInfo, true);
		return result.get("resultStatus");
	}


	public static boolean checkAlipay(Context activity, String orderInfo) {

		if (orderInfo == null || orderInfo.length() == 0) {
			// Toasts are posted to the main executor, so the check can run off the main thread.
			ContextCompat.getMainExecutor(activity).execute(() -> Toast.makeText(activity, "支付遇到错误", Toast.LENGTH_SHORT).show());
			return false ;
		}
		if(!isAliPayInstalled(activity)){
			ContextCompat.getMainExecutor(activity).execute(() -> Toast.makeText(activity, "请安装支付宝后再来支付", Toast.LENGTH_SHORT).show());
			return false;
		}

		return true;
	}

	private static boolean isAliPayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return false;
		}
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		return activities != null && activities.size() > 0;
	}


}
