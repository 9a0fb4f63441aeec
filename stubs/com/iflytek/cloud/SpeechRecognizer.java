// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud, not served): dictation handed on to Android's own
// android.speech.SpeechRecognizer. Its partial and final results reach the RecognizerListener as JSON results
// ({"sn":n,"ls":isLast,"pgs":"rpl","rg":[1,n-1],"ws":[{"cw":[{"w":text}]}]}: each one holds the whole text so
// far and replaces the earlier ones); its errors as SpeechError with Android's code. The audio is not saved.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final String TAG = "SpeechRecognizer";
    private final Context context;
    private final android.speech.SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();
    private int sn;

    private SpeechRecognizer(Context context) {
        this.context = context;
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
    }

    /** Must run on the main thread; listener hears 0 if the device has a speech recognition service. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer speechRecognizer = new SpeechRecognizer(context);
        if (listener != null) {
            listener.onInit(android.speech.SpeechRecognizer.isRecognitionAvailable(context)
                    ? 0 : android.speech.SpeechRecognizer.ERROR_CLIENT);
        }
        return speechRecognizer;
    }

    public boolean setParameter(String key, String value) {
        // Only language and vad_eos are read later, by startListening. Other keys, such as
        // asr_audio_path, are stored and then ignored, whereas the MSC SDK records audio to that
        // path. The result is always true.
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        sn = 0;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName())
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        String language = params.get(SpeechConstant.LANGUAGE);
        if (language != null) {
            String[] parts = language.split("_");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, parts.length > 1 ? parts[0] + "-" + parts[1].toUpperCase() : parts[0]);
        }
        String eos = params.get(SpeechConstant.VAD_EOS);
        if (eos != null) {
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.parseLong(eos));
        }
        recognizer.setRecognitionListener(new Forward(listener));
        recognizer.startListening(intent);
        // Always 0 in this stub; the MSC SDK returns a nonzero error code when listening cannot
        // start.
        return 0;
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    public void cancel() {
        recognizer.cancel();
    }

    public boolean destroy() {
        recognizer.destroy();
        return true;
    }

    private class Forward implements RecognitionListener {
        private final RecognizerListener listener;

        Forward(RecognizerListener listener) {
            this.listener = listener;
        }

        private void log(String event) {
            if (Setting.showLog) Log.d(TAG, event);
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            log("ready");
        }

        @Override
        public void onBeginningOfSpeech() {
            log("begin");
            listener.onBeginOfSpeech();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // Android reports about -2..10 dB; the listener takes 0..30
            listener.onVolumeChanged(Math.max(0, Math.min(30, Math.round((rmsdB + 2) * 2.5f))), null);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            log("end");
            listener.onEndOfSpeech();
        }

        @Override
        public void onError(int error) {
            log("error " + error);
            listener.onError(new SpeechError(error));
        }

        @Override
        public void onResults(Bundle results) {
            result(results, true);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            result(partialResults, false);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            listener.onEvent(eventType, 0, 0, params);
        }

        private void result(Bundle bundle, boolean isLast) {
            ArrayList<String> texts = bundle == null ? null
                    : bundle.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
            String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
            if (text.isEmpty() && !isLast) return;
            sn++;
            log("result " + sn + (isLast ? " (last): " : ": ") + text);
            try {
                JSONObject json = new JSONObject()
                        .put("sn", sn)
                        .put("ls", isLast)
                        .put("ws", new JSONArray().put(new JSONObject()
                                .put("cw", new JSONArray().put(new JSONObject().put("w", text)))));
                if (sn > 1) json.put("pgs", "rpl").put("rg", new JSONArray().put(1).put(sn - 1));
                listener.onResult(new RecognizerResult(json.toString()), isLast);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
