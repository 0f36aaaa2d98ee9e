/*
 * Stand-in for the Tencent (GDT) ad error (see com.qq.e.ads.nativ.widget.NativeAdContainer).
 */
package com.qq.e.comm.util;

public class AdError {
    private final int mCode;
    private final String mMsg;

    public AdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMsg() {
        return mMsg;
    }
}
