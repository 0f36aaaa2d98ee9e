/*
 * Small app-wide helpers covering network state, the version code, the default locale's language,
 * opening a URL or another app, and whether the system shows a navigation bar. The launch helpers
 * add FLAG_ACTIVITY_NEW_TASK only for non-Activity contexts, which cannot start an activity
 * without a new task.
 */
package com.melsavio.ad86.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.melsavio.ad86.App;
import com.melsavio.utils.app.Version;
import com.melsavio.utils.device.SystemPropertyUtils;
import com.melsavio.utils.net.DataConnectionManager;

import java.util.Locale;

public class Util {

    public static boolean isNetworkConnected(Context context) {
        return DataConnectionManager.isConnected(context);
    }

    public static int getVersionCode() {
        return Version.getAppVersionCode(App.mApp);
    }

    public static void startBroswer(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isZH() {
        // Only the language is compared, so both zh_CN and zh_TW give true.
        return "zh".equals(getLang());
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Launches the package; false when it is not installed or has no launcher.
     */
    public static boolean openApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Unlike startBroswer, this call does not catch ActivityNotFoundException.
        context.startActivity(intent);
        return true;
    }

    /**
     * The system's navigation bar setting, which qemu.hw.mainkeys overrides as the OS does.
     */
    public static boolean isNavigationBarShow() {
        Resources res = App.mApp.getResources();
        // The framework resource is looked up by name; id 0 means it is absent, and the answer
        // then starts as false.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean show = id > 0 && res.getBoolean(id);
        String mainKeys = SystemPropertyUtils.getSystemProperty("qemu.hw.mainkeys");
        // Example: "1" hides the bar even when the framework says shown, and "" (unset) keeps the
        // framework value.
        if ("1".equals(mainKeys)) {
            show = false;
        } else if ("0".equals(mainKeys)) {
            show = true;
        }
        return show;
    }
}
