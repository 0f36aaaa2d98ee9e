package com.ly.adpoymer.interfaces;

/**
 * Events of one native ad that the caller bound to its own views.
 */
public interface NativeInfoListener {
    void onADExposed();

    /**
     * NativeAdBinder calls this instead of onADExposed for an unsupported origin. No click
     * handlers are set then.
     */
    void onADError(String msg);

    void onADClicked();
}
