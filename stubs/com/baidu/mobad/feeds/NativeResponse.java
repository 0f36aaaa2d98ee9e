/*
 * Stand-in for the Baidu native ad (see BaiduNative).
 */
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    String getAdLogoUrl();

    String getBaiduLogoUrl();

    void handleClick(View view);

    void recordImpression(View view);
}
