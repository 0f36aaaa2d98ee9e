/*
 * Stand-in for the iFlytek native listener (see IFLYNativeAd).
 */
package com.iflytek.voiceads.listener;

import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;

public interface IFLYNativeListener {
    void onAdFailed(AdError error);

    void onAdLoaded(NativeDataRef dataRef);

    void onConfirm();

    void onCancel();
}
