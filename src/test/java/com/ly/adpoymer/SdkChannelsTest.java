/*
 * Covers the adapters that wrap other SDKs, namely BaiduNativeAdapter for "bdzxr", IflytekAdapter
 * for "xfzxr" and UnityAdapter, and it covers the event wiring of LyNativeADInfo. Each adapter
 * starts its request when it is built and reports through the shared Recorder. Interstitial and
 * video adapters are then reached through the shared InsertManager and VideoManager to call show.
 * Timed closes are driven by advancing the Robolectric main looper. The native-info test passes a
 * hand-written NativeUnifiedADData that captures the listener the library registers, so the test
 * can fire SDK events itself.
 */
package com.ly.adpoymer;

import static com.ly.adpoymer.AdTestSupport.configs;
import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ly.adpoymer.adapter.BaiduAdapter;
import com.ly.adpoymer.adapter.BaiduNativeAdapter;
import com.ly.adpoymer.adapter.IflytekAdapter;
import com.ly.adpoymer.adapter.UnityAdapter;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.LyNativeADInfo;
import com.ly.adpoymer.view.BannerAdView;
import com.melsavio.stub.AdServer;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkChannelsTest {
    private AdServer mServer;
    private Activity mActivity;
    private FrameLayout mContainer;
    private final AdTestSupport.Recorder mRecorder = new AdTestSupport.Recorder();
    private final InsertManager mInsertManager = new InsertManager();
    private final VideoManager mVideoManager = new VideoManager();

    @Before
    public void setUp() throws Exception {
        mServer = new AdServer();
        AdCache.serverUrl = mServer.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mContainer = new FrameLayout(mActivity);
        mActivity.setContentView(mContainer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void bdzxrDrawsBaiduAdsInLibraryViews() throws Exception {
        // configs is called twice, so the current config and the first list element match in
        // content but are separate objects.
        new BaiduNativeAdapter(mActivity, "1001", mRecorder, "_open", configs("bdzxr:7001:4").get(0), mContainer,
                configs("bdzxr:7001:4"), mInsertManager, mVideoManager, new BannerManager(), mContainer, 1);
        waitFor(() -> mRecorder.has("display"));
        // The ad is drawn in the library's own layout, so its title shows in the library's title
        // view.
        TextView title = mContainer.findViewById(R.id.ly_txt_banner_title);
        assertEquals("Baidu ad 7001", title.getText().toString());
        // Advancing the clock by 5 s lets the splash close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(mRecorder.has("close"));

        mRecorder.heard.clear();
        new BaiduNativeAdapter(mActivity, "1001", mRecorder, "_banner", configs("bdzxr:7002:1").get(0), mContainer,
                configs("bdzxr:7002:1"), mInsertManager, mVideoManager, new BannerManager(), mContainer, 1);
        waitFor(() -> mRecorder.has("display"));
        assertTrue(mContainer.getChildAt(0) instanceof BannerAdView);

        mRecorder.heard.clear();
        // No container is passed for the interstitial; it is loaded first and displayed only when
        // show is called through InsertManager.
        new BaiduNativeAdapter(mActivity, "1001", mRecorder, "_insert", configs("bdzxr:7003:1").get(0), null,
                configs("bdzxr:7003:1"), mInsertManager, mVideoManager, new BannerManager(), mContainer, 1);
        waitFor(() -> mRecorder.has("received"));
        mInsertManager.adapter.show();
        waitFor(() -> mRecorder.has("display"));
    }

    @Test
    public void xfzxrBannerAndItsFailure() throws Exception {
        new IflytekAdapter(mActivity, "1001", mRecorder, "_banner", configs("xfzxr:8001:2").get(0), mContainer,
                configs("xfzxr:8001:2"), mInsertManager, mVideoManager, new BannerManager(), mContainer, 1);
        waitFor(() -> mRecorder.has("display"));
        assertEquals("iFlytek ad 8001", ((TextView) mContainer.findViewById(R.id.ly_txt_banner_title)).getText().toString());

        // The failure message must name the id, giving "failed no ad for bad".
        List<ConfigResponseModel.Config> failing = configs("xfzxr:bad:2");
        new IflytekAdapter(mActivity, "1001", mRecorder, "_banner", failing.get(0), mContainer,
                failing, mInsertManager, mVideoManager, new BannerManager(), mContainer, 1);
        waitFor(() -> mRecorder.has("failed no ad for bad"));
    }

    @Test
    public void unityVideoRewardedUnlessSkipped() throws Exception {
        // The video adapters get null for both containers, since nothing is placed in a container
        // before show.
        new UnityAdapter(mActivity, "1234567", mRecorder, "_video", configs("unity:rewardedVideo:1").get(0), null,
                configs("unity:rewardedVideo:1"), mInsertManager, mVideoManager, new BannerManager(), null, 1);
        waitFor(() -> mRecorder.has("cached"));
        mVideoManager.adapter.show();
        // Advancing by 3 s lets the video play to its end, which yields complete and reward true
        // before close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("cached", "show", "complete", "reward true", "close"), mRecorder.heard);

        mRecorder.heard.clear();
        new UnityAdapter(mActivity, "1234567", mRecorder, "_video", configs("unity:levelEnd:1").get(0), null,
                configs("unity:levelEnd:1"), mInsertManager, mVideoManager, new BannerManager(), null, 1);
        waitFor(() -> mRecorder.has("cached"));
        mVideoManager.adapter.show();
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The last child of the content view is clicked as the player's skip control, so the
        // skipped video reports neither complete nor a reward.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals(Arrays.asList("cached", "show", "close"), mRecorder.heard);
    }

    @Test
    public void nativeInfoEventsReachTheListener() throws Exception {
        // A one-slot array receives the listener the library sets on the ad, so the test can fire
        // SDK events through it.
        final NativeADEventListener[] sdk = new NativeADEventListener[1];
        LyNativeADInfo zxr = new LyNativeADInfo();
        zxr.setRation("zxrold");
        zxr.setmBean(configs("gdt:9001:1").get(0));
        zxr.setOrigin(new UnifiedAd() {
            @Override
            public void setNativeAdEventListener(NativeADEventListener listener) {
                sdk[0] = listener;
            }
        });
        // The listener is set after binding, and the events fired later still reach it.
        zxr.bindAdToView(mActivity, new NativeAdContainer(mActivity), Collections.<View>emptyList());
        zxr.setNativeInfoListener(mRecorder);
        sdk[0].onADExposed();
        sdk[0].onADClicked();
        // The recorder keeps the error's message, not its code, and the third event sent to the
        // server carries it as msg.
        sdk[0].onADError(new AdError(6000, "no fill"));
        assertEquals(Arrays.asList("exposed", "clicked", "error no fill"), mRecorder.heard);
        waitFor(() -> mServer.events().size() == 3);
        assertEquals("no fill", mServer.events().get(2).optString("msg"));

        // a Baidu native ad binds through NativeAdBinder
        mRecorder.heard.clear();
        new BaiduAdapter(mActivity, "1001", mRecorder, "_natives", configs("baidu:9002:1").get(0), mContainer,
                configs("baidu:9002:1"), mInsertManager, mVideoManager, new BannerManager(), mContainer, 1);
        waitFor(() -> mRecorder.has("natives 1"));
        LyNativeADInfo baidu = mRecorder.ads.get(0);
        TextView item = new TextView(mActivity);
        // exposed must be heard right after the listener is set, with no idling, and a click on
        // the view given as click view must report clicked without any error.
        baidu.bindAdToView(mActivity, new NativeAdContainer(mActivity), Collections.<View>singletonList(item));
        baidu.setNativeInfoListener(mRecorder);
        assertTrue(mRecorder.has("exposed"));
        item.performClick();
        assertTrue(mRecorder.has("clicked"));
        assertFalse(mRecorder.heard.stream().anyMatch(e -> e.startsWith("error")));
    }

    /** A GDT ad as the SDK would hand it over. */
    private abstract static class UnifiedAd implements NativeUnifiedADData {
        @Override
        public String getTitle() {
            return "GDT ad";
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public String getImgUrl() {
            return "";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
        }
    }
}
