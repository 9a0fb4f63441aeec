/*
 * Opens this app's own store listing when Flutter asks over a method channel. The channel is
 * created when the engine attaches, but calls are handled only while an activity is attached, and
 * that activity is the context used for launching. An "update" call starts a market URI intent,
 * pinned to a vendor store on some brands, and replies 1. onAttachedToEngine must run before the
 * activity callbacks, which use the channel.
 */
package com.lanrivik.plugins.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LJGUpdatePlugin implements ActivityAware, FlutterPlugin, MethodChannel.MethodCallHandler {

    MethodChannel methodChannel;
    Context mContext;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The channel name must match the one the Dart side uses.
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), "com.lanrivik.app/update");
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        methodChannel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        methodChannel.setMethodCallHandler(this);
        mContext = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        methodChannel.setMethodCallHandler(null);
        mContext = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        methodChannel.setMethodCallHandler(this);
        mContext = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        methodChannel.setMethodCallHandler(null);
        mContext = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("update")) {
            update();
            result.success(1);
        } else {
            result.notImplemented();
        }
    }

    private void update() {
        // Needs an attached activity, since mContext is cleared on every detach.
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String market = getMarket();
        if (market != null) {
            intent.setPackage(market);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app handles the intent, startActivity throws ActivityNotFoundException
        // and no reply is sent.
        mContext.startActivity(intent);
    }

    /**
     * Matches Build.BRAND case-insensitively against two brands. Any other brand gets null, which
     * leaves the intent open to any app that handles market URIs.
     */
    private String getMarket() {
        String brand = Build.BRAND;
        if (brand.equalsIgnoreCase("xiaomi")) {
            return "com.xiaomi.market";
        }
        if (brand.equalsIgnoreCase("huawei")) {
            return "com.huawei.appmarket";
        }
        return null;
    }
}
