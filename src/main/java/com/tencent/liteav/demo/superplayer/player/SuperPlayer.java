/*
 * The operations a player offers its view: starting a section, pausing, resuming, restarting,
 * seeking and switching mode, plus reporting the current mode and state to an observer that
 * receives playback events.
 */
package com.tencent.liteav.demo.superplayer.player;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerMode;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;

/**
 * What SuperPlayerView asks of a player.
 */
public interface SuperPlayer {

    void setNeedToPause(boolean needToPause);

    void play(SuperPlayerModel model);

    void restart();

    void pause();

    void resume();

    void stop();

    void reset();

    void setLoop(boolean loop);

    void onTimeout(boolean isTimeout);

    void switchPlayMode(PlayerMode playerMode);

    void seek(int position);

    PlayerMode getPlayerMode();

    PlayerState getPlayerState();

    /**
     * SuperPlayerView passes null here in release to stop receiving events.
     */
    void setObserver(SuperPlayerObserver observer);
}
