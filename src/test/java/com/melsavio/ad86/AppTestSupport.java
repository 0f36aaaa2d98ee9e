/*
 * Test helpers shared by the activity and service tests. startServer points the app's SDK config
 * at a freshly started AccountServer, and reset undoes the global state a test leaves behind.
 * waitFor is the one synchronisation primitive: it alternates draining the Robolectric main looper
 * with short sleeps so both posted callbacks and background HTTP threads can finish. login drives
 * the app's real two-step code login and returns only once both replies have arrived.
 */
package com.melsavio.ad86;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.melsavio.ad86.event.AccessTokenInfoBean;
import com.melsavio.ad86.event.TokenInfoBean;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.HttpService;
import com.melsavio.ad86.util.LoginUtil;
import com.melsavio.stub.AccountServer;
import com.melsavio.updateconfig.SDKConfig;

import java.util.function.BooleanSupplier;

/**
 * The stand-in server on loopback, and a bounded wait that runs the main looper.
 */
public class AppTestSupport {

    public static AccountServer startServer() throws Exception {
        // The server is built with the config's own keys, and init runs after start because
        // start's return value becomes the host the app talks to.
        SDKConfig config = SDKConfig.getsInstance();
        AccountServer server = new AccountServer(config.getAPI_KEY(), config.getSECRET_KEY());
        config.init(server.start(), config.getAPI_KEY(), config.getSECRET_KEY());
        return server;
    }

    /** Undoes what the shared singletons keep between tests. */
    public static void reset(AccountServer server) {
        server.stop();
        GoogleBillingUtils.get().stopConnection();
        BillingClient.setTestPurchases();
        LoginUtil.exitLogin();
    }

    /**
     * The condition is checked before each pass, so a condition that is already true returns at
     * once without idling. Otherwise it runs up to 500 rounds of about 10 ms each, roughly five
     * seconds plus idle time, and the final assertTrue turns a timeout into a test failure.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next activity that the given one started, waiting for it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent queued while waiting, and get then consumes it, so a second call
        // waits for a later start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through the app's own calls, with the code that the server issued. */
    public static void login(AccountServer server, String account) throws InterruptedException {
        // A one-element array gives both anonymous callbacks a mutable flag they can share. Both
        // onFail bodies are empty, so a failed step leaves the flag false and the following
        // waitFor fails after its bound.
        final boolean[] done = new boolean[1];
        HttpService.getInstance().getPhoneToken(account, new HttpService.CZCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(TokenInfoBean bean) {
                done[0] = true;
            }

            @Override
            public void onFail(String code) {
            }
        });
        waitFor(() -> done[0]);
        // The flag is cleared before the second request so the next wait cannot pass on the first
        // reply.
        done[0] = false;
        HttpService.getInstance().getLogin(account, server.codeFor(account), new HttpService.CZCallBack<AccessTokenInfoBean>() {
            @Override
            public void onSuccess(AccessTokenInfoBean bean) {
                done[0] = true;
            }

            @Override
            public void onFail(String code) {
            }
        });
        waitFor(() -> done[0]);
    }
}
