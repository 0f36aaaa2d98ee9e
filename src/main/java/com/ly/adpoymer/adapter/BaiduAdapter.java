/*
 * Loads a Baidu ad of the type given by adType (splash, interstitial, banner, native feed or
 * rewarded video) as soon as the adapter is constructed, reports each SDK event through report()
 * and forwards it to the matching BaseAdapter listener. Every load failure and any setup exception
 * reaches handleFailure, which asks nextConfig() for the next waterfall entry and starts it with
 * the same rc, or tells the listener once the list is exhausted. A native feed can fan out to
 * several ad space ids on a thread pool; those callbacks share pendingRequests, nativeAds and
 * drawFeeds, and messageHandler delivers the collected ads when the count reaches zero.
 * Interstitial and video ads register this adapter with their manager when ready, and show()
 * displays them later.
 */
package com.ly.adpoymer.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.ly.adpoymer.R;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.manager.AdRequestState;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.LyNativeADInfo;
import com.ly.adpoymer.util.DensityUtil;
import com.ly.adpoymer.util.ErrorHandler;
import com.ly.adpoymer.util.PrefUtil;
import com.ly.adpoymer.view.AdDisplayHelper;
import com.ly.adpoymer.view.FallingLayout;
import com.ly.adpoymer.view.FeedItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One instance serves one waterfall step; the fields below hold the SDK objects and views that
 * later callbacks, show() and destroy() act on after the constructor has returned.
 */
public class BaiduAdapter extends BaseAdapter{

    /**
     * Countdown label added only for craType 4; each tick of startCountdown rewrites it on the UI
     * thread.
     */
    private TextView skipText;

    /**
     * Set only when the splash is presented with craType 1; onAdDismissed releases and cleans it.
     */
    private FallingLayout fallingLayout;

    /**
     * Starts the request right away and returns before any result; everything after this arrives
     * through SDK callbacks. rc is passed unchanged into handleFailure and into the choice of
     * native ad space ids.
     */
    public BaiduAdapter(final Context context, String appid, Object spaceParam,
                        final String adType, final ConfigResponseModel.Config config,
                        ViewGroup container, List<ConfigResponseModel.Config> configs,
                        InsertManager insertManager, VideoManager videoManager,
                        BannerManager bannerManager, final ViewGroup bannerContainer,
                        final int rc) {
        super(context, appid, adType, config, "baidu", spaceParam, configs, container,
                insertManager, videoManager, bannerManager, bannerContainer);

        // Any exception thrown while building or requesting the ad goes to ErrorHandler, and the
        // waterfall goes on as for a failed load.
        try {
            //设置活动的APPID
            AdView.setAppSid(context, appId);

            // messageHandler reads this class's own config field to choose between template views
            // and plain ad infos; field initializers have already run at this point, so this line
            // is what fills it before any native callback.
            this.config = config;
            if (adType.equals("_open")) {
                // Splash is requested only while this flag is false. Both a successful display and
                // a final failure set it to true, so the later adapters of this request's waterfall
                // skip the splash request; a new request clears it (BaseAdapter).
                if (!PrefUtil.getBoolean(context, "is_not_request_spread")) {
                    //新建开屏广告View
                    com.baidu.mobads.SplashAd splashAd = new com.baidu.mobads.SplashAd(context, container, new SplashAdListener() {
                        //广告被点击
                        @Override
                        public void onAdClick() {
                            report(ClientParam.StatisticsType.ck, config, "0", container);

                            openListener.onAdClick();
                        }

                        //广告加载失败
                        @Override
                        public void onAdFailed(String error) {
                            report(ClientParam.StatisticsType.fl, config, error, null);

                            handleFailure(adType, rc, error, insertManager);
                        }

                        //广告终止
                        @Override
                        public void onAdDismissed() {
                            // the countdown stops, so close is heard once
                            if (countdownExecutor != null) {
                                countdownExecutor.shutdown();
                                countdownExecutor = null;
                            }
                            if (fallingLayout != null) {
                                fallingLayout.release();
                                fallingLayout.clean();
                            }
                            openListener.onAdClose("");
                        }

                        //展示成功
                        @Override
                        public void onAdPresent() {
                            // This listener has no separate ready callback, so the flag is set and
                            // then ar and im are reported back to back, received before display.
                            PrefUtil.putBoolean(context, "is_not_request_spread", true);

                            report(ClientParam.StatisticsType.ar, config, "0", null);
                            openListener.onAdReceived("");
                            report(ClientParam.StatisticsType.im, config, "0", null);
                            openListener.onAdDisplay("");

                            if (config.getCraType() == 1) {
                                // inflate with a root attaches the layout to container and returns
                                // container itself, so findViewById searches the whole container
                                // for the falling layout.
                                View view = LayoutInflater.from(context).inflate(R.layout.activity_falling, container);
                                fallingLayout = view.findViewById(R.id.falling_layout);
                                fallingLayout.addFallingBody(1);
                            }

                            if (config.getCraType() == 4) {
                                // craType 4 adds the skip label and starts the countdown that ends
                                // the splash on its own; see startCountdown.
                                skipText = AdDisplayHelper.createSkipView(context, container);
                                container.addView(skipText);
                                startCountdown();
                            }
                        }
                    }, placementId, true);
                }
            } else if (adType.equals("_insert")) {
                // The interstitial is only loaded here; it is displayed later by show(), which
                // checks isAdReady() first.
                interstitialAd = new InterstitialAd(context, placementId);
                interstitialAd.setListener(new InterstitialAdListener() {
                    //广告被关闭
                    @Override
                    public void onAdDismissed() {
                        insertListener.onAdDismiss("");
                    }

                    //广告成功展示
                    @Override
                    public void onAdPresent() {
                        report(ClientParam.StatisticsType.im, config, "0", null);
                        insertListener.onAdDisplay("");
                    }

                    //广告点击
                    @Override
                    public void onAdClick(InterstitialAd interstitialAd) {
                        report(ClientParam.StatisticsType.ck, config, "0", container);

                        insertListener.onAdClick("");
                    }

                    //广告加载失败
                    @Override
                    public void onAdFailed(String error) {
                        report(ClientParam.StatisticsType.fl, config, error, null);

                        handleFailure(adType, rc, error, insertManager);
                    }

                    //广告就绪
                    @Override
                    public void onAdReady() {
                        report(ClientParam.StatisticsType.ar, config, "0", null);

                        // Lets this adapter be reached through insertManager for show(), which
                        // sets the pointer back to null after showing.
                        insertManager.adapter = BaiduAdapter.this;

                        AdRequestState.isNotRequestInsert = true;

                        insertListener.onAdReceived("");
                    }
                });
                //请求广告
                interstitialAd.loadAd();
            } else if(adType.equals("_banner")) {
                //新建广告
                bannerView = new AdView(context, placementId);
                //设置监听器
                bannerView.setListener(new AdViewListener() {
                    //广告成功展示
                    @Override
                    public void onAdShow(JSONObject info) {
                        report(ClientParam.StatisticsType.im, config, "0", null);

                        AdRequestState.isNotRequestBanner = true;

                        bannerListener.onAdDisplay("");
                    }

                    //广告加载失败
                    @Override
                    public void onAdFailed(String error) {
                        // The failed view is taken out of bannerContainer before the waterfall
                        // moves on, so it doesn't stay in the layout.
                        bannerContainer.removeView(bannerView);

                        report(ClientParam.StatisticsType.fl, config, error, null);

                        handleFailure(adType, rc, error, insertManager);
                    }

                    //资源请求完毕，可以展示
                    @Override
                    public void onAdReady(AdView adView) {
                        report(ClientParam.StatisticsType.ar, config, "0", null);

                        bannerListener.onAdReady("");

                        bannerContainer.invalidate();
                    }

                    //广告被用户主动关闭
                    @Override
                    public void onAdClose(JSONObject info) {
                        bannerListener.onAdClose("");

                        bannerContainer.removeView(bannerView);
                    }

                    @Override
                    public void onAdClick(JSONObject info) {
                        // Clicks are reported against bannerView itself, where the other ad types
                        // pass container.
                        report(ClientParam.StatisticsType.ck, config, "0", bannerView);

                        bannerListener.onAdClick("");
                    }

                    @Override
                    public void onAdSwitch() {

                    }
                });

                bannerView.setId(627555);

                // An explicit size is used only when both configured dimensions are nonzero, which
                // also keeps the division by the configured width below away from zero; otherwise
                // the view gets the container's default layout params.
                if (config.getHeight() != 0 && config.getWidth() != 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    display.getMetrics(dm);

                    // The base length is the shorter screen side, so orientation doesn't change
                    // it, minus the configured height converted from dp; the same expression is
                    // the view's width below.
                    int height = Math.min(dm.widthPixels, dm.heightPixels) - DensityUtil.dip2px(context, config.getHeight());

                    // The height keeps the configured aspect ratio. A 640x100 config gives
                    // 930 * 100 / 640 = 145 px.
                    height = height * config.getHeight() / config.getWidth();

                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            Math.min(dm.widthPixels, dm.heightPixels) - DensityUtil.dip2px(context, config.getHeight()), height );
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bannerContainer.addView(bannerView, rlp);
                } else {
                    bannerContainer.addView(bannerView);
                }

                bannerContainer.invalidate();
            } else if (adType.equals("_natives")) {
                // The ad space id field may hold a comma-separated list, and its length decides
                // how many parallel requests run.
                String[] adSpaceIds = config.getAdSpaceId().split(",");

                //只有一个广告位id，只发起一个请求
                if (adSpaceIds.length == 1) {
                    List<String> list = new ArrayList<>();
                    list.add(adSpaceIds[0]);
                    startNativeRequests(config, rc, 1, list);
                } else if (adSpaceIds.length == 4){
                    //四个广告位id，按rc选取
                    List<String> pickedIds = pickSpaceIds(rc, adSpaceIds.length, adSpaceIds);

                    startNativeRequests(config, rc, pickedIds.size(), pickedIds);
                } else {
                    // Any count other than one or four fails straight to the listener, without
                    // trying the next waterfall entry.
                    nativeListener.onAdFailed("广告位配置不正确");
                }
            } else if (adType.equals("_video")) {
                // The SDK is given context cast to Activity, so a non-Activity context throws here
                // and the catch below treats it as a failed load.
                rewardVideoAd = new RewardVideoAd((Activity) context, placementId, new RewardVideoAd.RewardVideoAdListener() {
                    //视频缓存成功, 可在此回调后进行广告展示
                    @Override
                    public void onVideoDownloadSuccess() {
                        report(ClientParam.StatisticsType.ar, config, "0", null);

                        // Lets this adapter be reached through videoManager for show(), which
                        // clears the pointer again.
                        videoManager.adapter = BaiduAdapter.this;

                        videoListener.onRewardVideoCached();

                        AdRequestState.isNotRequestVideo = true;
                    }

                    @Override
                    public void onVideoDownloadFailed() {

                    }

                    //视频开始播放时被调用
                    @Override
                    public void onAdShow() {
                        videoListener.onAdShow();

                        report(ClientParam.StatisticsType.im, config, "0", null);
                    }

                    //视频广告被点击时调用
                    @Override
                    public void onAdClick() {
                        videoListener.onAdClick();

                        report(ClientParam.StatisticsType.ck, config, "0", container);
                    }

                    //视频播放完成时被调用
                    @Override
                    public void playCompletion() {
                        videoListener.onVideoComplete();
                        // The reward is granted here with the configured amount and name; no other
                        // callback in this listener calls onRewardVerify.
                        videoListener.onRewardVerify(true, config.getVideoRewardAmount(), config.getVideoRewardName());
                    }

                    //视频广告被关闭时调用
                    @Override
                    public void onAdClose(float playScale) {
                        videoListener.onAdClose();
                    }

                    //广告加载失败
                    @Override
                    public void onAdFailed(String reason) {
                        handleFailure(adType, rc, reason, insertManager);
                    }
                });

                rewardVideoAd.load();
            }

        } catch (Exception e) {
            ErrorHandler.getInstance(context).handleException(e);
            // e.getMessage() can be null; handleFailure prefixes it with "", so the listener then
            // receives the text "null".
            handleFailure(adType, rc, e.getMessage(), insertManager);
        }
    }

    /**
     * Moves the waterfall one step: nextConfig() supplies the next entry and requestAds starts it
     * with the same rc and managers; only when no entry is left does the error go to the listener
     * chosen by adType. The manager argument is the interstitial manager from the constructor.
     */
    private void handleFailure(String adType, int rc, String error, InsertManager manager) {
        ConfigResponseModel.Config config = nextConfig();
        if (config != null) {
            requestAds(context, config, manager, videoManager, bannerManager, rc);
        } else {
            if (adType.equals("_natives")) {
                nativeListener.onAdFailed("" + error);
            } else if (adType.equals("_open")) {
                // A final splash failure also sets the flag, so no later adapter of this request
                // requests the splash again.
                PrefUtil.putBoolean(context, "is_not_request_spread", true);
                openListener.onAdFailed("" + error);
            } else if (adType.equals("_banner")) {
                bannerListener.onAdFailed("" + error);
            } else if (adType.equals("_insert")) {
                insertListener.onAdFailed("" + error);
            } else if (adType.equals("_video")) {
                videoListener.onAdFailed("" + error);
            }
        }
    }

    /**
     * Picks ids by walking down from the last one: while rc exceeds total, the id at index total-1
     * is taken and the remainder of rc is handled with one id fewer. With four ids, rc 1-4 gives
     * the single id at index rc-1, rc 6 gives indexes 3 and 1, rc 8 gives 3, 2 and 0, and rc 10
     * gives all four as 3, 2, 1, 0. rc must lie from 1 to 10 here; outside that an index leaves
     * the array and the constructor's catch treats it as a failed load.
     */
    public List<String> pickSpaceIds(int rc, int total, String[] adSpaceIds) {
        ArrayList<String> pickedIds = new ArrayList<>();

        if (rc - total <= 0) {
            pickedIds.add(adSpaceIds[rc - 1]);
        } else {
            pickedIds.add(adSpaceIds[total - 1]);

            pickedIds.addAll(pickSpaceIds(rc - total, total - 1, adSpaceIds));
        }

        return pickedIds;
    }

    //多线程请求
    private void startNativeRequests(ConfigResponseModel.Config config,
                                     int rc, int total,
                                     List<String> adSpaceIds) {
        // One thread per id so the requests start together; each task only issues its SDK request
        // and returns, and results arrive through the listeners.
        ExecutorService exec = new ThreadPoolExecutor(total, total, 0,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        List<RunnableFuture<ArrayList<LyNativeADInfo>>> listsResult = new ArrayList<>();

        // Reset before any task is submitted so the callbacks count down from the number of
        // requests; total equals adSpaceIds.size() at both call sites.
        pendingRequests = total;
        for (int i = 0; i < adSpaceIds.size(); i++) {
            RunnableFuture<ArrayList<LyNativeADInfo>> future = new FutureTask<>(new BaiduNativeTask(config, rc, adSpaceIds.get(i)));
            exec.submit(future);
            listsResult.add(future);
        }
        // the threads end once the submitted requests have run
        exec.shutdown();
    }

    /**
     * Counts native requests still outstanding. Each load or failure decrements it, and
     * messageHandler delivers the ads when it reaches 0.
     */
    private volatile  int pendingRequests = 2;

    /**
     * Seconds shown on the skip label. Each tick shows the value and then decrements it, and at -1
     * the splash finishes, so the label reads 5 down to 0 over six ticks and closes about five
     * seconds after the start.
     */
    private int countdown = 5;

    /**
     * Non-null while a countdown runs; startCountdown only creates one when this is null, and both
     * finishSplash and onAdDismissed shut it down and reset it.
     */
    private ScheduledExecutorService countdownExecutor = null;

    /**
     * Clears the splash container, stops the countdown and sends onAdClose on the UI thread. It is
     * reached from a countdown tick that already runs on the UI thread, so the inner runOnUiThread
     * runs at once.
     */
    private void finishSplash() {
        container.removeAllViews();
        if (countdownExecutor != null) {
            countdownExecutor.shutdown();
            countdownExecutor = null;
        }
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                openListener.onAdClose("");
            }
        });
    }

    /**
     * Ticks every second, starting immediately, on one background thread, and hands each tick to
     * the UI thread because skipText and the container may only be changed there. A call while a
     * countdown is running does nothing.
     */
    public void startCountdown() {
        if (countdownExecutor == null) {
            countdownExecutor = new ScheduledThreadPoolExecutor(1);
            countdownExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            skipText.setText(countdown + " | 跳过");
                            countdown--;
                            if (countdown <= -1) {
                                finishSplash();
                            }
                        }
                    });
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Each BaiduNativeTask overwrites this, so with several ids it holds whichever loader was
     * created last.
     */
    BaiduNative baiduNative;

    /**
     * Plain ad infos collected from every native callback when templateDrawSwitch is off;
     * messageHandler delivers them.
     */
    ArrayList<LyNativeADInfo> nativeAds = new ArrayList<>();

    /**
     * Template feed views collected from every native callback when templateDrawSwitch is on.
     */
    List<FeedItemView> drawFeeds = new ArrayList<>();

    private ConfigResponseModel.Config config;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the adapter, while nativeAnswered posts to it from SDK callbacks. A message carrying
     * num 0 delivers the ads; any other value is ignored.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int num = msg.getData().getInt("num");

            //所有请求都已返回
            if (num == 0) {
                Random random = new Random();

                // In template mode one randomly chosen view gets setiLike(true) before the whole
                // list goes to OnAdViewReceived.
                if (config.isTemplateDrawSwitch()) {
                    if (drawFeeds != null && drawFeeds.size() > 0) {
                        int i = random.nextInt(drawFeeds.size());
                        drawFeeds.get(i).setiLike(true);
                    }

                    if (nativeListener != null) {
                        nativeListener.OnAdViewReceived(drawFeeds);
                    }
                } else {
                    nativeListener.onAdReceived(nativeAds);
                }
            }
        }
    };

    /**
     * One request for a single ad space id. call() returns null at once because the ads come back
     * through the SDK listener, not through the future.
     */
    private class BaiduNativeTask implements Callable<ArrayList<LyNativeADInfo>> {
        ConfigResponseModel.Config config;

        int rc;//位置

        String adSpaceId;

        public BaiduNativeTask(ConfigResponseModel.Config config, int rc, String adSpaceId) {
            this.config = config;

            this.rc = rc;

            this.adSpaceId = adSpaceId;
        }

        public ArrayList<LyNativeADInfo> call() throws Exception {
            return requestAds();
        }

        public ArrayList<LyNativeADInfo> requestAds() throws Exception {
            // The listener captures this task's config and rc, so each answer counts against the
            // shared pendingRequests with the same rc.
            baiduNative = new BaiduNative(context, adSpaceId, new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeLoad(final List<NativeResponse> list) {
                    if (list != null && list.size() > 0) {
                        // sc first holds the raw count for the cache and the ar report; in
                        // template mode the loop below overwrites it per item.
                        config.setSc(list.size());
                        AdCache.getInstance(context).saveNativeAds(context, config, list);

                        report(ClientParam.StatisticsType.ar, config, "0", null);

                        String shieldKeywords = config.getShieldKeywords();
                        List<NativeResponse> newList = list;

                        // With shield keywords set, the ads whose title contains a keyword are left
                        // out; the rest are delivered as an unfiltered list would be.
                        if (!TextUtils.isEmpty(shieldKeywords)) {
                            String[] splits = shieldKeywords.split(",");
                            newList = new ArrayList<>();

                            for (int i = 0; i < list.size(); i++)  {
                                String title = list.get(i).getTitle();
                                boolean shielded = false;
                                for (int j = 0; j < splits.length; j ++) {
                                    if (title.indexOf(splits[j]) != -1) {
                                        shielded = true;
                                    }
                                }
                                if (!shielded) {
                                    newList.add(list.get(i));
                                }
                            }
                        }
                        // In template mode sc holds each item's 1-based position while its
                        // FeedItemView is built, and after the loop it equals the number kept. If
                        // filtering kept nothing, nothing is added and this request counts as
                        // empty.
                        if (config.isTemplateDrawSwitch()) {
                            for (int i = 0; i < newList.size(); i++) {
                                config.setSc(i + 1);
                                FeedItemView feedItemView = new FeedItemView(context, config,
                                        "bdzxr", newList.get(i), nativeListener);
                                drawFeeds.add(feedItemView);
                            }
                        } else {
                            ArrayList<LyNativeADInfo> nativeAdInfos = toNativeAdInfos(newList, config);
                            nativeAds.addAll(nativeAdInfos);
                        }
                    }
                    // Called on every load, including an empty or fully filtered one; the fixed
                    // error text is used only when this was the last answer and nothing has been
                    // collected.
                    nativeAnswered(rc, "无广告返回");
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    report(ClientParam.StatisticsType.fl, config, errorCode.name(), null);

                    nativeAnswered(rc, errorCode.toString());
                }
            });
            RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
            baiduNative.makeRequest(requestParameters);
            return null;
        }
    }

    /**
     * Counts a native request as answered. When all have answered, the loaded ads are delivered;
     * only if none loaded does the waterfall go on, once.
     */
    private void nativeAnswered(int rc, String error) {
        // With two ids, the first answer leaves 1 and posts a message the handler ignores; the
        // second leaves 0 and either starts the waterfall, if nothing was collected, or posts the
        // message that delivers.
        pendingRequests = pendingRequests - 1;
        if (pendingRequests == 0 && drawFeeds.isEmpty() && nativeAds.isEmpty()) {
            handleFailure(adType, rc, error, insertManager);
            return;
        }
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("num", pendingRequests);
        message.setData(bundle);

        messageHandler.sendMessage(message);
    }

    /**
     * Wraps each response with its 1-based position, the original response and the config. The
     * logo URL taken from the response is overwritten further down by a fixed URL, so every info
     * carries that fixed logo.
     */
    private ArrayList<LyNativeADInfo> toNativeAdInfos(List<NativeResponse> infos, ConfigResponseModel.Config config) {
        ArrayList<LyNativeADInfo> lyNativeADInfos = new ArrayList<>();
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                NativeResponse nativeInfo = infos.get(i);
                LyNativeADInfo nativeADInfo = new LyNativeADInfo();
                nativeADInfo.setDesc(nativeInfo.getDesc());
                nativeADInfo.setIconUrl(nativeInfo.getIconUrl());
                nativeADInfo.setImgUrl(nativeInfo.getImageUrl());
                nativeADInfo.setTitle(nativeInfo.getTitle());
                nativeADInfo.setRation("baidu");
                nativeADInfo.setAdLogoUrl(nativeInfo.getAdLogoUrl());
                nativeADInfo.setOrigin(nativeInfo);
                nativeADInfo.setmPosition(i + 1);
                nativeADInfo.setShow(false);

                nativeADInfo.setmBean(config);

                nativeADInfo.setAdLogoUrl("http://cdn.adsdk.example/logo/mob_logo_2x.png");

                lyNativeADInfos.add(nativeADInfo);
            }
        }

        return lyNativeADInfos;
    }

    /**
     * Shows whichever full-screen ad this adapter loaded and then sets the manager's pointer to
     * null. Only the interstitial is checked with isAdReady(); the video is shown whenever the
     * object exists.
     */
    @Override
    public void show() {
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
            videoManager.adapter = null;
        }

        if (interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialAd.showAd((Activity) context);

            insertManager.adapter = null;
        }
    }

    AdView bannerView;

    InterstitialAd interstitialAd;

    RewardVideoAd rewardVideoAd;

    /**
     * Releases the banner view if one was created.
     */
    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
