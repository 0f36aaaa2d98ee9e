/*
 * Stand-in for the Tencent (GDT) old native ad (see NativeAdContainer).
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    void onClicked(View view);

    void onExposured(View view);
}
