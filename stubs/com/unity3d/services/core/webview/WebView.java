/*
 * Stand-in for the Unity Ads web view (see com.unity3d.ads.UnityAds).
 */
package com.unity3d.services.core.webview;

public class WebView {

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }
}
