package com.raldetro.lanrivik_card.tools;

import android.content.Context;

public class DeviceCheck {
    private DeviceCheck(){

    }

    public static boolean isPad(Context context) {
        // 15 masks the screen-size bits; 3 is large, so large and xlarge count as pads.
        return (context.getResources().getConfiguration().screenLayout & 15) >= 3;
    }
}
