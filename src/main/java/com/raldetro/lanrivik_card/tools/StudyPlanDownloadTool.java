/*
 * Fetches a zip over HTTP with OkHttp, saves it as <data dir>/<md5 of url>.zip and extracts it
 * into <data dir>/game/<md5 of url>, reporting each stage through the three callback interfaces.
 * download enqueues the request and returns at once. The response handler streams the body to
 * disk, then runs decompress, then calls onSuccess only if every entry was written. isExist
 * derives the same directory from the url, so a caller can check for an earlier extraction.
 */
package com.raldetro.lanrivik_card.tools;

import android.content.Context;

import com.raldetro.lanrivik_card.http.ApiController;
import com.raldetro.lanrivik_card.http.download.DownloadTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StudyPlanDownloadTool {
    public interface DownloadCallback {
        void onBeginDownload();

        /**
         * total is the response Content-Length, which OkHttp gives as -1 when unknown; loading is
         * the running count of bytes written.
         */
        void onDownload(long total, long loading);

        void onDownloadException(Throwable t);
    }

    public interface DecompressCallback {
        void onBeginDecompress();

        /**
         * total is the zip file's size; loading adds each entry's compressed size, so it ends
         * below total because headers are never counted.
         */
        void onDecompress(long total, long loading);

        void onDecompressException(Throwable t);
    }

    public interface SuccessCallback {
        void onSuccess();
    }

    public static boolean isExist(Context context, String url) {
        String fileName = DownloadTools.md5(url);
        File cacheDir = new File(context.getDataDir(), "/game/" + fileName);
        // Only the directory's existence is checked, not what it contains.
        return cacheDir.exists();
    }

    /**
     * 下载zip包,并解压到数据目录下 game/{url的md5} 目录(会覆盖目录内的同名文件)
     * 回调在子线程
     *
     * @param url              zip路径
     * @param target           未使用
     */
    public static Call download(Context context, String target, String url, DownloadCallback downloadCallback, DecompressCallback decompressCallback, SuccessCallback successCallback) {
        File cacheDir = context.getDataDir();
        String fileName = DownloadTools.md5(url);
        File file = new File(cacheDir, fileName + ".zip");
        // FileOutputStream recreates or truncates the file later in any case; an IOException from
        // createNewFile is reported and download returns null.
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            // Called without a null check, so downloadCallback must be non-null, as must
            // decompressCallback and successCallback, which are also called unchecked.
            downloadCallback.onBeginDownload();

            Request request = new Request.Builder().url(url).build();
            OkHttpClient okHttpClient = ApiController.client.build();
            Call call = okHttpClient.newCall(request);
            // The returned Call lets the caller cancel; a cancel surfaces through onFailure, or as
            // an IOException while reading.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (downloadCallback != null) downloadCallback.onDownloadException(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // 错误状态的响应体不是压缩包，不保存也不解压
                    if (!response.isSuccessful()) {
                        response.close();
                        // The status code reaches onDownloadException, for example "HTTP 404".
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    ResponseBody body = response.body();
                    InputStream is = body.byteStream();
                    long total = body.contentLength();
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(file);
                        long sum = 0;
                        // onDownload fires once per read, so with this 10 KiB buffer a 25 KiB body
                        // gives at least three calls.
                        byte[] data = new byte[1024 * 10];
                        int len;
                        while ((len = is.read(data)) != -1) {
                            sum += len;
                            os.write(data, 0, len);
                            if (downloadCallback != null) downloadCallback.onDownload(total, sum);
                        }
                        //解压的目标目录
                        File targetDir = new File(context.getDataDir(), "game/" + fileName);
                        // Runs only after the whole body has been written. decompress reports its
                        // own failures through onDecompressException and does not throw, so onSuccess
                        // follows only when it returns that every entry was written.
                        if (decompress(file.getPath(), targetDir.getAbsolutePath(), decompressCallback)) {
                            successCallback.onSuccess();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (downloadCallback != null) downloadCallback.onDownloadException(e);
                    } finally {
                        try {
                            is.close();
                            if (os != null) {
                                os.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (downloadCallback != null) downloadCallback.onDownloadException(e);
                        }
                    }
                }
            });
            return call;
        } catch (IOException e) {
            if (downloadCallback != null) downloadCallback.onDownloadException(e);
        }
        return null;
    }

    /**
     * 解压函数
     *
     * @param zipPath      下载的压缩包路径
     * @param descDir      解压的目标文件夹
     * @param callback     解压的回调
     * @return 是否全部解压成功
     */
    private static boolean decompress(String zipPath, String descDir, StudyPlanDownloadTool.DecompressCallback callback) {
        // onBeginDecompress fires first; a failure on one entry marks the result false but
        // extraction moves on, while a failure opening or reading the archive ends it.
        callback.onBeginDecompress();
        boolean done = true;
        // For a 1000-byte zip with entries compressed to 300 and 500 bytes, progress reads 300
        // then 800 of 1000.
        long total = new File(zipPath).length();
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator keeps a sibling such as game/abc2 from passing the prefix
            // test for game/abc.
            String destPath = new File(descDir).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            long loading = 0;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    File file = new File(descDir, zipEntry.getName());
                    // 跳过指向目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(destPath)) {
                        // Skipped entries neither advance progress nor make the result false.
                        continue;
                    }
                    // Parent directories are created only for a new file; an existing file is
                    // overwritten.
                    if (!file.exists()) {
                        new File(file.getParent()).mkdirs();
                    }
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // ZipInputStream.read stops at the end of the current entry, so each file
                        // gets only its own bytes.
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            bufferedOutputStream.write(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        // getNextEntry skips whatever is left of a failed entry, so the next one
                        // still starts at its own header.
                        callback.onDecompressException(e);
                        done = false;
                    }
                    loading = loading + zipEntry.getCompressedSize();
                    callback.onDecompress(total, loading);
                }
            }
        } catch (Exception e) {
            callback.onDecompressException(e);
            done = false;
        }
        return done;
    }

    private static void setZipMd5(Context c, String key, String md5) {
        // apply writes in the background; getZipMd5 below returns null when the key is absent.
        c.getSharedPreferences("LJGDetectCard", Context.MODE_PRIVATE).edit().putString(key, md5).apply();
    }

    private static String getZipMd5(Context c, String key) {
        return c.getSharedPreferences("LJGDetectCard", Context.MODE_PRIVATE).getString(key, null);
    }
}
