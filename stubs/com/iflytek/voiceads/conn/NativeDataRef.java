/*
 * Stand-in for the iFlytek native ad (see IFLYNativeAd).
 */
package com.iflytek.voiceads.conn;

import android.view.View;

public class NativeDataRef {
    private final String mAdUnitId;
    private final String mImageBase;
    private boolean mExposed;

    public NativeDataRef(String adUnitId, String imageBase) {
        mAdUnitId = adUnitId;
        mImageBase = imageBase;
    }

    public String getTitle() {
        return "iFlytek ad " + mAdUnitId;
    }

    public String getDesc() {
        return "iFlytek native ad of unit " + mAdUnitId;
    }

    public String getImgUrl() {
        return mImageBase + "/image.png";
    }

    public String getIconUrl() {
        return mImageBase + "/icon.png";
    }

    /** A click counts only after the exposure. */
    public boolean onClick(View view) {
        return mExposed;
    }

    /** True the first time. */
    public boolean onExposure(View view) {
        boolean first = !mExposed;
        mExposed = true;
        return first;
    }
}
