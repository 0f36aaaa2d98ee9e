package com.ly.adpoymer.interfaces;

/**
 * Caller's listener for splash (open) ads.
 */
public interface SplashListener {
    void onAdClick();

    void onAdClose(String msg);

    void onAdReceived(String msg);

    void onAdDisplay(String msg);

    /**
     * BaseAdapter calls this when the waterfall ends without an ad.
     */
    void onAdFailed(String msg);
}
