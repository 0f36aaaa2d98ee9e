/*
 * Banner events that an adapter passes on to the caller, each with a message string.
 */
package com.ly.adpoymer.interfaces;

/**
 * Caller's listener for banner ads.
 */
public interface BannerListener {
    void onAdDisplay(String msg);

    void onAdReady(String msg);

    void onAdClose(String msg);

    void onAdClick(String msg);

    void onAdFailed(String msg);
}
