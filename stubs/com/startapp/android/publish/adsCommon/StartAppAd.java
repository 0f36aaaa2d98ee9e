/*
 * Stand-in for the StartApp 3.x splash (see StartAppSDK). Without an app id, or when the activity
 * is being restored, it hides at once; otherwise it covers the activity with one plain view for
 * the short display time, then hides. Callbacks arrive on the main thread.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.ads.splash.SplashHideListener;
import com.startapp.android.publish.common.model.AdPreferences;

public class StartAppAd {
    private static final long SHORT_MILLIS = 2000;

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
                                  AdPreferences preferences, final SplashHideListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(StartAppSDK.sAppId) || savedInstanceState != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.splashHidden();
                }
            });
            return;
        }
        // The config and preferences are not read here, unlike the StartApp splash, which takes
        // its orientation and display time from the config.
        final TextView splash = new TextView(activity);
        splash.setText("StartApp " + StartAppSDK.sAppId);
        splash.setGravity(Gravity.CENTER);
        splash.setTextColor(Color.WHITE);
        splash.setBackgroundColor(Color.rgb(0x5E, 0x35, 0x8C));
        // Taps on the splash stay on it, as on the real ad's view.
        splash.setClickable(true);
        activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) splash.getParent()).removeView(splash);
                listener.splashHidden();
            }
        }, SHORT_MILLIS);
    }
}
