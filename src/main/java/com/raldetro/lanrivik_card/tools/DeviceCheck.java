/*
 * Decides whether the device counts as a pad from the screen-size class in its current
 * configuration.
 */
package com.raldetro.lanrivik_card.tools;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceCheck {
    private DeviceCheck(){

    }

    public static boolean isPad(Context context) {
        // Large and xlarge count as pads.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
