package com.raldetro.lanrivik_card.customview;

/**
 * A recognised card: its id (the card's file name in the card book) and how well it matched.
 */
public class CardValue {
    private final String id;
    private final int value;

    public CardValue(String id, int value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public int getValue() {
        return value;
    }
}
