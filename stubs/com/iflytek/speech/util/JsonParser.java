// Stand-in for the JsonParser helper of iFlytek's demo app (com.iflytek.speech.util; not part of the SDK, not
// served), written from its caller: the text of one dictation result.
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /** {"ws":[{"cw":[{"w":word},...]},...]} -> the first candidate word of each segment, joined; "" if unreadable. */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
