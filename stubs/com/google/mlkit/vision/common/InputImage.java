// Stand-in for ML Kit vision's InputImage (com.google.mlkit:vision-common): ML Kit's natives are Android-only.
// It keeps the luminance (Y) plane of a camera image for ZXing.
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

public class InputImage {
    private final LuminanceSource luminance;
    private final int rotationDegrees;

    private InputImage(LuminanceSource luminance, int rotationDegrees) {
        this.luminance = luminance;
        this.rotationDegrees = rotationDegrees;
    }

    /** A YUV_420_888 camera image: its first plane is the luminance, one byte per pixel. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        Image.Plane y = image.getPlanes()[0];
        ByteBuffer buffer = y.getBuffer().duplicate();
        buffer.rewind();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        int rowStride = y.getRowStride();
        int rows = bytes.length / rowStride;
        return new InputImage(new PlanarYUVLuminanceSource(bytes, rowStride, rows, 0, 0,
                image.getWidth(), image.getHeight(), false), rotationDegrees);
    }

    public LuminanceSource getLuminanceSource() {
        return luminance;
    }
}
