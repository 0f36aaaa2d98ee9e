/*
 * Stand-in for the Baidu reward video (see com.baidu.mobads.AdView): load caches it, show plays
 * it to the end and closes it.
 */
package com.baidu.mobads.rewardvideo;

import android.content.Context;

import com.baidu.mobads.AdView;

public class RewardVideoAd {
    private final String mAdPlaceId;
    private final RewardVideoAdListener mListener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        mAdPlaceId = adPlaceId;
        mListener = listener;
    }

    public void load() {
        AdView.onMain(new Runnable() {
            @Override
            public void run() {
                if (AdView.isKnown(mAdPlaceId)) {
                    mListener.onVideoDownloadSuccess();
                } else {
                    mListener.onAdFailed("no ad for " + mAdPlaceId);
                }
            }
        });
    }

    /**
     * Fires the listener at once on the calling thread with no video, while the Baidu SDK plays
     * one first.
     */
    public void show() {
        mListener.onAdShow();
        mListener.playCompletion();
        mListener.onAdClose(1f);
    }

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onAdShow();

        void onAdClick();

        void playCompletion();

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }
}
