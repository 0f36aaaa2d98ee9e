/*
 * Tests FmobiAdapter and FmobiZxrAdapter against a local AdServer whose ad spaces are registered
 * in setUp. request picks the adapter class from the first config's platformId, so a list that
 * starts with one channel and goes on with the other checks that the waterfall passes from one
 * adapter to the next. Space ids that are not registered, such as 9999, give no ad, which moves
 * the waterfall on or, when no config is left, ends in a failure callback.
 */
package com.ly.adpoymer;

import static com.ly.adpoymer.AdTestSupport.configs;
import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ly.adpoymer.adapter.BaseAdapter;
import com.ly.adpoymer.adapter.FmobiAdapter;
import com.ly.adpoymer.adapter.FmobiZxrAdapter;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.view.BannerAdView;
import com.melsavio.stub.AdServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmobiChannelsTest {
    private AdServer mServer;
    private Activity mActivity;
    private FrameLayout mContainer;
    private final AdTestSupport.Recorder mRecorder = new AdTestSupport.Recorder();
    private final InsertManager mInsertManager = new InsertManager();

    @Before
    public void setUp() throws Exception {
        mServer = new AdServer();
        AdCache.serverUrl = mServer.start();
        // Each space id is registered with the number given; the ids the tests use without
        // registering them get no ad.
        mServer.addSpace("3001", 1);
        mServer.addSpace("3002", 2);
        mServer.addSpace("3003", 3);
        mServer.addSpace("3005", 5);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mContainer = new FrameLayout(mActivity);
        mActivity.setContentView(mContainer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Any platformId other than "fmobi" gets FmobiZxrAdapter with the same arguments; each call
     * has a new VideoManager and BannerManager, while mInsertManager is shared.
     */
    private BaseAdapter request(String adType, List<ConfigResponseModel.Config> configs) {
        ConfigResponseModel.Config first = configs.get(0);
        if (first.getPlatformId().equals("fmobi")) {
            return new FmobiAdapter(mActivity, "1001", mRecorder, adType, first, mContainer, configs, mInsertManager, new VideoManager(), new BannerManager(), mContainer, 1);
        }
        return new FmobiZxrAdapter(mActivity, "1001", mRecorder, adType, first, mContainer, configs, mInsertManager, new VideoManager(), new BannerManager(), mContainer, 1);
    }

    @Test
    public void fmobiBannerAndInterstitial() throws Exception {
        request("_banner", configs("fmobi:3001:1"));
        waitFor(() -> mRecorder.has("display"));
        assertTrue(mRecorder.has("ready"));
        assertTrue(mContainer.getChildAt(0) instanceof BannerAdView);
        // After the display the server must also receive an event of type 2, which arrives
        // asynchronously.
        waitFor(() -> mServer.events().stream().anyMatch(e -> e.optInt("type") == 2));

        mRecorder.heard.clear();
        BaseAdapter insert = request("_insert", configs("fmobi:3002:1"));
        waitFor(() -> mRecorder.has("display"));
        assertTrue(mRecorder.has("received"));
        // The loaded interstitial must be the one held by the shared InsertManager, and destroying
        // it must report dismiss.
        assertSame(insert, mInsertManager.adapter);
        insert.destroy();
        assertTrue(mRecorder.has("dismiss"));
    }

    @Test
    public void fmobiSplashAndNatives() throws Exception {
        request("_open", configs("fmobi:3003:1"));
        waitFor(() -> mRecorder.has("display"));
        // Advancing the main looper by 5 s lets the splash timer close the ad and remove its view
        // from the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(mRecorder.has("close"));
        assertEquals(0, mContainer.getChildCount());

        List<ConfigResponseModel.Config> natives = configs("fmobi:3005:1");
        request("_natives", natives);
        waitFor(() -> mRecorder.has("natives 1"));
        assertEquals("Ad 3005", mRecorder.ads.get(0).getTitle());

        // With templateDrawSwitch set on the same config, the same request must answer through
        // OnAdViewReceived with views instead of ad data.
        natives.get(0).setTemplateDrawSwitch(true);
        request("_natives", natives);
        waitFor(() -> mRecorder.has("views 1"));
    }

    @Test
    public void fmobiZxrViewsAndWaterfall() throws Exception {
        // no fill on the first config: the next one, of the other channel, is drawn in style 2
        request("_banner", configs("fmobi:9999:1", "fmobizxr:3001:2"));
        waitFor(() -> mRecorder.has("display"));
        // In style 2 the banner is drawn in the library layout, whose title view holds the title
        // of the ad for space 3001.
        TextView title = mContainer.findViewById(R.id.ly_txt_banner_title);
        assertEquals("Ad 3001", title.getText().toString());

        mRecorder.heard.clear();
        request("_insert", configs("fmobizxr:3002:4"));
        waitFor(() -> mRecorder.has("display"));
        assertTrue(mInsertManager.adapter instanceof FmobiZxrAdapter);

        // no config left: the listener hears the failure
        request("_insert", configs("fmobizxr:9998:1", "fmobi:9997:1"));
        waitFor(() -> mRecorder.heard.stream().anyMatch(e -> e.startsWith("failed")));
    }

    @Test
    public void answersWithoutAnAdGoOnWithTheWaterfall() throws Exception {
        mServer.addSpace("3004", 4);
        mServer.addUsedUpSpace("3006", 1);
        // a format the channel does not handle, and a space without creatives, in each channel
        for (List<ConfigResponseModel.Config> configs : Arrays.asList(configs("fmobi:3004:1", "fmobizxr:3001:1"),
                configs("fmobi:3006:1", "fmobizxr:3001:1"), configs("fmobizxr:3006:1", "fmobi:3001:1"))) {
            mRecorder.heard.clear();
            // Emptying the container and heard keeps each round's display and failures its own.
            mContainer.removeAllViews();
            request("_banner", configs);
            waitFor(() -> mRecorder.has("display"));
            assertFalse(mRecorder.heard.toString(), mRecorder.heard.stream().anyMatch(e -> e.startsWith("failed")));
        }
    }
}
