/*
 * Stand-in for the Baidu interstitial (see AdView): showAd covers the activity with one plain
 * view; a tap on it clicks and dismisses it.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InterstitialAd {
    private final Context mContext;
    private final String mAdPlaceId;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Context context, String adPlaceId) {
        mContext = context;
        mAdPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        AdView.onMain(new Runnable() {
            @Override
            public void run() {
                if (AdView.isKnown(mAdPlaceId)) {
                    mReady = true;
                    mListener.onAdReady();
                } else {
                    mListener.onAdFailed("no ad for " + mAdPlaceId);
                }
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void showAd(Activity activity) {
        mReady = false;
        final TextView ad = AdView.plainAd(activity, "Baidu interstitial " + mAdPlaceId);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAdClick(InterstitialAd.this);
                ((ViewGroup) ad.getParent()).removeView(ad);
                mListener.onAdDismissed();
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onAdPresent();
    }
}
