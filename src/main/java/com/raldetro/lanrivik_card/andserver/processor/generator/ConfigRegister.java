/*
 * Registers an AndServer web configuration for a module. It looks up a WebConfig by module name
 * and falls back to the entry stored under "default", which is an AppConfig. onRegister lets that
 * config fill a fresh Delegate. It then adds each website the delegate produced as an adapter and
 * copies the delegate's multipart setting to the Register.
 */
package com.raldetro.lanrivik_card.andserver.processor.generator;

import android.content.Context;

import com.raldetro.lanrivik_card.customview.AppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegister implements OnRegister {
    private Map<String, WebConfig> mMap;

    public ConfigRegister() {
        mMap = new HashMap<>();
        mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String module, Register register) {
        // Only "default" is ever put in the map, so every module name resolves to the same
        // AppConfig.
        WebConfig webConfig = mMap.get(module);
        if (webConfig == null) {
            webConfig = mMap.get("default");
        }

        if (webConfig != null) {
            Delegate delegate = Delegate.newInstance();
            webConfig.onConfig(context, delegate);
            List<Website> websiteList = delegate.getWebsites();
            if (websiteList != null && !websiteList.isEmpty()) {
                for (Website website : websiteList) {
                    register.addAdapter(website);
                }
            }
            register.setMultipart(delegate.getMultipart());
        }
    }
}
