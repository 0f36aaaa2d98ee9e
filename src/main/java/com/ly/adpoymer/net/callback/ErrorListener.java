package com.ly.adpoymer.net.callback;

/**
 * A failed request to the ad server, on a background thread.
 */
public interface ErrorListener {
    /**
     * Runs on AdCache's worker thread. Post to the main thread before touching views.
     */
    void onError(String error);
}
