/*
 * Stand-in for the Baidu splash listener (see AdView).
 */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdClick();

    void onAdFailed(String reason);

    void onAdDismissed();

    void onAdPresent();
}
