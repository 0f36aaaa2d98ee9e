/*
 * Stand-in for the Baidu splash (see AdView): one plain view in the container, until a tap
 * clicks and dismisses it.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {

    /**
     * canClick is ignored here, so taps always work; the Baidu SDK uses it to allow or block
     * splash clicks.
     */
    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener, final String adPlaceId, boolean canClick) {
        AdView.onMain(new Runnable() {
            @Override
            public void run() {
                if (!AdView.isKnown(adPlaceId)) {
                    listener.onAdFailed("no ad for " + adPlaceId);
                    return;
                }
                final TextView ad = AdView.plainAd(context, "Baidu splash " + adPlaceId);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                        container.removeView(ad);
                        listener.onAdDismissed();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
            }
        });
    }
}
