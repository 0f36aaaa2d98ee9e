/*
 * Stand-in for the StartApp 3.x splash settings (see StartAppSDK).
 */
package com.startapp.android.publish.ads.splash;

public class SplashConfig {
    public enum Orientation { PORTRAIT }

    public enum MaxAdDisplayTime { SHORT }

    /**
     * Ignored in this stub, unlike StartApp, which keeps the orientation for the splash.
     */
    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }

    public SplashConfig setMaxAdDisplayTime(MaxAdDisplayTime time) {
        return this;
    }
}
