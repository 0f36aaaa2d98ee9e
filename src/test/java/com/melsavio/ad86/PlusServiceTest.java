/*
 * Tests PlusService through its three entry points: Messenger messages on its binder, start
 * commands with extras, and broadcasts it reacts to. The service is created once per test and
 * destroyed before the shared reset. queryVip sends message code 110 and reads the isVip flag from
 * the reply. startFrom issues one start command and consumes the next activity the application
 * started, reporting whether it was the promotion screen. The tests cover membership answers, the
 * main-screen route, the promotion frequency and gates, and token refresh on connectivity changes.
 */
package com.melsavio.ad86;

import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.melsavio.ad86.event.UserInfoBean;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.HttpService;
import com.melsavio.ad86.util.LoginUtil;
import com.melsavio.ad86.util.PreferencesUtils;
import com.melsavio.stub.AccountServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlusServiceTest {
    private AccountServer mServer;
    private ServiceController<PlusService> mController;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
        // Only create runs here; each test issues its own start commands or binds.
        mController = Robolectric.buildService(PlusService.class).create();
    }

    @After
    public void tearDown() {
        mController.destroy();
        AppTestSupport.reset(mServer);
    }

    /**
     * Saves a user whose membership expires one day from now (86400000 ms); no phone number is
     * set.
     */
    private static void makeMember() {
        UserInfoBean user = new UserInfoBean();
        user.plus_expire_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        LoginUtil.saveUser(user);
    }

    private boolean queryVip() throws Exception {
        final Bundle[] reply = new Bundle[1];
        Message msg = Message.obtain(null, 110);
        // The reply Messenger posts to the main looper, so waitFor's looper idling is what
        // delivers the answer. The one-element array holds it for the lambda.
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message answer) {
                reply[0] = answer.getData();
            }
        });
        // The service is bound directly through onBind, and its binder is wrapped in a Messenger
        // to send the query.
        new Messenger(mController.get().onBind(new Intent())).send(msg);
        waitFor(() -> reply[0] != null);
        return reply[0].getBoolean("isVip");
    }

    /** A default start from the given entry point; true when it showed the promotion. */
    private boolean startFrom(String from) {
        // Each call consumes the application's next started activity, so one call's start never
        // leaks into the next call's result.
        mController.withIntent(new Intent().putExtra("extra_from", from)).startCommand(0, 1);
        Intent next = shadowOf(App.mApp).getNextStartedActivity();
        return next != null && PromoteActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void queryVipAnswersMembership() throws Exception {
        // a query without a reply address gets no answer, and the service goes on
        new Messenger(mController.get().onBind(new Intent())).send(Message.obtain(null, 110));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(queryVip());
        makeMember();
        assertTrue(queryVip());
    }

    @Test
    public void mainOpensMainScreen() {
        mController.withIntent(new Intent().putExtra("extra_intent", "Main")).startCommand(0, 1);
        Intent next = shadowOf(App.mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MainActivity.EXTRA_SHOW_MAIN, false));
    }

    @Test
    public void promotionFollowsGateAndFrequency() throws Exception {
        // A frequency of 2 means, by the results below, that a promotion appears on every second
        // qualifying start.
        PreferencesUtils.putInt(App.mApp, HttpService.SP_AD_FREQUENCY, 2);
        // the first start refreshes; the promotion waits for the user-info reply and billing
        assertFalse(startFrom(HttpService.AD_HOME));
        // The first start shows nothing. Later starts are checked only once the service has its
        // user-info reply and billing reports initialised, so the results depend only on the
        // counter and the gates.
        waitFor(() -> PlusService.isQuery && GoogleBillingUtils.get().mIsGooglInit);

        // shown on every second qualifying start
        assertTrue(startFrom(HttpService.AD_HOME));
        assertFalse(startFrom(HttpService.AD_HOME));
        assertTrue(startFrom(HttpService.AD_HOME));
        assertFalse(startFrom(HttpService.AD_HOME));

        // an entry point whose key is off shows nothing on its turn
        PreferencesUtils.putBoolean(App.mApp, HttpService.AD_LAUNCH, false);
        // The off-key launch start lands where a showing turn would fall and shows nothing.
        // Because the next home start also shows nothing and the one after shows, the off-key
        // start still took its turn in the count.
        assertFalse(startFrom(HttpService.AD_LAUNCH));
        assertFalse(startFrom(HttpService.AD_HOME));
        assertTrue(startFrom(HttpService.AD_HOME));
        assertFalse(startFrom(HttpService.AD_HOME));

        // on a showing turn: a new user, then a member, sees nothing
        PreferencesUtils.putLong(App.mApp, HttpService.SP_FREE_TIME, 60 * 60 * 1000L);
        assertFalse(startFrom(HttpService.AD_HOME));
        PreferencesUtils.putLong(App.mApp, HttpService.SP_FREE_TIME, 0);
        makeMember();
        assertFalse(startFrom(HttpService.AD_HOME));
        // Besides the starts startFrom already consumed, no other activity was started.
        assertNull(shadowOf(App.mApp).getNextStartedActivity());
    }

    @Test
    public void connectivityChangeRefreshesTokenThenUser() throws Exception {
        // Login goes through the app's real calls, so a token and a user are stored before the
        // broadcast.
        AppTestSupport.login(mServer, "13800000010");
        String oldToken = LoginUtil.getAccessToken();
        App.mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait needs both a new access token and a stored user, and the mobile check shows the
        // user was fetched again for this account.
        waitFor(() -> !oldToken.equals(LoginUtil.getAccessToken()) && LoginUtil.getUserInfo() != null);
        assertEquals("13800000010", LoginUtil.getUserInfo().mobile);
    }

    @Test
    public void timeTickAddsUseTime() {
        // A stored free time of one minute leaves the user counted as new, and a single time-tick
        // broadcast is enough to make isNewUser false.
        PreferencesUtils.putLong(App.mApp, HttpService.SP_FREE_TIME, 60 * 1000L);
        assertTrue(LoginUtil.isNewUser());
        App.mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginUtil.isNewUser());
    }
}
