/*
 * Requests ads for one configured source through AdCache and turns the JSON reply into a splash,
 * interstitial, banner or native ad. The constructor starts the request. responseListener parses
 * the body into a FalEntry, reports its status and picks what to build from the format of the
 * first adspace. errorListener handles a failed fetch or an unparsable body. When no branch fills,
 * a UI-thread fallback asks nextConfig() for another source and passes it to requestAds, or tells
 * the listener for adType that no ad came back. The entry field holds the last parsed reply and is
 * read again by that fallback.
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
import com.ly.adpoymer.model.LyNativeADInfo;
import com.ly.adpoymer.model.NativeInfo;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.net.callback.ErrorListener;
import com.ly.adpoymer.net.callback.ResponseListener;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PrefUtil;
import com.ly.adpoymer.view.FmobiBannerView;
import com.ly.adpoymer.view.FmobiInsertView;
import com.ly.adpoymer.view.FmobiSplashView;
import com.ly.adpoymer.view.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FmobiAdapter extends BaseAdapter {

    /**
     * Source config this adapter requests for; reports are sent against it and it is handed to
     * every view built from the reply.
     */
    private ConfigResponseModel.Config config;
    /**
     * Container from the constructor that the splash view is given.
     */
    private ViewGroup container;
    /**
     * Kept so destroy() can tear the interstitial down later.
     */
    private FmobiInsertView insertView;//插屏广告view
    private FmobiBannerView bannerView;//banner广告view
    /**
     * Passed through unchanged to AdCache.request and to requestAds when falling back.
     */
    private int requestMode;

    /**
     * 返回对象
     */
    FalEntry entry = null;

    /**
     * fmobi返回数据
     */
    ResponseListener responseListener = new ResponseListener() {
        // Runs when AdCache delivers a body. Parsing into the entry field comes first; if it
        // throws, nothing below runs and no ar report is sent.
        @Override
        public void onResponse(String response) {
            try {
                // A body that does not parse fails the request like a failed fetch.
                entry = JsonUtil.fromJson(response, FalEntry.class);
            } catch (Exception e) {
                e.printStackTrace();
                errorListener.onError(e.toString());
                return;
            }
            // The ar report goes out for every parsed reply before the fill check, so empty
            // replies are counted too.
            report(ClientParam.StatisticsType.ar, config, String.valueOf(entry.getStatus()), null);
            FalEntry.DataBean data = entry.getData();
            // set when a branch below builds a view or delivers ads
            boolean filled = false;

            // Only status 0 with a non-null data block and a creative in a handled format counts
            // as a fill; anything else takes the fallback branch below.
            if (data != null && entry.getStatus() == 0) {
                List<FalEntry.DataBean.AdspaceBean> adspace = data.getAdspace();
                // Only adspace.get(0) decides the format. Interstitial, banner and native then
                // gather creatives from all adspaces through filterCreatives.
                if (adspace != null && adspace.size() > 0) {
                    FalEntry.DataBean.AdspaceBean firstAdspace = adspace.get(0);
                    int aid = firstAdspace.getAid();
                    int adformat = firstAdspace.getAdformat();
                    if (adformat == 3) {//开屏
                        List<FalEntry.DataBean.AdspaceBean.CreativeBean> creative_list = firstAdspace.getCreative();
                        // The splash path takes the first creative of the first adspace directly
                        // and skips filterCreatives.
                        if (creative_list != null && creative_list.size() > 0) {
                            filled = true;
                            FalEntry.DataBean.AdspaceBean.CreativeBean creative = creative_list.get(0);
                            new FmobiSplashView(context, config, container, aid, creative, openListener);
                        }
                    } else if (adformat == 2) {//插屏
                        // An empty list comes back when no adspace has a creative; filled then
                        // stays false and the fallback runs.
                        List<FalEntry.DataBean.AdspaceBean.CreativeBean> beanList = filterCreatives(adspace);
                        if (beanList != null && beanList.size() > 0) {
                            filled = true;
                            insertView = new FmobiInsertView(context, config, aid, beanList, insertListener, insertContainer);
                            // Links the manager back to this adapter while the interstitial is up;
                            // destroy() clears the link again.
                            insertManager.adapter = FmobiAdapter.this;
                            insertView.show();
                        }
                    } else if (adformat == 1) {//banner
                        List<FalEntry.DataBean.AdspaceBean.CreativeBean> beanList = filterCreatives(adspace);
                        if (beanList != null && beanList.size() > 0) {
                            filled = true;
                            bannerView = new FmobiBannerView(context, config, aid, beanList, bannerListener, bannerContainer, bannerManager);
                            bannerView.setRefresh(bannerContainer);
                        }
                    } else if (adformat == 5) {//原生
                        final List<FalEntry.DataBean.AdspaceBean.CreativeBean> creativeBeans = filterCreatives(adspace);
                        if (creativeBeans != null && creativeBeans.size() > 0) {
                            filled = true;

                            // Converted on the callback's thread before the switch to the UI
                            // thread; the runnable only reads this final list.
                            final ArrayList<NativeInfo> nativeInfos = toNativeInfos(creativeBeans, config);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The template switch chooses between handing out ready
                                    // NativeAdView objects and handing out plain LyNativeADInfo
                                    // data.
                                    if (config.isTemplateDrawSwitch()) {
                                        List<NativeAdView> fList = new ArrayList<>();
                                        for (int i = 0; i < nativeInfos.size(); i++) {
                                            // The same config object is shared by every view. sc
                                            // is set to the 1-based position just before each view
                                            // is built, so three creatives set it to 1, 2 and 3,
                                            // and it stays 3 after the loop.
                                            config.setSc(i + 1);
                                            fList.add(new NativeAdView(context, config, "fmobizxr", nativeInfos.get(i), nativeListener));
                                        }
                                        // Exactly one view, picked at random, gets setiLike(true).
                                        // The list cannot be empty here because creativeBeans had
                                        // at least one entry.
                                        fList.get(new Random().nextInt(fList.size())).setiLike(true);
                                        nativeListener.OnAdViewReceived(fList);
                                    } else {
                                        // Unlike nativeInfos, this list is built on the UI thread,
                                        // and only when the template switch is off.
                                        ArrayList<LyNativeADInfo> lyNativeADInfos = toLyNativeInfos(creativeBeans, config);
                                        nativeListener.onAdReceived(lyNativeADInfos);
                                    }
                                }
                            });
                        }
                    }
                }

            }
            // Reached with filled false on a non-zero status, null data, a null or empty adspace
            // list, a format other than 1, 2, 3 or 5, or a format whose creative list came out
            // empty.
            if (!filled) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This local config shadows the field and holds the next source to try,
                        // from nextConfig(); null means no fallback is left.
                        ConfigResponseModel.Config config = nextConfig();
                        Activity act = (Activity) context;
                        // The fl report names the field config, which is the source that just
                        // failed, not the next source held in the local.
                        report(ClientParam.StatisticsType.fl, FmobiAdapter.this.config, entry.getStatus() + "", null);
                        if (adType.equals(ClientParam.AdType.open)) {//开屏
                            if (config != null) {
                                requestAds(context, config, insertManager, videoManager, bannerManager, requestMode);
                            } else {
                                // With no source left for a splash, the key is stored in
                                // preferences. errorListener checks the same key, so a later fetch
                                // error does not report a second splash failure.
                                PrefUtil.putBoolean(context, "is_not_request_spread", true);
                                // This code already runs on the UI thread, and runOnUiThread on
                                // the UI thread runs the action at once, so the failure is
                                // delivered immediately.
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
                                // Static flag in AdRequestState, also set by errorListener when an
                                // interstitial fetch fails.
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
                            // The native fallback sets no request-state flag before failing,
                            // unlike the other three types.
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
        // Every failure is posted to the UI thread. An adType that matches none of the four types
        // gets no callback at all.
        @Override
        public void onError(String response) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adType.equals(ClientParam.AdType.open)) {
                        // The splash failure fires only while the stored key is false, and it then
                        // sets the key. Repeated errors under the same stored value therefore give
                        // at most one onAdFailed.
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

    /**
     * Passes the source tag and collaborators to BaseAdapter, stores requestMode, the container
     * and the config, and then starts the fetch.
     */
    public FmobiAdapter(Context context, String appId, Object adSpaceId, String sAdType, ConfigResponseModel.Config lyConfig, ViewGroup adContainer,
                        List<ConfigResponseModel.Config> adapterConfigs, InsertManager insertManager, VideoManager videoManager, BannerManager bannerManager, ViewGroup bannerContainer, int requestMode) {
        super(context, appId, sAdType, lyConfig, "fmobi", adSpaceId, adapterConfigs, adContainer, insertManager, videoManager, bannerManager, bannerContainer);
        this.requestMode = requestMode;
        container = adContainer;
        config = lyConfig;
        // The request is started last, after the fields are stored, so a reply that arrives at
        // once finds config and container already set. lyConfig must not be null, because its id
        // and ad space id are read here.
        AdCache.getInstance(context).request(appId, adType, context, responseListener, errorListener, requestMode, lyConfig.getId(), lyConfig.getAdSpaceId());
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {

        if (insertView != null) {
            insertView.destroy();
            insertManager.adapter = null;
        } else {
            LogUtil.log("FmobiAdapter insertview is null");
        }
    }

    /**
     * 创意列表转NativeInfo
     */
    private ArrayList<NativeInfo> toNativeInfos(List<FalEntry.DataBean.AdspaceBean.CreativeBean> creativeBeans, ConfigResponseModel.Config mBean) {
        // Makes one NativeInfo per creative, in order, filling text and URLs from the ad_native
        // key/value pairs. Unknown keys are skipped, and a later pair for the same target
        // overwrites an earlier one, so "img" and "image" both set the image URL and the last of
        // them wins. Positions are 1-based: three creatives get 1, 2 and 3. Null or empty input
        // gives an empty list.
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


    private ArrayList<LyNativeADInfo> toLyNativeInfos(List<FalEntry.DataBean.AdspaceBean.CreativeBean> creativeBeans, ConfigResponseModel.Config mBean) {
        // Same mapping as toNativeInfos but into LyNativeADInfo, with the description going to
        // desc. Each info also starts with show set to false and a fixed ad logo URL.
        ArrayList<LyNativeADInfo> list = new ArrayList<>();
        if (creativeBeans != null && creativeBeans.size() > 0) {
            for (int i = 0; i < creativeBeans.size(); i++) {
                FalEntry.DataBean.AdspaceBean.CreativeBean creativeBean = creativeBeans.get(i);
                LyNativeADInfo info = new LyNativeADInfo();
                List<FalEntry.DataBean.AdspaceBean.CreativeBean.AdNativeBean> adNativeBeanList = creativeBean.getAd_native();
                for (int j = 0; j < adNativeBeanList.size(); j++) {
                    FalEntry.DataBean.AdspaceBean.CreativeBean.AdNativeBean adNativeBean = adNativeBeanList.get(j);
                    String index_value = adNativeBean.getIndex_value();
                    if ("description".equals(index_value)) {
                        info.setDesc(adNativeBean.getRequired_value());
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
                info.setShow(false);
                info.setAdLogoUrl("http://cdn.adsdk.example/logo.png");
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
        // Takes the first creative of each adspace, in order, and drops any whose cid has already
        // been taken. For adspaces whose first creatives have cids 7, none, 7 and 9, the result
        // holds the creatives with cids 7 and 9, in that order. cids.contains compares with
        // equals, so a null cid is kept once like any other value. Null or empty input returns an
        // empty list.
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
