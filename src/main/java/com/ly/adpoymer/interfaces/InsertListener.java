/*
 * Interstitial events that an adapter passes on to the caller, each with a message string.
 */
package com.ly.adpoymer.interfaces;

/**
 * Caller's listener for interstitial ads.
 */
public interface InsertListener {
    void onAdDismiss(String msg);

    void onAdDisplay(String msg);

    void onAdClick(String msg);

    void onAdReceived(String msg);

    void onAdFailed(String msg);
}
