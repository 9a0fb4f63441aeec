/*
 * Holds one shared set of player settings reached through getInstance. Every field is public and
 * mutable, so a change made by any caller is seen by every later reader of the same instance.
 */
package com.tencent.liteav.demo.superplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于设置 SuperPlayer 行为的 Global 通用配置项
 */
public class SuperPlayerGlobalConfig {
    public int                 renderMode           = 1;               //渲染模式
    public int                 maxCacheItem         = 5;               //点播：最大缓存个数
    public boolean             enableHWAcceleration = true;            //硬件加速
    public Map<String, String> headers              = new HashMap<>(); //请求头
    public float               playRate             = 1.0f;            //倍速
    public boolean             mute                 = false;           //静音
    public boolean             mirror               = false;           //镜像

    /**
     * Returns the same instance on every call: the JVM runs the holder class's initializer once,
     * on its first access, so the instance is created lazily and without explicit locking.
     */
    public static SuperPlayerGlobalConfig getInstance() {
        return Singleton.sInstance;
    }

    private static class Singleton {
        private static final SuperPlayerGlobalConfig sInstance = new SuperPlayerGlobalConfig();
    }
}
