/*
 * Stand-in for the Baidu interstitial listener (see AdView).
 */
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdDismissed();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdFailed(String reason);

    void onAdReady();
}
