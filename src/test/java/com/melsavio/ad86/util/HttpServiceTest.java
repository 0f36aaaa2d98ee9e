/*
 * Tests HttpService against the local AccountServer. A config fetch saves the ad settings in
 * preferences whatever the order of its entries. It shows UpdateWindow only to a non-member whose
 * version lies in the force_update range, and only while "qemu.hw.mainkeys" is "0". Further tests
 * check four more cases. A token the server denies is refreshed and the request still succeeds. A
 * login answered with an HTML page fails and keeps the saved token. A request with no network
 * shows the network toast. An expired or unreadable plan date is not VIP. tearDown closes the
 * UpdateWindow singleton so it cannot leak into the next test.
 */
package com.melsavio.ad86.util;

import static com.melsavio.ad86.AppTestSupport.login;
import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melsavio.ad86.App;
import com.melsavio.ad86.AppTestSupport;
import com.melsavio.ad86.event.AccessTokenInfoBean;
import com.melsavio.ad86.event.UserInfoBean;
import com.melsavio.ad86.widget.UpdateWindow;
import com.melsavio.stub.AccountServer;
import com.melsavio.updateconfig.SDKConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    private AccountServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (UpdateWindow.getInstance().isShowing()) {
            UpdateWindow.getInstance().dismiss();
        }
        AppTestSupport.reset(mServer);
    }

    /**
     * A one-element array serves as a mutable flag the anonymous callback can set. Either outcome
     * ends the wait, because the tests only need the request finished.
     */
    private void fetchUser() throws InterruptedException {
        final boolean[] done = new boolean[1];
        HttpService.getInstance().getUserInfo(new HttpService.CZCallBack<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean bean) {
                done[0] = true;
            }

            @Override
            public void onFail(String code) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void configIsSavedWhateverTheOrderAndUpdateShowsToNonMembers() throws Exception {
        // Version 2.1 lies inside the "2.0-2.1" force_update range set below.
        ShadowSystemProperties.override("ro.phoenix.version.code", "2.1");
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        // ad_control's value is itself a JSON object escaped inside a string, so it is parsed a
        // second time.
        mServer.setConfig("[{\"name\":\"force_update\",\"value\":\"2.0-2.1\"},"
                + "{\"name\":\"ad_control\",\"value\":\"{\\\"isShowAd\\\":false,\\\"adFrequency\\\":3,\\\"isStartApp\\\":false}\"}]");
        HttpService.getInstance().getConfig();
        // The preference's default is true here, so reading false shows the config has been
        // applied.
        waitFor(() -> !PreferencesUtils.getBoolean(App.mApp, HttpService.SP_AD_IS_SHOW, true));
        assertEquals(3, PreferencesUtils.getInt(App.mApp, HttpService.SP_AD_FREQUENCY, 1));
        assertFalse(PreferencesUtils.getBoolean(App.mApp, HttpService.SP_START_APP, true));
        // No entry in this config names Google Pay, yet the flag reads true against a default of
        // false.
        assertTrue(PreferencesUtils.getBoolean(App.mApp, HttpService.SP_GOOGLE_PAY, false));
        // With hardware keys reported ("1"), no update window appears even though the version is
        // listed.
        assertFalse(UpdateWindow.getInstance().isShowing());

        // with the navigation bar shown, a non-member on a listed version gets the update window
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        HttpService.getInstance().getConfig();
        waitFor(() -> UpdateWindow.getInstance().isShowing());
        UpdateWindow.getInstance().dismiss();

        // a member does not
        mServer.grantPlus("13800000003", System.currentTimeMillis() + 86400000L);
        login(mServer, "13800000003");
        // Fetches the user's profile so that membership is known before the config arrives.
        fetchUser();
        // Set back to true so that waiting for false below proves this later config fetch has
        // finished.
        PreferencesUtils.putBoolean(App.mApp, HttpService.SP_AD_IS_SHOW, true);
        HttpService.getInstance().getConfig();
        waitFor(() -> !PreferencesUtils.getBoolean(App.mApp, HttpService.SP_AD_IS_SHOW, true));
        assertFalse(UpdateWindow.getInstance().isShowing());
    }

    @Test
    public void deniedTokenIsRefreshed() throws Exception {
        login(mServer, "13800000004");
        String oldToken = LoginUtil.getAccessToken();
        mServer.expireAccessTokens();
        fetchUser();
        // Waits until the saved token differs from the old one, which shows the refresh took
        // place.
        waitFor(() -> !oldToken.equals(LoginUtil.getAccessToken()));
        assertNotEquals(null, LoginUtil.getAccessToken());
        // The user is cleared, and a second fetch must reload the mobile number using the
        // refreshed token.
        LoginUtil.saveUser(null);
        fetchUser();
        assertEquals("13800000004", LoginUtil.getUserInfo().mobile);
    }

    @Test
    public void loginAnswerThatIsNoTokenFailsAndKeepsTheLogin() throws Exception {
        login(mServer, "13800000011");
        String token = LoginUtil.getAccessToken();
        // a server that answers with a page instead of a token
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        SDKConfig config = SDKConfig.getsInstance();
        // SDKConfig keeps its keys but now points at the HTML server, whose 200 answer is no
        // token.
        config.init("http://localhost:" + page.getAddress().getPort(), config.getAPI_KEY(), config.getSECRET_KEY());
        final boolean[] failed = new boolean[1];
        HttpService.getInstance().getLogin("13800000011", "123456", new HttpService.CZCallBack<AccessTokenInfoBean>() {
            @Override
            public void onSuccess(AccessTokenInfoBean bean) {
            }

            @Override
            public void onFail(String code) {
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0]);
        page.stop(0);
        assertEquals(token, LoginUtil.getAccessToken());
    }

    @Test
    public void noAnswerWithoutNetworkShowsNetworkToast() throws Exception {
        // With the server stopped and no active network reported, the request gets no answer at
        // all.
        mServer.stop();
        ConnectivityManager cm = (ConnectivityManager) App.mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        fetchUser();
        waitFor(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // Restarted so that tearDown can reset the server.
        mServer.start();
    }

    @Test
    public void expiredPlanIsNotVip() {
        UserInfoBean user = new UserInfoBean();
        // Written in the "yyyy-MM-dd HH:mm:ss" form one minute (60,000 ms) in the past, so the
        // plan has just run out.
        user.plus_expire_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        LoginUtil.saveUser(user);
        assertFalse(LoginUtil.isCZPlus());
        assertFalse(LoginUtil.isVip());
        // A date that cannot be parsed must count as not VIP rather than throw.
        user.plus_expire_at = "not a date";
        LoginUtil.saveUser(user);
        assertFalse(LoginUtil.isVip());
        // The saved user carries no token, so none is reported.
        assertNull(LoginUtil.getAccessToken());
    }
}
