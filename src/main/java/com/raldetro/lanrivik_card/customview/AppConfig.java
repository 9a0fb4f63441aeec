/*
 * Serves files from a "game" folder in the app's private data directory through AndServer's
 * StorageWebsite.
 */
package com.raldetro.lanrivik_card.customview;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

public class AppConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        // getDataDir requires API level 24 or higher.
        String dir = context.getDataDir().getAbsolutePath();
        delegate.addWebsite(new StorageWebsite(dir + "/game"));
    }
}
