/*
 * Callbacks for the model download, ending with the unpacked folder's top-level files, which can
 * be null.
 */
package com.raldetro.lanrivik_card.http.download;

import java.io.File;

public interface OnDownloadTFLiteCallBack {
    void onProgress(long totalSize, long currentSize);

    void onError(Exception e);

    void onFinish(File[] file);
}
