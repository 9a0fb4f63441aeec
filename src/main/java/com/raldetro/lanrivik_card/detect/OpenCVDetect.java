package com.raldetro.lanrivik_card.detect;

import android.content.Context;

import java.io.File;

public final class OpenCVDetect {
    private OpenCVDetect() {
    }

    /** The folder the downloaded card books are unpacked into, one folder per book. */
    public static String getCardsDir(Context context) {
        return new File(context.getDataDir(), "cards").getPath();
    }
}
