/*
 * Stand-in for the AdHub splash ad (see AdHub). Without an app id or an ad unit id it fails
 * through onAdFailedToLoad; otherwise it shows one plain view, made from the unit id, in the
 * container for three seconds. Callbacks arrive on the main thread.
 */
package com.hubcloud.adhubsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    public static final int ERROR_NO_ID = 1;
    private static final long SHOW_MILLIS = 3000;

    public SplashAd(final Context context, final ViewGroup container, final AdListener listener, final String adUnitId) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(AdHub.sAppId) || TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(ERROR_NO_ID);
                    return;
                }
                final TextView ad = new TextView(context);
                ad.setText("AdHub " + adUnitId);
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0x3A, 0x5F, 0x8F));
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdLoaded();
                listener.onAdShown();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(ad);
                        listener.onAdClosed();
                    }
                }, SHOW_MILLIS);
            }
        });
    }
}
