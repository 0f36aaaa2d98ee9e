/*
 * Reports the default locale as language_country, and the display's pixel size and density from
 * the context's resources.
 */
package com.melsavio.utils.device;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfoUtils {

    public static String getCurLanguage() {
        Locale locale = Locale.getDefault();
        // A locale without a country ends in "_", as in "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * "width*height" in pixels.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static int getDeviceDpiInfo(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
