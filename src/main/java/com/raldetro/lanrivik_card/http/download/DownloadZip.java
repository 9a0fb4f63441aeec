/*
 * Two cached download-and-unpack flows keyed by the MD5 hex of the URL, each keeping the zip in
 * the app's data directory. downloadGame unpacks into a folder for each URL under game.
 * downloadCard unpacks into the cards directory given by OpenCVDetect.getCardsDir. In both, a zip
 * already on disk is reused without downloading, and onFinish receives the hash folder name rather
 * than a path.
 */
package com.raldetro.lanrivik_card.http.download;

import android.content.Context;

import com.raldetro.lanrivik_card.detect.OpenCVDetect;
import com.raldetro.lanrivik_card.zip.ZipTools;

import java.io.File;

public class DownloadZip {

    public static void downloadGame(Context context, String urlStr, OnDownloadCallBack callBack) {
        String name = DownloadTools.md5(urlStr);
        String currentFile = name + ".zip";
        String currentFileFolder = currentFile.replace(".zip", "");
        // Context.getDataDir needs API level 24 or higher.
        String filePath = context.getDataDir() + File.separator + currentFile;
        String unZipPath = context.getDataDir() + File.separator + "game" + File.separator + currentFileFolder;
        File file = new File(filePath);
        if (file.exists()){
            File unzip = new File(unZipPath);
            try {
                // An existing folder for this URL skips extraction, so a cached game is reported
                // without reading the zip.
                if (!unzip.exists()) {
                    ZipTools.UnZipFolder(file, unZipPath);
                }
                // Passes only the hash folder name, such as the digest alone, not a full path.
                callBack.onFinish(currentFileFolder);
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
                        ZipTools.UnZipFolder(new File(currentFilePath), unZipPath);
                        callBack.onFinish(currentFileFolder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Same flow as downloadGame, but every URL unpacks into the one cards directory. A cached zip
     * is therefore not extracted again if that directory already exists, whichever URL filled it.
     * onFinish still gets this URL's hash name.
     */
    public static void downloadCard(Context context, String urlStr, OnDownloadCallBack callBack) {
        String name = DownloadTools.md5(urlStr);
        String currentFile = name + ".zip";
        String currentFileFolder = currentFile.replace(".zip", "");
        String filePath = context.getDataDir() + File.separator + currentFile;
        String unZipPath = OpenCVDetect.getCardsDir(context);
        File file = new File(filePath);
        if (file.exists()){
            File unzip = new File(unZipPath);
            try {
                // The test is on the cards directory, which is not specific to this URL.
                if (!unzip.exists()) {
                    ZipTools.UnZipFolder(file, unZipPath);
                }
                callBack.onFinish(currentFileFolder);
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
                        // A new download always unpacks, whether or not the cards directory
                        // already exists.
                        ZipTools.UnZipFolder(new File(currentFilePath), unZipPath);
                        callBack.onFinish(currentFileFolder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(e);
                    }
                }
            });
        }
    }

}
