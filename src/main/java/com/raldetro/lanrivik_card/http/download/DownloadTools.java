/*
 * Helpers for cached downloads. An MD5 hex digest names files after their URL. An asynchronous
 * OkHttp download streams the body into a temporary file, reports progress, and renames that file
 * to the target path when done. Callbacks arrive on OkHttp's background thread, and callBack may
 * be null.
 */
package com.raldetro.lanrivik_card.http.download;

import android.text.TextUtils;

import com.raldetro.lanrivik_card.http.ApiController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTools {

    /**
     * Suffix for the partial file, so the target path appears only after the whole body has been
     * written; callers treat its presence as a finished download.
     */
    private static final String ZIP_SUFFIX = ".TEMP";

    /**
     * Returns 32 lowercase hex characters, hashing the string's bytes in the platform default
     * charset. Each byte is masked to 0 to 255 and padded to two digits, so 0x0f becomes "0f", not
     * "f". Empty or null input gives an empty string.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void downLoadFile(String url, String filePath, OnDownloadCallBack callBack) {
        Request request = new Request.Builder().url(url).build();
        // Builds a client from the shared ApiController.client builder for each download, then
        // runs the call asynchronously.
        ApiController.client.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (callBack!=null){
                    callBack.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 错误状态的响应体不是压缩包，不保存
                if (!response.isSuccessful()) {
                    response.close();
                    // Sends HTTP errors down the same path as network failures, so a 404 reaches
                    // the caller as an IOException with the message "HTTP 404".
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                writeFile(filePath, response, callBack);
            }
        });
    }

    /**
     * Writes the body to filePath plus .TEMP in 10 KB chunks; total is -1 when the server sends no
     * length.
     */
    private static void writeFile(String filePath, Response response, OnDownloadCallBack callBack) throws IOException {
        ResponseBody body = response.body();
        InputStream inputStream = body.byteStream();
        File file = new File(filePath + ZIP_SUFFIX);
        // A leftover temp file is deleted here. FileOutputStream creates the file again below, so
        // both branches start from an empty file.
        if (file.exists()) {
            file.delete();
        } else {
            file.createNewFile();
        }
        long total = body.contentLength();
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] temp = new byte[10 * 1024];
            long downloaded = 0;
            int len;
            while ((len = inputStream.read(temp)) != -1) {
                downloaded += len;
                outputStream.write(temp, 0, len);
                // 回调
                if (callBack != null) {
                    // Called after every chunk with the running count; with an unknown length,
                    // total stays -1 while downloaded grows.
                    callBack.onProgress(total, downloaded);
                }
            }
            // 更名
            file.renameTo(new File(filePath));
            if (callBack!=null){
                callBack.onFinish(filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onError(e);
            }
        } finally {
            // 关闭流
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
