package com.melsavio.ad86.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.melsavio.ad86.App;

import java.util.List;

/**
 * Applies the member features to the system through its settings.
 */
public class VipExtraUtil {
    public static final String CZ_OVERLORD_PACKAGES = "cz_overlord_packages";

    /**
     * The packages shown full screen, comma-separated; an empty list turns the feature off.
     */
    public static void updateOverlordPackage(List<String> pkgs) {
        // Writing system settings needs the WRITE_SETTINGS permission, or putString throws. An
        // empty list writes ""; a null list throws.
        Settings.System.putString(App.mApp.getContentResolver(), CZ_OVERLORD_PACKAGES, TextUtils.join(",", pkgs));
    }
}
