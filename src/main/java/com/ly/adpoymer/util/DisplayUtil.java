package com.ly.adpoymer.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Index 0 is the width and 1 the height, read from the resources' display metrics.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
