/*
 * Stand-in for the StartApp 3.x SDK: only the members that PromoteActivity calls. No ad service
 * is reached; see StartAppAd for what it shows.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    static String sAppId;

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        // The returnAdsEnabled flag is ignored here, unlike StartApp, which shows an ad when the
        // user returns to the app.
        sAppId = appId;
    }
}
