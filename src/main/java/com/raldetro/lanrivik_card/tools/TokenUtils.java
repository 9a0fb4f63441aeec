/*
 * Keeps a Context from init and reads the token string under key flutter.token in the
 * FlutterSharedPreferences file, null when absent; getToken throws if init never ran.
 */
package com.raldetro.lanrivik_card.tools;

import android.content.Context;

public class TokenUtils {
    private static Context mContext;
    public static void init(Context context) {
        mContext = context;
    }
    public static String getToken() {
        if (mContext == null) {
            throw new ExceptionInInitializerError("TokenUtils.init(context)");
        }
        return mContext.getApplicationContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.token", null);
    }
}
