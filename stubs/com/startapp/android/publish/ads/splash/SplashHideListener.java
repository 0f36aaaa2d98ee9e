/*
 * Stand-in for the StartApp 3.x splash listener (see StartAppSDK).
 */
package com.startapp.android.publish.ads.splash;

public interface SplashHideListener {
    void splashHidden();
}
