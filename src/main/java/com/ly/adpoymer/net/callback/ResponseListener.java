package com.ly.adpoymer.net.callback;

/**
 * The ad server's answer, on a background thread.
 */
public interface ResponseListener {
    /**
     * Runs on AdCache's worker thread. Post to the main thread before touching views.
     */
    void onResponse(String response);
}
