/*
 * Exercises library pieces against a local AdServer under Robolectric: JSON mapping of the config
 * and request models, display and click reporting of a BannerAdView, the download folder and
 * install intent of ApkAdHelper, and the height of AdPopupWindow. Each test starts a fresh server
 * in setUp and points the static AdCache.serverUrl at it, so the library's requests during that
 * test go to that server, and tearDown stops it. Reports are sent off the test thread, so tests
 * that check server traffic poll with waitFor instead of asserting at once.
 */
package com.ly.adpoymer;

import static com.ly.adpoymer.AdTestSupport.configs;
import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.helper.ApkAdHelper;
import com.ly.adpoymer.json.JsonUtil;
import com.ly.adpoymer.model.ApkBean;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.FalEntry;
import com.ly.adpoymer.model.LyRequestNativeInfo;
import com.ly.adpoymer.model.NativeInfo;
import com.ly.adpoymer.util.DisplayUtil;
import com.ly.adpoymer.view.AdPopupWindow;
import com.ly.adpoymer.view.BannerAdView;
import com.melsavio.stub.AdServer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {
    private AdServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = new AdServer();
        // serverUrl is static, so each test must overwrite the address left by the previous test
        // before any library call is made.
        AdCache.serverUrl = mServer.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void jsonByKeys() throws Exception {
        // The JSON keys differ from the getters: status is read through getCode, message through
        // getMsg and the inner data through getSc, and the quoted status "3" must come out as the
        // int 3.
        ConfigResponseModel model = JsonUtil.fromJson("{\"status\":\"3\",\"message\":\"ok\",\"data\":[{\"platformId\":\"baidu\","
                + "\"adSpaceId\":\"1,2,3,4\",\"data\":7,\"circleRate\":0.5,\"templateDrawSwitch\":true}]}", ConfigResponseModel.class);
        assertEquals(3, model.getCode());
        assertEquals("ok", model.getMsg());
        ConfigResponseModel.Config config = model.getData().get(0);
        assertEquals("baidu", config.getPlatformId());
        assertEquals(7, config.getSc());
        assertTrue(config.isTemplateDrawSwitch());

        // The reverse direction: toJson must write the fields under the keys aid and os_version,
        // which org.json then reads back.
        LyRequestNativeInfo request = new LyRequestNativeInfo();
        request.setAid("2001");
        request.setOs_version("15");
        JSONObject json = new JSONObject(JsonUtil.toJson(request));
        assertEquals("2001", json.getString("aid"));
        assertEquals("15", json.getString("os_version"));
    }

    @Test
    public void bannerViewRecordsImpressionOnceAndReportsClick() throws Exception {
        // Space 4001 is registered before the request so that the answer carries an ad space with
        // a creative, which the lines below dig out.
        mServer.addSpace("4001", 1);
        // A one-slot array lets the callback lambda store the answer, since a lambda may only
        // capture effectively final locals; waitFor polls until the slot is filled.
        final String[] answer = new String[1];
        AdCache.getInstance(mActivity).request("1001", "_banner", mActivity, r -> answer[0] = r, e -> { }, 1, 1, "4001");
        waitFor(() -> answer[0] != null);
        FalEntry entry = JsonUtil.fromJson(answer[0], FalEntry.class);
        ConfigResponseModel.Config config = configs("fmobizxr:4001:1").get(0);
        // The NativeInfo pairs the first creative of the first ad space in the answer with a
        // config for the same space id, as an adapter would.
        NativeInfo info = NativeInfo.fromCreative(entry.getData().getAdspace().get(0).getCreative().get(0), config);
        AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
        BannerAdView view = new BannerAdView(mActivity, config, "fmobizxr", info, recorder, 2);

        // Binding twice must report the display only once: heard must hold exactly one "display"
        // afterwards.
        view.bindData();
        view.bindData();
        assertEquals(Collections.singletonList("display"), recorder.heard);
        // a second quick tap is neither forwarded nor reported
        view.performClick();
        view.performClick();
        assertEquals(Arrays.asList("display", "click"), recorder.heard);
        // Tracking calls and event reports are asynchronous, so the test polls until the server
        // has both track URLs for aid 4001, exactly one event of type 2 and at least one of type
        // 3.
        waitFor(() -> mServer.tracks().contains("event=0&aid=4001") && mServer.tracks().contains("event=2&aid=4001"));
        waitFor(() -> mServer.events().stream().filter(e -> e.optInt("type") == 2).count() == 1
                && mServer.events().stream().anyMatch(e -> e.optInt("type") == 3));
        // the reports go out in order: once this one is in, a second click report would be too
        AdCache.getInstance(mActivity).send(AdCache.serverUrl + "/event", "{\"type\":0}", null, null);
        // The default of -1 keeps events that have no type field from being counted as type 0, so
        // only the marker sent above ends the wait.
        waitFor(() -> mServer.events().stream().anyMatch(e -> e.optInt("type", -1) == 0));
        assertEquals(1, mServer.events().stream().filter(e -> e.optInt("type") == 3).count());
        // The click also opens the ad with an ACTION_VIEW intent, which Robolectric records on the
        // application instead of starting an activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(mActivity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void apkDownloadStaysInItsFolderAndInstallsThroughFileProvider() throws Exception {
        // as on a device, the public folders are in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ConfigResponseModel.Config config = configs("fmobi:4002:1").get(0);
        // The name "../evil" would leave the download folder, so downloadApk must refuse it and
        // register nothing under that package.
        ApkAdHelper.downloadApk(mActivity, new ApkBean("com.example.evil", "../evil", "http://localhost/evil.apk", config, null));
        assertFalse(ApkAdHelper.apksByPackage.containsKey("com.example.evil"));

        ApkAdHelper.downloadApk(mActivity, new ApkBean("com.example.game", "game", "http://localhost/game.apk", config, null));
        // A plain name is tracked in downloadingApks under the name plus ".apk", and exactly one
        // request must reach the DownloadManager.
        assertTrue(ApkAdHelper.downloadingApks.containsKey("game.apk"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdPoymerDownLoad");
        // The destination must be the AdPoymerDownLoad folder inside the public Downloads
        // directory, which the line at the top of the test placed on external storage.
        assertEquals(new File(folder, "game.apk").getPath(), shadowOf(downloads.getRequest(0)).getDestination().getPath());

        // With app.apk already present in the folder, the next started activity must be the
        // install intent for that file.
        new File(folder, "app.apk").createNewFile();
        ApkAdHelper.downloadApk(mActivity, new ApkBean("com.example.app", "app", "http://localhost/app.apk", config, null));
        Intent install = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        // The file is handed over as a content URI of the file provider under the ad_download
        // path, with the APK MIME type, not as a file URI.
        assertEquals("content://com.melsavio.ad86.fileprovider/ad_download/app.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        waitFor(() -> mServer.events().stream().anyMatch(e -> e.optInt("type") == 5));
    }

    @Test
    public void popupTakesScreenHeight() {
        AdPopupWindow popup = new AdPopupWindow(mActivity);
        popup.setContentView(new View(mActivity));
        popup.showAsDropDown(mActivity.getWindow().getDecorView());
        // Once shown as a drop-down, the popup must be as tall as the second value of
        // getScreenSize, the screen height.
        assertEquals(DisplayUtil.getScreenSize(mActivity)[1], popup.getHeight());
    }
}
