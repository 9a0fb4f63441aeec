/*
 * Process-wide player settings held in one shared instance whose public fields callers change
 * directly.
 */
package com.lanrivik.plugins.superplayer.data;

/**
 * 用于设置 SuperPlayer 行为的 Global 通用配置项
 */
public class SuperPlayerGlobalConfig {
    public int     renderMode         = 1;       //渲染模式
    public int     maxCacheItem       = 5;       //点播：最大缓存个数（默认为5）
    public boolean enableFloatWindow  = true;    //是否开启悬浮窗
    public boolean enableHWAcceleration = true;  //硬件加速

    public static SuperPlayerGlobalConfig getInstance() {
        return Singleton.sInstance;
    }

    /**
     * Loaded on the first getInstance call, so the JVM creates the instance lazily and only once.
     */
    private static class Singleton {
        private static SuperPlayerGlobalConfig sInstance = new SuperPlayerGlobalConfig();
    }
}
