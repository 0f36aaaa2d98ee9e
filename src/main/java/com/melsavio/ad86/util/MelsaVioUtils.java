package com.melsavio.ad86.util;

import android.os.Build;
import android.text.TextUtils;

import com.melsavio.utils.device.SystemPropertyUtils;

import java.util.Locale;

/**
 * The OS's own properties.
 */
public class MelsaVioUtils {

    public static String getSystemMainChannel(String def) {
        String channel = SystemPropertyUtils.getSystemProperty("ro.phoenix.channel");
        // An unset or unreadable property reads as "", which falls back to def.
        return TextUtils.isEmpty(channel) ? def : channel;
    }

    public static String getOsVersion() {
        // Gives "" rather than null when the property is unset.
        return SystemPropertyUtils.getSystemProperty("ro.phoenix.version.code");
    }

    public static boolean isNuc() {
        // The ENGLISH locale keeps upper-casing the same whatever the device language.
        return Build.MODEL.toUpperCase(Locale.ENGLISH).contains("NUC");
    }
}
