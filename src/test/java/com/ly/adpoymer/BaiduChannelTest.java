/*
 * Drives BaiduAdapter through each ad type it is built with, against a local AdServer. It checks
 * the callbacks that reach one shared Recorder and the views left in the container. Building the
 * adapter starts its request, and the test then waits for the callbacks. One InsertManager and one
 * VideoManager are reused within a test, so a loaded interstitial or video is reached through
 * their adapter field to call show. Tests that depend on countdowns idle the Robolectric main
 * looper by hand, because the close callbacks are posted there.
 */
package com.ly.adpoymer;

import static com.ly.adpoymer.AdTestSupport.configs;
import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.ly.adpoymer.adapter.BaiduAdapter;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.LyNativeADInfo;
import com.ly.adpoymer.util.DensityUtil;
import com.ly.adpoymer.view.FallingLayout;
import com.melsavio.stub.AdServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduChannelTest {
    private AdServer mServer;
    private Activity mActivity;
    private RelativeLayout mContainer;
    /**
     * Shared by every request within a test, so tests clear heard before a new request in order to
     * read only that request's callbacks.
     */
    private final AdTestSupport.Recorder mRecorder = new AdTestSupport.Recorder();
    private final InsertManager mInsertManager = new InsertManager();
    private final VideoManager mVideoManager = new VideoManager();

    @Before
    public void setUp() throws Exception {
        mServer = new AdServer();
        AdCache.serverUrl = mServer.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mContainer = new RelativeLayout(mActivity);
        mActivity.setContentView(mContainer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The first config is passed as the current one and the whole list as the waterfall;
     * mContainer fills both container arguments and a new BannerManager is made per call.
     */
    private BaiduAdapter request(String adType, List<ConfigResponseModel.Config> configs, int position) {
        return new BaiduAdapter(mActivity, "1001", mRecorder, adType, configs.get(0), mContainer, configs, mInsertManager,
                mVideoManager, new BannerManager(), mContainer, position);
    }

    private BaiduAdapter request(String adType, List<ConfigResponseModel.Config> configs) {
        return request(adType, configs, 1);
    }

    @Test
    public void splashWithFallingBodies() throws Exception {
        List<ConfigResponseModel.Config> configs = configs("baidu:5001:1");
        // With craType 1 the splash is expected to contain a FallingLayout, found by its id below.
        configs.get(0).setCraType(1);
        request("_open", configs);
        waitFor(() -> mRecorder.has("display"));
        assertTrue(mRecorder.has("received"));
        assertTrue(mContainer.findViewById(R.id.falling_layout) instanceof FallingLayout);
        ((TextView) mContainer.getChildAt(0)).performClick();
        assertEquals(Arrays.asList("received", "display", "click", "close"), mRecorder.heard);

        // a caller's new splash request is sent again
        mRecorder.heard.clear();
        mContainer.removeAllViews();
        // A new config list for the same space, after emptying the container: display must be
        // heard again, so a repeated splash request is not held back.
        request("_open", configs("baidu:5001:1"));
        waitFor(() -> mRecorder.has("display"));
    }

    @Test
    public void splashCountdownClosesOnce() throws Exception {
        List<ConfigResponseModel.Config> configs = configs("baidu:5002:1");
        configs.get(0).setCraType(4);
        request("_open", configs);
        waitFor(() -> mRecorder.has("display"));
        // Up to 800 rounds of idling and a 10 ms sleep, about 8 s in all, until the countdown
        // posts close; the sleeps let the countdown's real time pass between idles.
        for (int i = 0; i < 800 && !mRecorder.has("close"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, mContainer.getChildCount());
        // After another 1.5 s and one more idle there must still be a single "close", so the
        // countdown cannot report a second close after the first.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(mRecorder.heard, "close"));
    }

    @Test
    public void splashDismissedBySdkStopsCountdown() throws Exception {
        List<ConfigResponseModel.Config> configs = configs("baidu:5002:1");
        configs.get(0).setCraType(4);
        BaiduAdapter adapter = request("_open", configs);
        waitFor(() -> mRecorder.has("display"));
        ((TextView) mContainer.getChildAt(0)).performClick();
        Thread.sleep(6500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(mRecorder.heard, "close"));
        adapter.destroy();
    }

    @Test
    public void interstitialBannerAndVideo() throws Exception {
        request("_insert", configs("baidu:5003:1"));
        waitFor(() -> mInsertManager.adapter != null);
        assertTrue(mRecorder.has("received"));
        // show reports the display and clears InsertManager.adapter, so the same interstitial
        // cannot be shown twice through the manager.
        mInsertManager.adapter.show();
        assertTrue(mRecorder.has("display"));
        assertNull(mInsertManager.adapter);

        mRecorder.heard.clear();
        List<ConfigResponseModel.Config> banner = configs("baidu:5004:1");
        banner.get(0).setWidth(640);
        banner.get(0).setHeight(100);
        request("_banner", banner);
        waitFor(() -> mRecorder.has("display"));
        View adView = mContainer.findViewById(627555);
        assertTrue(adView instanceof AdView);
        // The banner takes the smaller screen side minus 100 dp and keeps the config's 640:100
        // ratio; a narrow side of 320 px at density 1 gives 220 wide and 220 * 100 / 640 = 34
        // high, the integer division dropping the fraction.
        int side = Math.min(mActivity.getResources().getDisplayMetrics().widthPixels, mActivity.getResources().getDisplayMetrics().heightPixels)
                - DensityUtil.dip2px(mActivity, 100);
        assertEquals(side, adView.getLayoutParams().width);
        assertEquals(side * 100 / 640, adView.getLayoutParams().height);

        mRecorder.heard.clear();
        request("_video", configs("baidu:5005:1"));
        waitFor(() -> mRecorder.has("cached"));
        mVideoManager.adapter.show();
        // The whole video sequence arrives during show, in this order, with no idling in between.
        assertEquals(Arrays.asList("cached", "show", "complete", "reward true", "close"), mRecorder.heard);
    }

    @Test
    public void nativesPickedByPositionAndFallback() throws Exception {
        request("_natives", configs("baidu:5006:1"), 1);
        waitFor(() -> mRecorder.has("natives 1"));

        // four ids: position 6 picks the fourth and the second, delivered together; the request
        // threads end afterwards
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        request("_natives", configs("baidu:6001,6002,6003,6004:1"), 6);
        waitFor(() -> mRecorder.has("natives 2"));
        // The titles are compared as a set, because the ids load separately and may be delivered
        // in any order.
        assertEquals(new HashSet<>(Arrays.asList("Baidu ad 6004", "Baidu ad 6002")), titles(mRecorder.ads));
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t)));

        // a shielded title is left out, and a failed id still lets the loaded ads through
        mRecorder.heard.clear();
        List<ConfigResponseModel.Config> shielded = configs("baidu:6001,6002,6003,6004:1", "baidu:5007:1");
        // The keyword "6004" is expected to drop the ad whose title contains it, so three of the
        // four titles remain.
        shielded.get(0).setShieldKeywords("6004");
        request("_natives", shielded, 10);
        waitFor(() -> mRecorder.has("natives 3"));
        assertEquals(new HashSet<>(Arrays.asList("Baidu ad 6001", "Baidu ad 6002", "Baidu ad 6003")), titles(mRecorder.ads));
        mRecorder.heard.clear();
        // The id "bad" fails, yet 6004 still arrives alone in one delivery, and the second config
        // is not used.
        request("_natives", configs("baidu:6001,bad,6003,6004:1", "baidu:5007:1"), 6);
        waitFor(() -> mRecorder.has("natives 1"));
        assertEquals(Collections.singleton("Baidu ad 6004"), titles(mRecorder.ads));

        // when no id loads, the waterfall goes on once
        mRecorder.heard.clear();
        // Every id that is picked fails, so the adapter moves on to config 5007. The sleep and
        // idle give a second delivery time to appear, and heard must still hold exactly one entry.
        request("_natives", configs("baidu:6001,bad,6003,worse:1", "baidu:5007:1"), 6);
        waitFor(() -> mRecorder.has("natives 1"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("natives 1"), mRecorder.heard);
        assertEquals(Collections.singleton("Baidu ad 5007"), titles(mRecorder.ads));
    }

    /**
     * Collects titles into a set, so that comparisons do not depend on delivery order.
     */
    private static Set<String> titles(List<LyNativeADInfo> ads) {
        Set<String> titles = new HashSet<>();
        for (LyNativeADInfo ad : ads) {
            titles.add(ad.getTitle());
        }
        return titles;
    }
}
