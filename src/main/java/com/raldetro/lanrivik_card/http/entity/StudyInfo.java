package com.raldetro.lanrivik_card.http.entity;

/**
 * A study plan the page opens: its zip and the card index name handed to its page.
 */
public class StudyInfo {
    private String downloadUrl;
    private String cardIndexName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCardIndexName() {
        return cardIndexName;
    }

    public void setCardIndexName(String cardIndexName) {
        this.cardIndexName = cardIndexName;
    }
}
