package com.raldetro.lanrivik_card.http.entity;

/**
 * What an unlock code opens: the stage, its game zip, its card zip (androidIdentityPacket), and open == 1 when the
 * player chose to enter the game.
 */
public class CodeInfo extends FileInfo {
    private int open;

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    /** The form the game page uses for a game (FileInfo, its type being the stage), for sweepCodeComplete. */
    public Object transform() {
        FileInfo info = new FileInfo();
        info.setType(getStageCode());
        info.setStageCode(getStageCode());
        info.setFileUrl(getFileUrl());
        info.setAndroidIdentityPacket(getAndroidIdentityPacket());
        return info;
    }
}
