package com.raldetro.lanrivik_card.customview;

/**
 * A page's argument: callName (the function to answer, or the value itself, e.g. a poster's data URL) and cardBook
 * (the folder of a card book).
 */
public class WebParams {
    private String callName;
    private String cardBook;

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getCardBook() {
        return cardBook;
    }

    public void setCardBook(String cardBook) {
        this.cardBook = cardBook;
    }
}
