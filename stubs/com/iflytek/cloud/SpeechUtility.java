// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud, not served): the SDK's process-wide setup. The
// recognition itself is Android's (SpeechRecognizer), which needs no app id, so the params are not used.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    /** params: "key=value" pairs joined by ',' (e.g. "appid=..."). */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility();
        return utility;
    }
}
