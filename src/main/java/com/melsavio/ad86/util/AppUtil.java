package com.melsavio.ad86.util;

import android.content.Intent;
import android.net.Uri;

import com.melsavio.ad86.App;

public class AppUtil {
    // ids of the splash ad SDKs
    public static String ADHUB_APPID = "ad86_adhub";
    public static String ADHUB_START_SCREEN = "ad86_adhub_splash";
    public static String START_APP_ID = "ad86_startapp";

    /**
     * Opens the page from outside an activity, as from a system overlay.
     */
    public static void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mApp.startActivity(intent);
    }
}
