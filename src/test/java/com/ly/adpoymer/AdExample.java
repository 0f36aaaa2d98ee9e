/*
 * Drives the ad library's banner waterfall under Robolectric against a local AdServer and prints
 * the callbacks. Each request call parses a two-entry config list and builds the first entry's
 * adapter with a FrameLayout as the container. It then runs the main looper until the listener
 * reports display or failure. The three cases cover a fill from the first entry, a fall-through to
 * the second, and an SDK-channel adapter first.
 */
package com.ly.adpoymer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ly.adpoymer.adapter.BaiduAdapter;
import com.ly.adpoymer.adapter.FmobiAdapter;
import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.interfaces.BannerListener;
import com.ly.adpoymer.json.JsonUtil;
import com.ly.adpoymer.manager.BannerManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.melsavio.stub.AdServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad library as a caller uses it, against the ad server stand-in: mvn -q test -Dtest=AdExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    @Test
    public void banner() throws Exception {
        AdServer server = new AdServer();
        // The server address goes into AdCache.serverUrl before any adapter exists, so their
        // requests reach it.
        AdCache.serverUrl = server.start();
        // Only spaces 2001 and 2002 are added; the second case asks for 9999, which the server
        // lacks.
        server.addSpace("2001", 1);
        server.addSpace("2002", 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== A banner from the first config");
        request(activity, "fmobi", "2001", "fmobizxr");
        System.out.println("== The first config has no fill: the waterfall goes on with the next");
        request(activity, "fmobi", "9999", "fmobizxr");
        System.out.println("== An SDK channel: Baidu's banner, with an unknown place id first");
        request(activity, "baidu", "unknown", "baidu");
        server.stop();
    }

    private static void request(Activity activity, String firstPlatform, String firstSpace, String nextPlatform) throws Exception {
        // Example: request(activity, "fmobi", "2001", "fmobizxr") gives data[0] as fmobi with
        // space 2001 and data[1] as fmobizxr with space 2002.
        String json = "{\"status\":0,\"data\":["
                + "{\"platformId\":\"" + firstPlatform + "\",\"appId\":\"1001\",\"adSpaceId\":\"" + firstSpace + "\",\"id\":1,\"rc\":1,\"drawType\":1},"
                + "{\"platformId\":\"" + nextPlatform + "\",\"appId\":\"1001\",\"adSpaceId\":\"2002\",\"id\":2,\"rc\":1,\"drawType\":2}]}";
        List<ConfigResponseModel.Config> configs = JsonUtil.fromJson(json, ConfigResponseModel.class).getData();
        FrameLayout banner = new FrameLayout(activity);
        // setContentView replaces the previous case's container, so each case starts empty.
        activity.setContentView(banner);
        // A one-element array lets the anonymous listener set the flag, because it can capture
        // only effectively final locals.
        final boolean[] done = new boolean[1];
        BannerListener listener = new BannerListener() {
            @Override
            public void onAdDisplay(String msg) {
                System.out.println("onAdDisplay " + msg);
                done[0] = true;
            }

            @Override
            public void onAdReady(String msg) {
                System.out.println("onAdReady " + msg);
            }

            @Override
            public void onAdClose(String msg) {
                System.out.println("onAdClose " + msg);
            }

            @Override
            public void onAdClick(String msg) {
                System.out.println("onAdClick " + msg);
            }

            @Override
            public void onAdFailed(String msg) {
                System.out.println("onAdFailed " + msg);
                done[0] = true;
            }
        };
        // the first adapter of the list; the waterfall creates the others
        if (firstPlatform.equals("baidu")) {
            new BaiduAdapter(activity, "1001", listener, "_banner", configs.get(0), null, configs, new InsertManager(), new VideoManager(), new BannerManager(), banner, 1);
        } else {
            new FmobiAdapter(activity, "1001", listener, "_banner", configs.get(0), null, configs, new InsertManager(), new VideoManager(), new BannerManager(), banner, 1);
        }
        // The loop runs at most 300 rounds of about 10 ms, roughly 3 seconds. Each idle runs due
        // main-looper tasks so posted callbacks fire, and the limit stops a case that never calls
        // back.
        for (int i = 0; i < 300 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The first child's class name shows which adapter's view filled the container.
        System.out.println("banner shows: " + (banner.getChildCount() > 0 ? banner.getChildAt(0).getClass().getSimpleName() : "nothing"));
    }
}
