// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud, not served): told when a recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    /** code 0: ready; otherwise the reason it is not (an Android SpeechRecognizer error code). */
    void onInit(int code);
}
