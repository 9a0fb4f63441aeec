package com.raldetro.lanrivik_card.env;

import android.graphics.Matrix;

public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The matrix that draws a srcWidth x srcHeight image turned by applyRotation degrees (a multiple of 90) into a
     * dstWidth x dstHeight one: centred, and scaled to fill it (keeping its aspect ratio if asked, then cropping).
     */
    public static Matrix getTransformationMatrix(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                                 int applyRotation, boolean maintainAspectRatio) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-srcWidth / 2f, -srcHeight / 2f);
        matrix.postRotate(applyRotation);
        boolean sideways = (Math.abs(applyRotation) + 90) % 180 == 0;
        float turnedWidth = sideways ? srcHeight : srcWidth;
        float turnedHeight = sideways ? srcWidth : srcHeight;
        float scaleX = dstWidth / turnedWidth;
        float scaleY = dstHeight / turnedHeight;
        if (maintainAspectRatio) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        }
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(dstWidth / 2f, dstHeight / 2f);
        return matrix;
    }
}
