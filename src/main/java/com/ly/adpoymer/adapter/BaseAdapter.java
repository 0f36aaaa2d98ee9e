/*
 * Shared base of the channel adapters. It keeps the caller's request, the one typed listener that
 * matches adType, and a cursor into the config waterfall. A new adapter sets its cursor just past
 * its own config, and nextConfig hands out the configs after it in order. requestAds turns a
 * config into the adapter for its platform, passing along the same listener, configs, managers and
 * containers. When a platform has no adapter, requestAds skips that config itself, and once the
 * list runs out it tells the listener that is set. report maps a statistics type to the numeric
 * code that AdDisplayHelper sends.
 */
package com.ly.adpoymer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ly.adpoymer.interfaces.BannerListener;
import com.ly.adpoymer.interfaces.InsertListener;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.interfaces.SplashListener;
import com.ly.adpoymer.interfaces.VideoListener;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.util.PrefUtil;
import com.ly.adpoymer.view.AdDisplayHelper;

import java.util.List;

/**
 * What every channel adapter shares: the caller's request and listener, the waterfall of configs
 * and the statistics report. The caller creates the first adapter of its config list, with its
 * listener as the Object argument; a failure goes on with the next config.
 */
public class BaseAdapter {
    protected Context context;
    protected String appId;
    protected String adType;
    // the channel's ad space id of the config
    protected String placementId;
    protected ViewGroup container;
    protected ViewGroup bannerContainer;
    protected ViewGroup insertContainer;
    protected InsertManager insertManager;
    protected VideoManager videoManager;
    protected BannerManager bannerManager;
    protected SplashListener openListener;
    protected InsertListener insertListener;
    protected BannerListener bannerListener;
    protected NativeListener nativeListener;
    protected VideoListener videoListener;

    /**
     * Kept untyped so that requestAds can hand the same object to the next adapter, whatever
     * adType is.
     */
    private final Object listener;
    private final List<ConfigResponseModel.Config> configs;
    /**
     * Index into configs of the next config to try; it only grows.
     */
    private int next;

    public BaseAdapter(Context context, String appId, String adType, ConfigResponseModel.Config config, String platform,
                       Object listener, List<ConfigResponseModel.Config> configs, ViewGroup container,
                       InsertManager insertManager, VideoManager videoManager, BannerManager bannerManager,
                       ViewGroup bannerContainer) {
        this.context = context;
        this.appId = appId;
        this.adType = adType;
        this.placementId = config.getAdSpaceId();
        this.container = container;
        // The one container also serves as insertContainer; banners use their own bannerContainer.
        this.insertContainer = container;
        this.bannerContainer = bannerContainer;
        this.insertManager = insertManager;
        this.videoManager = videoManager;
        this.bannerManager = bannerManager;
        this.listener = listener;
        this.configs = configs;
        // indexOf finds the first equal entry: for configs [A, B, C] built for B, next is 2. For a
        // config not in the list, indexOf gives -1, so next is 0.
        this.next = configs.indexOf(config) + 1;
        if ("_open".equals(adType) && next == 1) {
            // a caller's new splash request: the flag only stops the later adapters of its waterfall
            PrefUtil.putBoolean(context, "is_not_request_spread", false);
        }
        // Only the field matching adType is set and the others stay null, so the failure path in
        // requestAds finds at most one listener to tell. A listener of the wrong interface throws
        // ClassCastException here, and a null adType throws NullPointerException.
        switch (adType) {
            case "_open":
                openListener = (SplashListener) listener;
                break;
            case "_insert":
                insertListener = (InsertListener) listener;
                break;
            case "_banner":
                bannerListener = (BannerListener) listener;
                break;
            case "_natives":
                nativeListener = (NativeListener) listener;
                break;
            case "_video":
                videoListener = (VideoListener) listener;
                break;
            default:
                break;
        }
    }

    /**
     * The next config of the waterfall, or null at its end.
     */
    protected ConfigResponseModel.Config nextConfig() {
        // Each call moves the cursor, so each config is handed out once per adapter: built for A
        // in [A, B, C], it returns B, then C, then null.
        return next < configs.size() ? configs.get(next++) : null;
    }

    /**
     * Goes on with the adapter of the config's platform, at the same position, with the same
     * configs and listener.
     */
    protected void requestAds(Context context, ConfigResponseModel.Config config, InsertManager insertManager,
                              VideoManager videoManager, BannerManager bannerManager, int position) {
        // A config with its own app id overrides the request's; a null or empty one keeps it.
        String appId = TextUtils.isEmpty(config.getAppId()) ? this.appId : config.getAppId();
        // platformId must not be null, since a switch on a null String throws.
        switch (config.getPlatformId()) {
            case "baidu":
                new BaiduAdapter(context, appId, listener, adType, config, container, configs, insertManager, videoManager, bannerManager, bannerContainer, position);
                break;
            case "bdzxr":
                new BaiduNativeAdapter(context, appId, listener, adType, config, container, configs, insertManager, videoManager, bannerManager, bannerContainer, position);
                break;
            case "xfzxr":
                new IflytekAdapter(context, appId, listener, adType, config, container, configs, insertManager, videoManager, bannerManager, bannerContainer, position);
                break;
            case "unity":
                new UnityAdapter(context, appId, listener, adType, config, container, configs, insertManager, videoManager, bannerManager, bannerContainer, position);
                break;
            case "fmobi":
                new FmobiAdapter(context, appId, listener, adType, config, container, configs, insertManager, videoManager, bannerManager, bannerContainer, position);
                break;
            case "fmobizxr":
                new FmobiZxrAdapter(context, appId, listener, adType, config, container, configs, insertManager, videoManager, bannerManager, bannerContainer, position);
                break;
            default:
                // a platform this library has no adapter for is passed over
                ConfigResponseModel.Config following = nextConfig();
                String error = "no adapter for " + config.getPlatformId();
                if (following != null) {
                    requestAds(context, following, insertManager, videoManager, bannerManager, position);
                } else if (openListener != null) {
                    openListener.onAdFailed(error);
                } else if (insertListener != null) {
                    insertListener.onAdFailed(error);
                } else if (bannerListener != null) {
                    bannerListener.onAdFailed(error);
                } else if (nativeListener != null) {
                    nativeListener.onAdFailed(error);
                } else if (videoListener != null) {
                    videoListener.onAdFailed(error);
                }
                break;
        }
    }

    /**
     * Sends a statistics event of this ad to the ad server.
     */
    protected void report(ClientParam.StatisticsType type, ConfigResponseModel.Config config, String msg, View view) {
        // fl gives 1, im 2 and ck 3; anything else, here ar, gives 4. NativeAdBinder passes these
        // same codes directly.
        int code = type == ClientParam.StatisticsType.fl ? 1 : type == ClientParam.StatisticsType.im ? 2
                : type == ClientParam.StatisticsType.ck ? 3 : 4;
        AdDisplayHelper.reportEvent(context, config, code, msg, view);
    }

    /**
     * show, destroy and pause do nothing at this level, so InsertManager.adapter or
     * VideoManager.adapter can be called on any adapter.
     */
    public void show() {
    }

    public void destroy() {
    }

    public void pause() {
    }
}
