/*
 * Supplies the device and channel fields of requests: the Android ID, the build display string, a
 * channel from OS properties and one from the app's manifest meta-data. Each value is read fresh
 * on every call.
 */
package com.melsavio.updateconfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.melsavio.utils.device.SystemPropertyUtils;

/**
 * Device and channel values of the common request fields.
 */
public class CZUpdateUtils {

    public static String getMid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemVersion() {
        return Build.DISPLAY;
    }

    public static String getSystemChannelInfo() {
        // SystemPropertyUtils gives "" when this property is unset.
        return SystemPropertyUtils.getSystemProperty("ro.product.channel");
    }

    /**
     * The "CHANNEL" meta-data of the application, or "" when it has none.
     */
    public static String getAppChannelInfo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                // String.valueOf handles meta-data parsed as a number, so a numeric CHANNEL comes
                // back as its text.
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
