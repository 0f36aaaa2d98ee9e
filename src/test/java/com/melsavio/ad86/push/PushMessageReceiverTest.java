/*
 * Robolectric tests of the push path. PushServiceStandIn hands the app a pass-through JSON
 * message, and the app shows PushWindow only when the message's version, language and channel suit
 * the device. Empty fields in a message are expected to match any device. setUp fixes the system
 * properties and the default locale, so that "3.6.1", "en" and "official" match. tearDown closes
 * any window, because PushWindow.sInstance is static and would otherwise carry over into the next
 * test. Two further tests check that registration adds the version as a user account and that a
 * permission request starts PermissionActivity.
 */
package com.melsavio.ad86.push;

import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melsavio.ad86.App;
import com.melsavio.ad86.AppTestSupport;
import com.melsavio.ad86.R;
import com.melsavio.ad86.widget.PushWindow;
import com.melsavio.stub.AccountServer;
import com.melsavio.updateconfig.SDKConfig;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushServiceStandIn;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private static final String PUSH_URL = "https://www.melsavio.example/news";

    private AccountServer mServer;

    @Before
    public void setUp() throws Exception {
        // the pictures are asked of the stand-in server on this machine, which has none
        mServer = AppTestSupport.startServer();
        // "0" means the device shows a navigation bar instead of hardware keys.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        // The version code and channel properties are what the messages' version and channel
        // fields are compared with.
        ShadowSystemProperties.override("ro.phoenix.version.code", "3.6.1");
        ShadowSystemProperties.override("ro.phoenix.channel", "official");
        // A US default locale is what lets the "en" language field match.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        if (PushWindow.sInstance != null) {
            PushWindow.sInstance.dismiss();
        }
        mServer.stop();
    }

    /** Delivers the message and lets the receiver's work run. */
    private static void deliver(String content) throws InterruptedException {
        PushServiceStandIn.deliverPassThrough(App.mApp, content);
        // Twenty rounds of idling and 10 ms sleeps, about 200 ms in all, give work done off the
        // main thread, such as fetching the picture, time to post back, and each idle then runs
        // what was posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String message(String version, String lang, String channel) {
        // imgUrl points at the AccountServer's host, so the picture request reaches the server
        // started in setUp.
        return "{\"version\":\"" + version + "\",\"lang\":\"" + lang + "\",\"channel\":\"" + channel
                + "\",\"pushUrl\":\"" + PUSH_URL + "\",\"imgUrl\":\"" + SDKConfig.getsInstance().getHOST() + "/push.png\"}";
    }

    @Test
    public void registrationSetsVersionAccount() throws Exception {
        waitFor(() -> MiPushClient.getAllUserAccount(App.mApp).contains("3.6.1"));
    }

    @Test
    public void matchingMessageShowsWindowAndImageOpensBrowser() throws Exception {
        deliver(message("3.6.1", "en", "official"));
        assertTrue(PushWindow.sInstance.isShowing());
        // Clearing the activities started so far makes the next started activity the one caused by
        // the image click.
        shadowOf(App.mApp).clearNextStartedActivities();

        PushWindow window = PushWindow.sInstance;
        // the image: dismiss, then the browser
        windowView(R.id.push_iv).performClick();
        assertFalse(window.isShowing());
        Intent browser = shadowOf(App.mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PUSH_URL, browser.getDataString());

        // A message with every field empty is expected to show the window again, so that its close
        // button can be clicked.
        deliver(message("", "", ""));
        windowView(R.id.close).performClick();
        assertFalse(PushWindow.sInstance != null && PushWindow.sInstance.isShowing());
    }

    @Test
    public void otherVersionLanguageChannelOrBadPayloadShowsNothing() throws Exception {
        // Each of these three messages differs from the device in one field only, and the fourth
        // cannot be parsed as JSON. None may show the window or crash the receiver.
        deliver(message("3.0.0", "", ""));
        deliver(message("", "zh", ""));
        deliver(message("", "", "beta"));
        deliver("{not json");
        assertTrue(PushWindow.sInstance == null || !PushWindow.sInstance.isShowing());
    }

    @Test
    public void permissionRequestOpensPermissionActivity() {
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
        PushServiceStandIn.requirePermissions(App.mApp, permissions);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(App.mApp).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(permissions, intent.getStringArrayExtra("permissions"));
    }

    /** A view of the overlay that the window added. */
    private static View windowView(int id) {
        // The last view in the window manager's list is taken as the overlay most recently added,
        // which is the push window.
        ShadowWindowManagerImpl wm = Shadow.extract(App.mApp.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        return views.get(views.size() - 1).findViewById(id);
    }
}
