/*
 * Fetches a zip from a URL into the app's files directory and unpacks it into a folder beside it,
 * then reports the folder's files. The zip and the folder are both named by the MD5 hex of the
 * URL. The same URL therefore reuses the zip already on disk and skips extraction when the folder
 * exists. Progress and errors go to the caller's callback.
 */
package com.raldetro.lanrivik_card.http.download;

import android.content.Context;

import com.raldetro.lanrivik_card.zip.ZipTools;

import java.io.File;

public class DownloadTFLite {

    public static void downloadTFLite(Context context, String urlStr, OnDownloadTFLiteCallBack callBack) {
        String name = DownloadTools.md5(urlStr);
        String currentFile = name + ".zip";
        // Strips the suffix again to get the bare hash, so a zip named after the hash maps to a
        // folder with just the hash.
        String currentFileFolder = currentFile.replace(".zip", "");
        String filePath = context.getFilesDir() + File.separator + currentFile;
        String unZipPath = context.getFilesDir() + File.separator + currentFileFolder;
        File file = new File(filePath);
        if (file.exists()){
            File unzip = new File(unZipPath);
            try {
                // Extraction happens only when the folder is missing.
                if (!unzip.exists()) {
                    ZipTools.UnZipFolder(file, unZipPath);
                }
                File[] detectFiles = new File(unZipPath).listFiles();
                // listFiles gives only the folder's top-level entries and returns null when the
                // path is not a directory.
                callBack.onFinish(detectFiles);
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onError(e);
            }
        }else{
            DownloadTools.downLoadFile(urlStr, filePath, new OnDownloadCallBack() {
                @Override
                public void onProgress(long total, long current) {
                    callBack.onProgress(total, current);
                }

                @Override
                public void onError(Exception e) {
                    callBack.onError(e);
                }

                @Override
                public void onFinish(String currentFilePath) {
                    // 解压
                    try {
                        // Runs on OkHttp's callback thread, so extraction and the caller's
                        // onFinish happen off the calling thread.
                        ZipTools.UnZipFolder(new File(currentFilePath), unZipPath);
                        File[] detectFiles = new File(unZipPath).listFiles();
                        callBack.onFinish(detectFiles);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(e);
                    }
                }
            });
        }
    }
}
