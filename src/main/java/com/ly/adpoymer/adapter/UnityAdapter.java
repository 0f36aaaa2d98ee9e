/*
 * Serves rewarded video through UnityAds and forwards its lifecycle to the inherited
 * videoListener. The constructor starts loading only for "_video", and sends any exception from
 * that start to ErrorHandler and fallbackOrFail. Loading either signals a cached ad at once, when
 * the placement is already ready, or initializes the SDK with a listener. That listener reports
 * statistics and relays ready, start, finish and error events. When an ad is cached, this adapter
 * is stored as videoManager.adapter so that a later show() can play it, and show() clears it
 * again. The finished flag is reset on each load and set when playback ends. It keeps a finished
 * ad from being announced as ready or shown a second time.
 */
package com.ly.adpoymer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.ViewGroup;

import com.ly.adpoymer.util.ErrorHandler;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.PlayerMetaData;
import com.unity3d.services.core.webview.WebView;

import java.util.List;

/**
 * Unity策略类
 *
 */
public class UnityAdapter extends BaseAdapter {

    private VideoManager videoManager;
    private boolean finished;//是否已结束
    /**
     * Static, so the count is shared by every UnityAdapter and grows with each show() call. The
     * first call sends ordinal 1 and the second sends 2.
     */
    private static int rewardCounter =1;
    private ConfigResponseModel.Config config;

    //初始化
    public UnityAdapter(Context context, final String appId, final Object spaceParam, final String adType,
                        final ConfigResponseModel.Config config, ViewGroup container, List<ConfigResponseModel.Config> configList,
                        InsertManager insertManager, VideoManager videoManager, BannerManager bannerManager, ViewGroup bannerContainer,
                        int actualPosition) {
        super(context, appId, adType, config, "unity", spaceParam, configList, container, insertManager,
                videoManager, bannerManager, bannerContainer);
        this.config = config;
        this.videoManager = videoManager;
        try {
            // Other ad types start nothing and get no callback from this adapter.
            if (adType.equals("_video")) {
                initUnityAds(actualPosition);
            }
        }catch (Exception e) {
            ErrorHandler.getInstance(context).handleException(e);
            // This path also catches a ClassCastException from initUnityAds when the context is
            // not an Activity.
            fallbackOrFail(adType, actualPosition, e.getMessage(), videoManager);
        }
    }

    private void initUnityAds(final int actualPosition) {
        finished = false;
        // A placement that is already ready skips initialization entirely and is announced as
        // cached at once.
        if (UnityAds.isReady(placementId)) {
            report(ClientParam.StatisticsType.ar, config, "0", null);
            videoManager.adapter = this;
            videoListener.onRewardVideoCached();
        } else {
            // web content debugging only in a debuggable host app
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Enable defining an optional mediation metadata ingredient.
            MediationMetaData mediationMetaData = new MediationMetaData(context);
            mediationMetaData.setName("mediationPartner");
            mediationMetaData.setVersion("v12345");
            // The metadata is committed before initialize so the SDK has it from the start.
            mediationMetaData.commit();

            UnityAds.initialize((Activity) context, appId, new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String placement) {
                    // Only this adapter's placement counts as cached
                    if (placement.equals(placementId) && !finished) {
                        // Only the first ready event before playback ends registers the adapter.
                        // Once finished is true, later ready events are ignored.
                        report(ClientParam.StatisticsType.ar, config, "0", null);
                        videoManager.adapter = UnityAdapter.this;
                        videoListener.onRewardVideoCached();
                    }
                }

                @Override
                public void onUnityAdsStart(String placement) {
                    // Implement conditional logic to be executed when a video ad starts playing
                    report(ClientParam.StatisticsType.im, config, "0", null);
                    videoListener.onAdShow();
                }

                @Override
                public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
                    // Set before the listener calls so that show() and onUnityAdsReady both refuse
                    // to reuse this ad.
                    finished = true;
                    // Any finish state other than SKIPPED reports completion and the config's
                    // reward amount and name. onAdClose fires in every case.
                    if (finishState != UnityAds.FinishState.SKIPPED) {
                        videoListener.onVideoComplete();
                        videoListener.onRewardVerify(true, config.getVideoRewardAmount(), config.getVideoRewardName());
                    }
                    videoListener.onAdClose();
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                    report(ClientParam.StatisticsType.fl, config, "0", null);
                    // The SDK message is passed on unchanged and becomes the failure text if no
                    // config remains.
                    fallbackOrFail(adType, actualPosition, message, videoManager);
                }

            }, true);
        }
    }

    @Override
    public void show() {
        // The metadata is committed and the counter incremented on every call, even when no ad is
        // then played.
        PlayerMetaData playerMetaData = new PlayerMetaData(context);
        playerMetaData.setServerId("rikshot");
        playerMetaData.commit();

        MediationMetaData mediationMetaData = new MediationMetaData(context);
        mediationMetaData.setOrdinal(rewardCounter++);
        mediationMetaData.commit();

        // Plays only an ad that is ready and not yet finished. Clearing videoManager.adapter
        // afterwards means the manager no longer points at this adapter once playback starts.
        if (UnityAds.isReady(placementId) && !finished) {
            UnityAds.show((Activity) context, placementId);
            videoManager.adapter = null;
        }
    }

    private void fallbackOrFail(String adType, int actualPosition, String message, VideoManager videoManager) {
        ConfigResponseModel.Config nextConfig = nextConfig();
        if (nextConfig != null) {
            this.requestAds(context, nextConfig, insertManager, videoManager, bannerManager, actualPosition);
        } else if (adType.equals("_video")) {
            // Concatenating with "" means a null message reaches the listener as the text "null".
            videoListener.onAdFailed(message+"");
        }
    }

    @Override
    public void destroy() {

    }

}
