package com.melsavio.ad86.util;

import com.melsavio.ad86.App;
import com.melsavio.ad86.R;

public class CZSDKConfig {

    /**
     * The web page where membership is bought outside Google Play.
     */
    public static String getVipUrl() {
        // Read from resources on each call, so it follows the current locale.
        return App.mApp.getString(R.string.vip_url);
    }
}
