/*
 * Button colors mapped from detection labels, NULL marking empty or unrecognized slots.
 */
package com.raldetro.lanrivik_card.customview;

public enum LanrivikButtonColor {
    AAA, BLUE, GREEN, ORANGE, YELLOW, RED, PURPLE, NULL;
}
