// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud, not served): a failed session, with the code of
// Android's SpeechRecognizer, which does the recognition here.
package com.iflytek.cloud;

import android.speech.SpeechRecognizer;

public class SpeechError extends Exception {
    private final int errorCode;

    /**
     * The error codes are Android SpeechRecognizer's ERROR_* values, not the MSC SDK's own
     * numbering, so checks against iFlytek codes see other numbers.
     */
    public SpeechError(int errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
    }

    private static String describe(int code) {
        switch (code) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: return "Network timeout";
            case SpeechRecognizer.ERROR_NETWORK: return "Network error";
            case SpeechRecognizer.ERROR_AUDIO: return "Audio recording error";
            case SpeechRecognizer.ERROR_SERVER: return "Server error";
            case SpeechRecognizer.ERROR_CLIENT: return "Client error";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: return "No speech input";
            case SpeechRecognizer.ERROR_NO_MATCH: return "No recognition result matched";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: return "Recognizer busy";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: return "Insufficient permissions";
            default: return "Recognition error";
        }
    }
}
