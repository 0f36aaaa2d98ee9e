/*
 * Stand-in for the iFlytek ad SDK: only the members that the ad library calls. No ad service is
 * reached. An ad unit id that is empty or not all digits fails through onAdFailed; otherwise a
 * load answers one native ad whose texts and image URLs come from the id, the images served by
 * the ad network stand-in server (AdCache's server). Callbacks arrive on the main thread.
 */
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;
import com.iflytek.voiceads.listener.IFLYNativeListener;
import com.ly.adpoymer.helper.AdCache;

public class IFLYNativeAd {
    private final Context mContext;
    private final String mAdUnitId;
    private final IFLYNativeListener mListener;

    public IFLYNativeAd(Context context, String adUnitId, IFLYNativeListener listener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    /**
     * This stub ignores every parameter; the iFlytek SDK keeps it for the ad request.
     */
    public void setParameter(String key, String value) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAdUnitId) || !TextUtils.isDigitsOnly(mAdUnitId)) {
                    mListener.onAdFailed(new AdError(70200, "no ad for " + mAdUnitId));
                } else {
                    mListener.onAdLoaded(new NativeDataRef(mAdUnitId, AdCache.getInstance(mContext).getServerUrl() + "/img/" + mAdUnitId));
                }
            }
        });
    }
}
