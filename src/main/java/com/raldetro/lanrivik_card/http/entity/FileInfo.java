package com.raldetro.lanrivik_card.http.entity;

/**
 * A game the page asks for: type (its stage code when a game is chosen, empty to scan a code first), the game zip,
 * the card zip (androidIdentityPacket) and the stage code.
 */
public class FileInfo {
    private String type;
    private String fileUrl;
    private String androidIdentityPacket;
    private String stageCode;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getAndroidIdentityPacket() {
        return androidIdentityPacket;
    }

    public void setAndroidIdentityPacket(String androidIdentityPacket) {
        this.androidIdentityPacket = androidIdentityPacket;
    }

    public String getStageCode() {
        return stageCode;
    }

    public void setStageCode(String stageCode) {
        this.stageCode = stageCode;
    }
}
