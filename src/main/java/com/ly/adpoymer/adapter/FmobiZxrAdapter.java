/*
 * Requests ads for one configured source through AdCache and renders the returned creatives as a
 * banner, interstitial or splash, chosen by adType and the config's drawType. responseListener
 * parses the reply into a FalEntry, reports its status, flattens the adspaces with filterCreatives
 * and converts them with toNativeInfos, then switches to the UI thread to build a view. When
 * nothing usable came back, a UI-thread fallback passes the source from nextConfig() to
 * requestAds, or fails the listener for adType. errorListener handles fetch errors and bodies that
 * do not parse. insertManager.adapter points back here while an interstitial is up, and pause()
 * and destroy() clear it.
 */
package com.ly.adpoymer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ly.adpoymer.json.JsonUtil;
import com.ly.adpoymer.manager.AdRequestState;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.FalEntry;
import com.ly.adpoymer.model.NativeInfo;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.net.callback.ErrorListener;
import com.ly.adpoymer.net.callback.ResponseListener;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PrefUtil;
import com.ly.adpoymer.view.BannerAd;
import com.ly.adpoymer.view.ClickCallback;
import com.ly.adpoymer.view.InsertDrawView;
import com.ly.adpoymer.view.OpenAdView;
import com.ly.adpoymer.view.SplashAd2;

import java.util.ArrayList;
import java.util.List;

public class FmobiZxrAdapter extends BaseAdapter {

    /**
     * Source config; its drawType picks the layout variant, and sc is set from the creative count
     * of each reply.
     */
    private ConfigResponseModel.Config config;
    private ViewGroup container;
    /**
     * Interstitial built for any drawType other than 4; pause() and destroy() act on it.
     */
    private ClickCallback insertView;//插屏广告view
    private BannerAd bannerView;
    /**
     * Interstitial built only for drawType 4, from the first creative; pause() and destroy() also
     * act on it.
     */
    private InsertDrawView nativeView = null;
    private int requestMode;

    /**
     * 返回数据
     */
    ResponseListener responseListener = new ResponseListener() {
        // The parsed entry stays local to this call. The adspace format field is never read; the
        // view type comes from adType alone.
        @Override
        public void onResponse(String response) {
            LogUtil.log(response);
            FalEntry entry;
            try {
                entry = JsonUtil.fromJson(response, FalEntry.class);
            } catch (Exception e) {
                e.printStackTrace();
                // a body that does not parse fails the request like a failed fetch
                errorListener.onError(e.toString());
                return;
            }
            FalEntry.DataBean data = entry.getData();
            // The ar report goes out for every parsed reply before the fill check.
            report(ClientParam.StatisticsType.ar, config, String.valueOf(entry.getStatus()), null);

            // set when the creatives below are handed to a view; otherwise the fallback runs
            boolean filled = false;
            if (data != null && entry.getStatus() == 0) {
                List<FalEntry.DataBean.AdspaceBean> adspace = data.getAdspace();
                // Null data, a non-zero status or a null or empty adspace list leaves filled false
                // and leads to the fallback.
                if (adspace != null && adspace.size() > 0) {
                    final List<FalEntry.DataBean.AdspaceBean.CreativeBean> beanList = filterCreatives(adspace);

                    if (beanList != null && beanList.size() > 0) {
                        filled = true;
                        // sc is set to the number of distinct creatives before the infos that
                        // carry config are built; three adspaces with different cids give 3.
                        config.setSc(beanList.size());
                        // Converted on the callback's thread; the UI runnable only reads this
                        // final list.
                        final ArrayList<NativeInfo> nativeInfos = toNativeInfos(beanList, config);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Which view to build depends on the adType suffix; drawType
                                // then chooses the layout variant.
                                if (adType.equals("_banner")) {//banner广告
                                    // drawType 1 builds banner variant 1; every other value, not
                                    // only 2, falls to variant 2.
                                    if (config.getDrawType() == 1) {
                                        bannerView = new BannerAd(context, config, "fmobizxr", nativeInfos, bannerListener, bannerContainer, bannerManager, 1);
                                        bannerView.setRefresh(bannerContainer);
                                    } else {
                                        bannerView = new BannerAd(context, config, "fmobizxr", nativeInfos, bannerListener, bannerContainer, bannerManager, 2);
                                        bannerView.setRefresh(bannerContainer);
                                    }
                                } else if (adType.equals("_insert")) {//插屏广告
                                    // Links the manager to this adapter for either interstitial
                                    // type; pause() and destroy() clear it.
                                    insertManager.adapter = FmobiZxrAdapter.this;
                                    if (config.getDrawType() == 1) {
                                        insertView = new ClickCallback(context, config, "fmobizxr", nativeInfos, insertListener, insertContainer, 1);
                                        insertView.show();
                                    } else if (config.getDrawType() == 4) {

                                        // Only the first info is shown here, even when more
                                        // creatives came back.
                                        nativeView = new InsertDrawView(context, config, "fmobizxr", nativeInfos.get(0), insertListener);
                                        nativeView.show();
                                    } else {
                                        // Any drawType other than 1 and 4 uses variant 2.
                                        insertView = new ClickCallback(context, config, "fmobizxr", nativeInfos, insertListener, insertContainer, 2);
                                        insertView.show();
                                    }
                                } else if (adType.equals("_open")) {
                                    if (config.getDrawType() == 1) {
                                        // Open ads use only the first creative; a drawType other
                                        // than 1 or 4 shows nothing and fails.
                                        new OpenAdView(context, config, container, "fmobizxr", nativeInfos.get(0), openListener);
                                    } else if (config.getDrawType() == 4) {
                                        new SplashAd2(context, config, container, "fmobizxr", nativeInfos.get(0), openListener);
                                    } else {
                                        openListener.onAdFailed("drawType " + config.getDrawType());
                                    }
                                }
                            }
                        });

                    }
                }

            }
            // filled is true as soon as one creative exists. An adType matching none of the three
            // suffixes therefore builds nothing and does not fall back either.
            if (!filled) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local config shadows the field and holds the next source from
                        // nextConfig(); null leaves only the failure callback.
                        ConfigResponseModel.Config config = nextConfig();
                        Activity act = (Activity) context;
                        if (adType.equals(ClientParam.AdType.open)) {//开屏
                            if (config != null) {
                                requestAds(context, config, insertManager, videoManager, bannerManager, requestMode);
                            } else {
                                // Stores the preference key that errorListener checks, so a later
                                // fetch error for the splash stays silent.
                                PrefUtil.putBoolean(context, "is_not_request_spread", true);
                                // Already on the UI thread, so this nested post runs at once.
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openListener.onAdFailed("无广告返回");
                                    }
                                });
                            }
                        } else if (adType.equals(ClientParam.AdType.insert)) {//插屏
                            if (config != null) {
                                requestAds(context, config, insertManager, videoManager, bannerManager, requestMode);
                            } else {
                                AdRequestState.isNotRequestInsert = true;
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        insertListener.onAdFailed("无广告返回");
                                    }
                                });
                            }
                        } else if (adType.equals(ClientParam.AdType.banner)) {//banner
                            if (config != null) {
                                requestAds(context, config, insertManager, videoManager, bannerManager, requestMode);
                            } else {
                                AdRequestState.isNotRequestBanner = true;
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bannerListener.onAdFailed("无广告返回");
                                    }
                                });
                            }
                        } else if (adType.equals(ClientParam.AdType.natives)) {//原生广告
                            // The native case sets no request-state flag before failing.
                            if (config != null) {
                                requestAds(context, config, insertManager, videoManager, bannerManager, requestMode);
                            } else {
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeListener.onAdFailed("无广告返回");
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * 拉取失败的回调
     */
    ErrorListener errorListener = new ErrorListener() {
        // Posted to the UI thread. The splash branch reports at most once per stored key value,
        // interstitial and banner also set their static AdRequestState flags, and an unmatched
        // adType gets no callback.
        @Override
        public void onError(String response) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adType.equals(ClientParam.AdType.open)) {
                        if (!PrefUtil.getBoolean(context, "is_not_request_spread")) {
                            PrefUtil.putBoolean(context, "is_not_request_spread", true);
                            openListener.onAdFailed("spread acquire ad failure");
                        }
                    } else if (adType.equals(ClientParam.AdType.insert)) {
                        AdRequestState.isNotRequestInsert = true;
                        insertListener.onAdFailed("insert acquire ad failure");
                    } else if (adType.equals(ClientParam.AdType.banner)) {
                        AdRequestState.isNotRequestBanner = true;
                        bannerListener.onAdFailed("banner acquire ad failure");
                    } else if (adType.equals(ClientParam.AdType.natives)) {
                        nativeListener.onAdFailed("native acquire ad failure");
                    }
                }
            });
        }
    };


    @Override
    public void pause() {
        if (insertView != null) {
            insertView.pauseAd();
            insertManager.adapter = null;
        }

        if (nativeView != null) {
            nativeView.pauseAd();
            insertManager.adapter = null;
        }
    }

    /**
     * 构造
     */
    public FmobiZxrAdapter(Context context, String appId, Object adSpaceId, String sAdType, ConfigResponseModel.Config lyConfig, ViewGroup adContainer,
                           List<ConfigResponseModel.Config> adapterConfigs, InsertManager insertManager, VideoManager videoManager, BannerManager bannerManager, ViewGroup bannerContainer, int requestMode) {
        // The same tag string is passed to each view built in responseListener.
        super(context, appId, sAdType, lyConfig, "fmobizxr", adSpaceId, adapterConfigs, adContainer, insertManager, videoManager, bannerManager, bannerContainer);
        this.requestMode = requestMode;
        container = adContainer;
        config = lyConfig;
        // The request starts last, after requestMode, container and config are stored, so a reply
        // that arrives at once finds them set. lyConfig must not be null, because its id and ad
        // space id are read here.
        AdCache.getInstance(context).request(appId, adType, context, responseListener, errorListener, requestMode, lyConfig.getId(), lyConfig.getAdSpaceId());
    }

    @Override
    public void destroy() {
        if (insertView != null) {
            insertView.destroy();
            insertManager.adapter = null;
        } else {
            LogUtil.log("FmobiAdapter insertview is null");
        }

        if (nativeView != null) {
            nativeView.destroy();
            insertManager.adapter = null;
        }
    }


    /**
     * 创意列表转NativeInfo
     */
    private ArrayList<NativeInfo> toNativeInfos(List<FalEntry.DataBean.AdspaceBean.CreativeBean> creativeBeans, ConfigResponseModel.Config mBean) {
        // One NativeInfo per creative, in order, filled from the ad_native pairs. Unknown keys are
        // skipped, and the last of "img" or "image" sets the image URL. Positions are 1-based, so
        // the second creative gets 2. Null or empty input gives an empty list.
        ArrayList<NativeInfo> list = new ArrayList<>();
        if (creativeBeans != null && creativeBeans.size() > 0) {
            for (int i = 0; i < creativeBeans.size(); i++) {
                FalEntry.DataBean.AdspaceBean.CreativeBean creativeBean = creativeBeans.get(i);
                NativeInfo info = new NativeInfo();
                List<FalEntry.DataBean.AdspaceBean.CreativeBean.AdNativeBean> adNativeBeanList = creativeBean.getAd_native();
                for (int j = 0; j < adNativeBeanList.size(); j++) {
                    FalEntry.DataBean.AdspaceBean.CreativeBean.AdNativeBean adNativeBean = adNativeBeanList.get(j);
                    String index_value = adNativeBean.getIndex_value();
                    if ("description".equals(index_value)) {
                        info.setDescription(adNativeBean.getRequired_value());
                    } else if ("icon".equals(index_value)) {
                        info.setIconUrl(adNativeBean.getRequired_value());
                    } else if ("img".equals(index_value)) {
                        info.setImgUrl(adNativeBean.getRequired_value());
                    } else if ("image".equals(index_value)) {
                        info.setImgUrl(adNativeBean.getRequired_value());
                    } else if ("title".equals(index_value)) {
                        info.setTitle(adNativeBean.getRequired_value());
                    }
                }
                info.setRation("fmobi");
                info.setOrigin(creativeBean);
                info.setmPosition(i + 1);
                info.setmBean(mBean);
                list.add(info);
            }
        }
        return list;
    }


    /**
     * 取每个广告位的第一个创意，按cid去重
     * 返回一个创意集合
     */
    private List<FalEntry.DataBean.AdspaceBean.CreativeBean> filterCreatives(List<FalEntry.DataBean.AdspaceBean> adspace) {
        // Keeps the first creative of each adspace, in order, skipping any cid already taken;
        // adspaces whose first cids are 4, 4 and 6 give two creatives, with cids 4 and 6. Null or
        // empty input returns an empty list.
        List<FalEntry.DataBean.AdspaceBean.CreativeBean> creativeBeans = new ArrayList<>();
        List<Integer> cids = new ArrayList<>();
        if (adspace != null && adspace.size() > 0) {
            for (int i = 0; i < adspace.size(); i++) {
                FalEntry.DataBean.AdspaceBean adspaceBean = adspace.get(i);
                // An adspace without creatives adds nothing.
                if (adspaceBean.getCreative() == null || adspaceBean.getCreative().isEmpty()) {
                    continue;
                }
                FalEntry.DataBean.AdspaceBean.CreativeBean creativeBean = adspaceBean.getCreative().get(0);
                Integer cid = creativeBean.getCid();
                if (!cids.contains(cid)) {
                    creativeBeans.add(creativeBean);
                    cids.add(cid);
                }

            }
        }
        return creativeBeans;
    }
}
