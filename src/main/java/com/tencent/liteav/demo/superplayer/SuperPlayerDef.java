package com.tencent.liteav.demo.superplayer;

/**
 * The player's modes, states and the reasons it asks the page for a verification.
 */
public class SuperPlayerDef {

    public enum PlayerMode {
        WINDOW,
        FULLSCREEN
    }

    public enum PlayerState {
        INIT,
        PLAYING,
        PAUSE,
        LOADING,
        END
    }

    public enum VerifyReason {
        TIMEOUT
    }
}
