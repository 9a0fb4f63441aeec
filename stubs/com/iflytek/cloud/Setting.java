// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud, not served): the SDK's global switches.
package com.iflytek.cloud;

public class Setting {
    static boolean showLog;

    /** Logs each recognizer event (tag "SpeechRecognizer"). */
    public static void setShowLog(boolean show) {
        showLog = show;
    }

    /** The stand-in never reads the location. */
    public static void setLocationEnable(boolean enable) {
    }
}
