/*
 * Callback base with empty defaults, so subclasses override only the events they need;
 * SuperPlayerImpl calls these on state changes, progress, errors, seeks and the first frame.
 */
package com.tencent.liteav.demo.superplayer.player;

public abstract class SuperPlayerObserver {

    public void onPlayPrepare() {
    }

    public void onPlayBegin(String playName) {

    }

    public void onPlayPause() {

    }

    public void onPlayStop() {

    }

    public void onPlayLoading() {

    }

    public void onPlayProgress(long current, long duration) {
    }

    public void onError(int code, String message) {
    }


    /**
     * 初次显示Video的第一帧
     */
    public void onRcvFirstIframe() {

    }

    /**
     * 拖动进度条到指定位置
     */
    public void onSeek(int position) {

    }
}
