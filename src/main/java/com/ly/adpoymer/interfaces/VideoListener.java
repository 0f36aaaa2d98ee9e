/*
 * Reward video events from caching to closing; only onRewardVerify and onAdFailed carry data.
 */
package com.ly.adpoymer.interfaces;

/**
 * Caller's listener for reward videos.
 */
public interface VideoListener {
    void onRewardVideoCached();

    void onAdShow();

    void onAdClick();

    void onVideoComplete();

    void onRewardVerify(boolean verify, int amount, String name);

    void onAdClose();

    void onAdFailed(String msg);
}
