/*
 * Callbacks for one download: running byte counts, a failure, or the finished result passed as a
 * string.
 */
package com.raldetro.lanrivik_card.http.download;

public interface OnDownloadCallBack {
    void onProgress(long totalSize, long currentSize);

    void onError(Exception e);

    void onFinish(String currentFilePath);
}
