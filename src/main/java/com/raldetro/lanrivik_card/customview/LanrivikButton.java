package com.raldetro.lanrivik_card.customview;

import java.util.Objects;

/**
 * One of the six button slots of the board: its position from the top, its colour and whether it shows. Two buttons
 * are the same button when their colours are (CameraActivity counts the distinct ones).
 */
public class LanrivikButton {
    private int position;
    private LanrivikButtonColor color;
    private boolean show;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public LanrivikButtonColor getColor() {
        return color;
    }

    public void setColor(LanrivikButtonColor color) {
        this.color = color;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LanrivikButton && ((LanrivikButton) o).color == color;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return "LanrivikButton{position=" + position + ", color=" + color + ", show=" + show + "}";
    }
}
