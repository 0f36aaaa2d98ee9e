/*
 * Stand-in for the Unity Ads SDK: only the members that the ad library calls. No ad service is
 * reached. With a game id made of digits, initialize reports ready each non-empty placement that
 * was asked about; show covers the activity with one plain view that finishes COMPLETED after
 * the play time, or SKIPPED when tapped. Any other show fails through onUnityAdsError.
 * Callbacks arrive on the main thread.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static final long PLAY_MILLIS = 3000;
    private static final Set<String> sAsked = new HashSet<>();
    private static final Set<String> sReady = new HashSet<>();
    private static IUnityAdsListener sListener;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INVALID_ARGUMENT, SHOW_ERROR }

    public static synchronized boolean isReady(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            sAsked.add(placementId);
        }
        return sReady.contains(placementId);
    }

    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener listener, boolean testMode) {
        sListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId) || !TextUtils.isDigitsOnly(gameId)) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "unknown game " + gameId);
                    return;
                }
                // Only placements already passed to isReady become ready here, unlike Unity Ads,
                // where readiness does not depend on isReady calls.
                for (String placement : new HashSet<>(sAsked)) {
                    sReady.add(placement);
                    listener.onUnityAdsReady(placement);
                }
            }
        });
    }

    public static void show(Activity activity, final String placementId) {
        if (!sReady.remove(placementId)) {
            sListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready " + placementId);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final TextView video = new TextView(activity);
        video.setText("Unity video " + placementId);
        video.setBackgroundColor(0xFF222222);
        video.setTextColor(0xFFFFFFFF);
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                finish(video, placementId, FinishState.COMPLETED);
            }
        };
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.removeCallbacks(complete);
                finish(video, placementId, FinishState.SKIPPED);
            }
        });
        activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sListener.onUnityAdsStart(placementId);
        main.postDelayed(complete, PLAY_MILLIS);
    }

    private static void finish(TextView video, String placementId, FinishState state) {
        ((ViewGroup) video.getParent()).removeView(video);
        sListener.onUnityAdsFinish(placementId, state);
    }
}
