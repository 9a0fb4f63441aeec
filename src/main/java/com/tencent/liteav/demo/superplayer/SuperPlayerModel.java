package com.tencent.liteav.demo.superplayer;

/**
 * One section of the play list.
 */
public class SuperPlayerModel {
    public String  title         = "";
    public String  url           = "";
    public String  sectionId;
    public String  cover;
    public int     duration;        // 秒
    public long    lastPlay;        // 上次播放到的位置（秒）
    public boolean isEnableCache;
    public boolean isLock;          // 未解锁，不可播放
    public boolean isFree;          // 免费试看
    public boolean isLast;          // 列表最后一节

    public SuperPlayerModel() {
    }
}
