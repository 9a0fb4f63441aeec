/*
 * Downloads a zipped card book with OkHttp, unpacks it into the cards directory and records, per
 * pathName, a hash of the source URL. download streams the body into a temporary zip in the app
 * data dir and reports progress, then runs decompress. Only when every entry is written does it
 * store the hash and call onSuccess. isExist compares that stored hash with a URL's hash.
 * Everything after enqueue runs on an OkHttp background thread.
 */
package com.raldetro.lanrivik_card.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldetro.lanrivik_card.detect.OpenCVDetect;
import com.raldetro.lanrivik_card.http.ApiController;
import com.raldetro.lanrivik_card.http.download.DownloadTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CardDownloadTool {

    /**
     * True only when the hash stored for pathName equals this URL's hash, meaning this URL was the
     * last one fully unpacked under that name.
     */
    public static boolean isExist(Context context, String pathName, String url){
        String resultMd5 = DownloadTools.md5(url);
        return Objects.equals(getZipMd5(context, pathName),resultMd5);
    }

    /**
     * Returns the enqueued Call so the caller can cancel it, or null if the temporary file cannot
     * be prepared. callback, decompressCallback and successCallback are each called without a null
     * check on some path, so none of them may be null.
     */
    public static Call download(Context context,String pathName, String url, DownloadCallback callback, DecompressCallback decompressCallback, SuccessCallback successCallback) {
        File dataFile = context.getDataDir();
        String resultMd5 = DownloadTools.md5(url);
        // The file is named by the URL hash, so repeated downloads of one URL use the same path.
        File tmpZipFile = new File(dataFile,resultMd5+".zip");
        try {
            // An existing zip is deleted; FileOutputStream recreates it when the body is written.
            if (!tmpZipFile.exists()) {
                tmpZipFile.createNewFile();
            }else{
                tmpZipFile.delete();
            }
            callback.onBeginDownload();

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = ApiController.client.build().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null != callback) {
                        callback.onDownloadException(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // 错误状态的响应体不是压缩包，不保存也不解压
                    if (!response.isSuccessful()) {
                        response.close();
                        // Sends a status failure, such as "HTTP 404", through the same onFailure
                        // path so the callback sees one kind of error.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    ResponseBody body = response.body();
                    InputStream is = body.byteStream();
                    // contentLength is −1 when the server sends no length, so onDownload can
                    // receive a negative total.
                    long total = body.contentLength();
                    long totalRead = 0;

                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(tmpZipFile);
                        byte[] data = new byte[10 * 1024];
                        // Copies in 10 KB chunks and reports the running total after each write;
                        // read returns −1 only at the end of the body.
                        do {
                            int readSize = is.read(data);
                            if (readSize == -1) {
                                break;
                            } else {
                                totalRead += readSize;
                                os.write(data, 0, readSize);
                                if (null != callback) {
                                    callback.onDownload(total, totalRead);
                                }
                            }
                        } while (true);

                        // 解压文件
                        String srcTargetFilePath = OpenCVDetect.getCardsDir(context.getApplicationContext());

                        // Stored only after the body is fully written and decompress has returned
                        // that every entry was written. An IOException while copying, or a failed
                        // decompress, skips this and leaves the previous hash in place.
                        if (decompress(tmpZipFile.getPath(), srcTargetFilePath, decompressCallback)) {
                            setZipMd5(context, pathName,resultMd5);
                            successCallback.onSuccess();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onDownloadException(e);
                        }
                    } finally {
                        // Runs on every path. A close failure is also reported through
                        // onDownloadException, even after onSuccess.
                        try {
                            is.close();
                            if (null != os) {
                                os.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onDownloadException(e);
                            }
                        }
                    }
                }
            });
            return call;
        } catch (IOException e) {
            if (null != callback) {
                callback.onDownloadException(e);
            }
        }
        return null;
    }

    /**
     * Returns false if any entry failed. A write failure on one entry is reported and the loop
     * moves on. A failure reading the zip, or an entry resolving outside the target, stops the
     * loop.
     */
    private static boolean decompress(String inputSourceFile, String outputTargetFile, DecompressCallback decompressCallback) {
        decompressCallback.onBeginDecompress();
        boolean done = true;

        File inputFile = new File(inputSourceFile); // 压缩包
        long totalSize = inputFile.length();
        long readSize = 0;

        try (ZipInputStream zipInputStream =
                     new ZipInputStream(new FileInputStream(inputSourceFile));) {
            ZipEntry entry = null;
            // The trailing separator makes the prefix test exact: with ".../cards/", both
            // ".../cards2/x" and an entry named "../x" fail it.
            String targetDirPath = new File(outputTargetFile).getCanonicalPath() + File.separator;
            while ((entry = zipInputStream.getNextEntry()) != null) {

                // Directory entries are skipped; mkdirs on each file's parent creates the folders
                // instead.
                if (!entry.isDirectory()) {
                    File targetFile = new File(outputTargetFile, entry.getName());
                    if (!targetFile.getCanonicalPath().startsWith(targetDirPath)) {
                        throw new IOException("Entry is outside of the target dir: " + entry.getName());
                    }
                    if (!targetFile.exists()) {
                        new File(targetFile.getParent()).mkdirs();
                    }

                    try (BufferedOutputStream bufferOutputStream =
                                 new BufferedOutputStream(new FileOutputStream(targetFile));) {

                        byte[] buffer = new byte[1024];
                        for (int count = zipInputStream.read(buffer); count > 0; count = zipInputStream.read(buffer)) {
                            bufferOutputStream.write(buffer, 0, count);
                        }
                    } catch (Exception e) {
                        decompressCallback.onDecompressException(e);
                        done = false;
                    }

                    // Adds compressed entry sizes and measures them against the zip's file length,
                    // which also counts headers, so readSize finishes below totalSize.
                    readSize += entry.getCompressedSize();
                    decompressCallback.onDecompress(totalSize, readSize);
                }
            }
        } catch (Exception e) {
            decompressCallback.onDecompressException(e);
            done = false;
        }
        return done;
    }

    /**
     * Called on the OkHttp thread after the hash has been stored.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * onDownloadException and onDecompressException have distinct names so one class can implement
     * both callback interfaces.
     */
    public interface DecompressCallback {

        void onBeginDecompress();

        void onDecompress(long totalSize, long readSize);

        void onDecompressException(Throwable exception);
    }

    public interface DownloadCallback {
        void onBeginDownload();

        void onDownload(long totalSize, long readSize);

        void onDownloadException(Throwable exception);
    }

    private static void setZipMd5(Context context, String pathName,String resultMd5) {
        // apply writes asynchronously.
        SharedPreferences userData = context.getSharedPreferences("LJGDetectCard", Context.MODE_PRIVATE);
        // Keyed by pathName, so each book keeps its own hash and a new download overwrites the old
        // one.
        userData.edit().putString(pathName, resultMd5).apply();
    }

    private static String getZipMd5(Context context, String pathName) {
        SharedPreferences userData = context.getSharedPreferences("LJGDetectCard", Context.MODE_PRIVATE);
        // null when nothing has been stored for pathName yet.
        return userData.getString(pathName, null);
    }
}
