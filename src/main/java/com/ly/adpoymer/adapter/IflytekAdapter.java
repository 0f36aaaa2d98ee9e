/*
 * Requests one native ad from the IFLYNativeAd SDK for the config's ad space as soon as the
 * adapter is constructed, and reports every result through the statistics call and the listeners
 * inherited from BaseAdapter. A loaded ad is cached, reported as "ar", then drawn as an
 * open-screen view or a banner, chosen by the ad type and the config's draw type. A failed or
 * empty load is reported as "fl" and passed to fallbackOrFail. That method moves on to the base
 * class's next config, or tells the listener for the ad type that the load failed.
 */
package com.ly.adpoymer.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;
import com.iflytek.voiceads.listener.IFLYNativeListener;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.view.BannerAd;
import com.ly.adpoymer.view.OpenAdView;
import com.ly.adpoymer.view.SplashAd2;

import java.util.ArrayList;
import java.util.List;

public class IflytekAdapter extends BaseAdapter {

    //广告
    private IFLYNativeAd nativeAd;

    private BannerAd bannerView;

    //初始化
    public IflytekAdapter(final Context context, final String appId, final Object spaceParam, final String adType,
                          final ConfigResponseModel.Config config, ViewGroup container, List<ConfigResponseModel.Config> configList,
                          InsertManager insertManager, VideoManager videoManager, BannerManager bannerManager, ViewGroup bannerContainer,
                          int actualPosition) {
        super(context, appId, adType, config, "xfzxr", spaceParam, configList, container, insertManager,
                videoManager, bannerManager, bannerContainer);
        // The position passed on is config.getRc(), not the constructor's actualPosition argument,
        // so any fallback request later uses the config's own value.
        loadAd(adType, config, config.getRc());
    }

    public void loadAd(final String adType, final ConfigResponseModel.Config config, final int actualPosition) {
        // Results arrive asynchronously through this listener once nativeAd.loadAd() runs at the
        // end of the method.
        nativeAd = new IFLYNativeAd(context, config.getAdSpaceId(), new IFLYNativeListener() {

            @Override
            public void onAdFailed(AdError error) {
                report(ClientParam.StatisticsType.fl, config, error.getErrorCode() + "", null);
                // The numeric error code goes to the report as a string, while the human-readable
                // description goes to the final failure listener.
                fallbackOrFail(adType, actualPosition, error.getErrorDescription());
            }

            @Override
            public void onAdLoaded(NativeDataRef dataRef) {
                if (dataRef != null) {
                    config.setSc(1);
                    List<NativeDataRef> adList = new ArrayList<>();
                    adList.add(dataRef);
                    // The single result is wrapped in a list because both the cache and BannerAd
                    // take lists.
                    AdCache.getInstance(context).saveNativeAds(context, config, adList);
                    report(ClientParam.StatisticsType.ar, config, "0", null);
                    // Only "_open" and "_banner" build a view here; for other ad types a
                    // successful load ends after caching and reporting.
                    if (adType.equals("_open")) {
                        // Draw type 1 uses OpenAdView and 4 uses SplashAd2. Any other draw type
                        // shows nothing and calls no open listener.
                        if (config.getDrawType() == 1) {
                            new OpenAdView(context, config, container, "xfzxr", dataRef, openListener);
                        }else if (config.getDrawType() == 4) {
                            new SplashAd2(context, config, container, "xfzxr", dataRef, openListener);
                        }
                    } else if (adType.equals("_banner")) {
                        // Both branches call setRefresh on the banner container; the only
                        // difference is the last BannerAd argument, 1 for draw type 1 and 2 for
                        // any other draw type.
                        if (config.getDrawType() == 1) {
                            bannerView = new BannerAd(context, config, "xfzxr", adList, bannerListener,
                                    bannerContainer, bannerManager, 1);
                            bannerView.setRefresh(bannerContainer);
                        }  else {
                            bannerView = new BannerAd(context, config, "xfzxr", adList, bannerListener,
                                    bannerContainer, bannerManager, 2);
                            bannerView.setRefresh(bannerContainer);
                        }

                    }
                } else {
                    report(ClientParam.StatisticsType.fl, config, "信息为空", null);
                    // A null data reference counts as a failure, with the same fixed text used as
                    // both the report code and the listener message.
                    fallbackOrFail(adType, config.getRc(), "信息为空");
                }
            }

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        // Parameters are set before loadAd() so they apply to this request.
        nativeAd.setParameter("download_alert", "true");
        nativeAd.setParameter("debug_mode", "true");
        nativeAd.loadAd();
    }

    /**
     * A remaining config wins over every listener, so the caller only hears of a failure once the
     * whole config chain is used up. An ad type not named here, such as "_video", gets no callback
     * at all.
     */
    private void fallbackOrFail(String adType, int actualPosition, String error) {
        ConfigResponseModel.Config nextConfig = nextConfig();
        if (nextConfig != null) {
            this.requestAds(context, nextConfig, insertManager, videoManager, bannerManager, actualPosition);
        } else if (adType.equals("_natives")) {
            nativeListener.onAdFailed(error);
        } else if (adType.equals("_open")) {
            openListener.onAdFailed(error);
        } else if (adType.equals("_banner")) {
            bannerListener.onAdFailed(error);
        } else if (adType.equals("_insert")) {
            insertListener.onAdFailed(error);
        }
    }

    /**
     * Views are created straight from onAdLoaded, so show and destroy have nothing to do.
     */
    @Override
    public void show() {

    }

    @Override
    public void destroy() {

    }

}
