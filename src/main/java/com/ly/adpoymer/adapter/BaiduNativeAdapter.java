/*
 * Requests one Baidu native feed for the config's ad space when constructed and turns the result
 * into what the ad type needs: a list of ad infos for natives, a splash view, a banner, or an
 * interstitial view. The config's drawType picks the view class and its style number. An empty
 * result or an SDK failure is reported and handed to handleFailure, which starts the next
 * waterfall entry or tells the listener. For interstitials this adapter registers with
 * insertManager, and show() and destroy() act on the view built here.
 */
package com.ly.adpoymer.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.LyNativeADInfo;
import com.ly.adpoymer.util.ErrorHandler;
import com.ly.adpoymer.view.BannerAd;
import com.ly.adpoymer.view.ClickCallback;
import com.ly.adpoymer.view.InsertDrawView;
import com.ly.adpoymer.view.OpenAdView;
import com.ly.adpoymer.view.SplashAd2;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeAdapter extends BaseAdapter {

    public BaiduNativeAdapter(final Context context, String appid, Object spaceParam,
                              final String adType, final ConfigResponseModel.Config config,
                              ViewGroup container, List<ConfigResponseModel.Config> configs,
                              InsertManager insertManager, VideoManager videoManager,
                              BannerManager bannerManager, final ViewGroup bannerContainer,
                              final int rc) {
        super(context, appid, adType, config, "bdzxr", spaceParam, configs, container,
                insertManager, videoManager, bannerManager, bannerContainer);

        // An exception during setup goes only to ErrorHandler; no listener is called and the
        // waterfall doesn't move on.
        try {
            AdView.setAppSid(context, appId);

            // The position passed on through failures is read from config.getRc().
            loadNativeAd(adType, config, config.getRc());
        } catch (Exception e) {
            ErrorHandler.getInstance(context).handleException(e);
        }
    }

    /**
     * The loader is built with its listener before makeRequest is called, so every answer finds
     * the listener in place.
     */
    private void loadNativeAd(final String adType, final ConfigResponseModel.Config config, final int rc) {
        nativeLoader = new BaiduNative(context, config.getAdSpaceId(), new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(final List<NativeResponse> list) {
                if (list != null && list.size() > 0) {
                    config.setSc(list.size());

                    AdCache.getInstance(context).saveNativeAds(context, config, list);

                    report(ClientParam.StatisticsType.ar, config, "0", null);

                    if (adType.equals("_natives")) {
                        ArrayList<LyNativeADInfo> nativeAdInfos = toNativeAdInfos(list, config);
                        nativeListener.onAdReceived(nativeAdInfos);
                    } else if (adType.equals("_open")) {
                        // Splash uses only the first response; drawType 1 and 4 choose the view,
                        // and any other drawType shows nothing and calls no listener.
                        NativeResponse nativeResponse = list.get(0);

                        if (config.getDrawType() == 1) {
                            new OpenAdView(context, config,
                                    container, "bdzxr", nativeResponse, openListener);
                        } else if (config.getDrawType() == 4){
                            new SplashAd2(context, config,
                                    container, "bdzxr", nativeResponse, openListener);
                        }
                    } else if(adType.equals("_banner")){
                        // drawType 1 gives banner style 1 and every other value style 2;
                        // setRefresh gets the same container in both cases.
                        if (config.getDrawType() == 1) {
                            bannerView = new BannerAd(context, config,
                                    "bdzxr", list, bannerListener, bannerContainer, bannerContainer, 1);
                            bannerView.setRefresh(bannerContainer);
                        } else {
                            bannerView = new BannerAd(context, config,
                                    "bdzxr", list, bannerListener, bannerContainer, bannerContainer, 2);
                            bannerView.setRefresh(bannerContainer);
                        }
                    } else if (adType.equals("_insert")) {
                        // Set before the view is built, so insertManager already points here when
                        // load() runs.
                        insertManager.adapter = BaiduNativeAdapter.this;

                        if (config.getDrawType() == 1) {
                            insertView = new ClickCallback(context, config,
                                    "bdzxr", list, insertListener, insertContainer, 1);
                            insertView.load();
                        } else if (config.getDrawType() == 4){
                            // drawType 4 draws only the first response; drawType 1 and every other
                            // value pass the whole list with style 1 or 2.
                            insertDrawView = new InsertDrawView(context, config,
                                    "bdzxr", list.get(0), insertListener);
                            insertDrawView.load();
                        } else {
                            insertView = new ClickCallback(context, config,
                                    "bdzxr", list, insertListener, insertContainer, 2);
                            insertView.load();
                        }
                    }
                } else {
                    // A null or empty list counts as a failure, with its own fl report.
                    report(ClientParam.StatisticsType.fl, config, "信息为空", null);
                    handleFailure(adType, rc, "信息为空");
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode error) {
                report(ClientParam.StatisticsType.fl, config, error.toString(), null);
                handleFailure(adType, rc, error.toString());
            }
        });

        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        nativeLoader.makeRequest(requestParameters);
    }

    /**
     * Same waterfall step as in the other adapter: the next config starts with the same rc, and
     * only an exhausted list reaches the listener. Only the four ad types listed here get a final
     * failure callback.
     */
    private void handleFailure(String adType, int rc, String error) {
        ConfigResponseModel.Config config = nextConfig();
        if (config != null) {
            requestAds(context, config, insertManager, videoManager, bannerManager, rc);
        } else {
            if (adType.equals("_natives")) {
                nativeListener.onAdFailed("" + error);
            } else if (adType.equals("_open")) {
                openListener.onAdFailed("" + error);
            } else if (adType.equals("_banner")) {
                bannerListener.onAdFailed("" + error);
            } else if (adType.equals("_insert")) {
                insertListener.onAdFailed("" + error);
            }
        }
    }

    /**
     * The first setAdLogoUrl is overwritten by getBaiduLogoUrl(), so each info carries the
     * response's Baidu logo URL; positions are 1-based.
     */
    private ArrayList<LyNativeADInfo> toNativeAdInfos(List<NativeResponse> infos, ConfigResponseModel.Config mBean) {
        ArrayList<LyNativeADInfo> lyNativeADInfos = new ArrayList<>();
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                NativeResponse ad = infos.get(i);
                LyNativeADInfo lyNativeADInfo = new LyNativeADInfo();
                lyNativeADInfo.setDesc(ad.getDesc());
                lyNativeADInfo.setIconUrl(ad.getIconUrl());
                lyNativeADInfo.setImgUrl(ad.getImageUrl());
                lyNativeADInfo.setTitle(ad.getTitle());
                lyNativeADInfo.setAdLogoUrl(ad.getAdLogoUrl());
                lyNativeADInfo.setRation("bdzxr");
                lyNativeADInfo.setAdLogoUrl(ad.getBaiduLogoUrl());
                lyNativeADInfo.setOrigin(ad);
                lyNativeADInfo.setmPosition(i + 1);
                lyNativeADInfo.setmBean(mBean);
                lyNativeADInfo.setShow(false);
                lyNativeADInfos.add(lyNativeADInfo);
            }
        }

        return lyNativeADInfos;
    }

    /**
     * Shows whichever interstitial view was built and then sets insertManager's pointer to null.
     */
    @Override
    public void show() {
        if (insertView != null) {
            insertView.show();

            insertManager.adapter = null;
        }

        if (insertDrawView != null) {
            insertDrawView.show();

            insertManager.adapter = null;
        }
    }

    /**
     * Destroys whichever interstitial view was built and sets insertManager's pointer to null.
     */
    @Override
    public void destroy() {
        if (insertView != null) {
            insertView.destroy();

            insertManager.adapter = null;
        }

        if (insertDrawView != null) {
            insertDrawView.destroy();

            insertManager.adapter = null;
        }
    }

    BaiduNative nativeLoader;

    /**
     * At most one of insertView and insertDrawView is set per load, chosen by drawType.
     */
    private ClickCallback insertView;

    private InsertDrawView insertDrawView;

    private BannerAd bannerView;
}
