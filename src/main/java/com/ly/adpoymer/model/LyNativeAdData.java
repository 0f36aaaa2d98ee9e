/*
 * Contract for a native ad that the caller lays out itself. Getters supply the text and image
 * addresses, setNativeInfoListener takes the event listener, and bindAdToView attaches the ad to
 * the caller's container and click views.
 */
package com.ly.adpoymer.model;

import android.content.Context;
import android.view.View;

import com.ly.adpoymer.interfaces.NativeInfoListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * A native ad that the caller draws in its own views.
 */
public interface LyNativeAdData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    boolean isAppAd();

    void setNativeInfoListener(NativeInfoListener listener);

    void bindAdToView(Context context, NativeAdContainer container, List<View> views);

    void resume();

    void destroy();
}
