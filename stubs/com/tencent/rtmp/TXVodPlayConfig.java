// Stand-in for Tencent's LiteAV player SDK (com.tencent.rtmp, not served): a VOD player's settings. Android's
// MediaPlayer, which plays for the stand-in, keeps no disk cache and picks the stream itself: of these only the
// headers reach it; the others are kept as given.
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {
    String cacheFolderPath;
    int maxCacheItems;
    long preferredResolution;
    Map<String, String> headers;

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        this.maxCacheItems = maxCacheItems;
    }

    /** Width times height of the stream to prefer. */
    public void setPreferredResolution(long resolution) {
        preferredResolution = resolution;
    }

    /** HTTP headers sent with each request for the media. */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
