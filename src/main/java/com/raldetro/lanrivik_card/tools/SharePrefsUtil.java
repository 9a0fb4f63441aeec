/*
 * Wraps one named SharedPreferences file, queuing writes on a single background thread and reading
 * everything back through getAllPrefs. On read, strings carrying one of three fixed prefixes
 * become a list, a BigInteger or a Double again, and string-set entries are rewritten in place as
 * prefixed serialized lists. setValue commits later, in call order, so a read made right after it
 * may not see the value yet.
 */
package com.raldetro.lanrivik_card.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 封装SharePreferences,并通过线程池异步处理存储数据
 */
public class SharePrefsUtil {
    final Context context;
    /**
     * Name of the file the static cleanAll clears, whichever file an instance was opened on.
     */
    public static final String CAMERA = "CameraConfig";
    private final SharedPreferences preferences;
    private final ExecutorService executor;
    /**
     * Marks a string holding a Base64 encoded, Java serialized list; getAllPrefs strips it before
     * decoding.
     */
    private static final String LIST_IDENTIFIER = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu";
    private static final String DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";
    /**
     * A string starting with this prefix holds base-36 digits after it, so the prefix plus "zz"
     * reads back as 35 * 36 + 35 = 1295.
     */
    private static final String BIG_INTEGER_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy";

    public void cleanAll() {
        // apply does not go through the executor, so a setValue edit still queued there is
        // committed after the clear and its key comes back.
        this.preferences.edit().clear().apply();
    }

    public static void cleanAll(Context context) {
        context.getSharedPreferences(CAMERA, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public SharePrefsUtil(Context context, String spName) {
        this.context = context;
        this.preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // No core threads and at most one worker: a thread starts with the first task, drains the
        // unbounded queue in order, and ends after 30 idle seconds.
        this.executor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    public void setValue(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit().putString(key, value);
        commitAsync(editor);
        Log.d("SharePrefsUtil", "setValue: " + value.getClass().getSimpleName());
    }

    public Map<String, Object> getAll() throws IOException {
        return getAllPrefs();
    }

    private void commitAsync(SharedPreferences.Editor editor) {
        executor.execute(editor::commit);
    }

    private List<String> decodeList(String encoded) throws IOException {
        // The same flag encodeList uses.
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)))) {
            return (List) objectInputStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    private String encodeList(List<String> list) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
            objectOutputStream.writeObject(list);
            // Flushes ObjectOutputStream's internal buffer so every serialized byte is in the byte
            // array before it is encoded.
            objectOutputStream.flush();
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        }
    }

    public Map<String, Object> getAllPrefs() throws IOException {
        Map<String, ?> all = this.preferences.getAll();
        Map<String, Object> result = new HashMap<>();
        for (String key : all.keySet()) {
            Object value = all.get(key);
            if (value instanceof String) {
                String text = (String) value;
                // Prefixes are tested in this order; a string matching none is returned unchanged.
                if (text.startsWith(LIST_IDENTIFIER)) {
                    value = decodeList(text.substring(LIST_IDENTIFIER.length()));
                } else if (text.startsWith(BIG_INTEGER_PREFIX)) {
                    value = new BigInteger(text.substring(BIG_INTEGER_PREFIX.length()), 36);
                } else if (text.startsWith(DOUBLE_PREFIX)) {
                    value = Double.valueOf(text.substring(DOUBLE_PREFIX.length()));
                }
            } else if (value instanceof Set) {
                List arrayList = new ArrayList((Set) value);
                // Migration commits synchronously, outside the executor; if a commit fails, the
                // IOException ends the loop with earlier sets already rewritten.
                if (!this.preferences.edit().remove(key).putString(key, LIST_IDENTIFIER + encodeList(arrayList)).commit()) {
                    throw new IOException("Could not migrate set to list");
                }
                value = arrayList;
            }
            result.put(key, value);
        }
        return result;
    }

}
