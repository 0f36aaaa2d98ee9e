/*
 * Stand-in for the iFlytek ad error (see IFLYNativeAd).
 */
package com.iflytek.voiceads.config;

public class AdError {
    private final int mCode;
    private final String mDescription;

    public AdError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }
}
