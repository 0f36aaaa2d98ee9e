/*
 * Stand-in for the AdHub ad SDK: only the members that PromoteActivity calls. No ad service is
 * reached; see SplashAd for what it shows.
 */
package com.hubcloud.adhubsdk;

import android.content.Context;

public class AdHub {
    static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }
}
