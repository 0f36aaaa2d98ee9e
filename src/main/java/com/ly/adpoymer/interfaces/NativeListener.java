package com.ly.adpoymer.interfaces;

import android.view.View;

import com.ly.adpoymer.model.LyNativeADInfo;

import java.util.List;

/**
 * Caller's listener for native ads: data to bind itself, or views drawn by the library.
 */
public interface NativeListener {
    void onAdReceived(List<LyNativeADInfo> ads);

    /**
     * Capital O as declared; implementers must use this exact name.
     */
    void OnAdViewReceived(List<? extends View> views);

    void onAdFailed(String msg);
}
