/*
 * Stand-in for the AdHub ad SDK's listener (see AdHub).
 */
package com.hubcloud.adhubsdk;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdClicked();

    void onAdShown();
}
