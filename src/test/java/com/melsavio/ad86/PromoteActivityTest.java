/*
 * Drives the promotion screen and the screens it leads to, with billing either connected or not.
 * open optionally starts billing and waits until four subscription details are loaded, then clears
 * started services and builds the activity. The connected test follows buy through the
 * subscription picker to the main screen. The unconnected test covers the web purchase, the free
 * offer, the view-intent purchase and the no-thanks route to GoogleAdActivity. A third test checks
 * that the splash ad follows the locale and the start-app setting. tearDown destroys whichever
 * activity controller is current and restores the US locale.
 */
package com.melsavio.ad86;

import static com.melsavio.ad86.AppTestSupport.nextStarted;
import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsavio.ad86.event.EventFinish;
import com.melsavio.ad86.event.GooglePlusPurchResult;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.PreferencesUtils;
import com.melsavio.stub.AccountServer;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PromoteActivityTest {
    private AccountServer mServer;
    private ActivityController<PromoteActivity> mController;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        mController.destroy();
        Locale.setDefault(Locale.US);
        AppTestSupport.reset(mServer);
    }

    private PromoteActivity open(boolean connected) throws InterruptedException {
        if (connected) {
            GoogleBillingUtils.get().init(App.mApp);
            // Waiting for exactly four details means the picker later lists the full set.
            waitFor(() -> GoogleBillingUtils.get().getSkuDetailsList().size() == 4);
        }
        // Clearing services started before the activity means getNextStartedService sees only what
        // the screen itself starts.
        shadowOf(App.mApp).clearStartedServices();
        mController = Robolectric.buildActivity(PromoteActivity.class).setup();
        return mController.get();
    }

    @Test
    public void connectedBillingRoutes() throws Exception {
        PromoteActivity activity = open(true);
        assertEquals(activity.getString(R.string.plus_login_google), ((android.widget.TextView) activity.findViewById(R.id.plus_home_go_login)).getText().toString());
        assertEquals(5, ((ListView) activity.findViewById(R.id.lv_feature)).getAdapter().getCount());
        // The screen reports its own name as a tracked action to the server; the test waits until
        // the server has recorded it.
        waitFor(() -> mServer.trackActions().stream().anyMatch(a -> "PromoteActivity".equals(a.optString("name"))));

        activity.findViewById(R.id.plus_home_buy).performClick();
        Intent plus = nextStarted(activity);
        assertEquals(GooglePlusActivity.class.getName(), plus.getComponent().getClassName());

        // the picker lists the subscriptions and buys one, which billing answers unpaid
        ActivityController<GooglePlusActivity> picker = Robolectric.buildActivity(GooglePlusActivity.class, plus).setup();
        ListView skus = picker.get().findViewById(R.id.lv_sku);
        assertEquals(4, skus.getAdapter().getCount());
        // Tapping the first subscription runs a purchase that billing answers unpaid, so the
        // picker must stay open after the looper idles.
        skus.performItemClick(skus, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(picker.get().isFinishing());
        // Posting a successful purchase result on the EventBus finishes the picker. The promotion
        // screen has then finished and started MainActivity as well.
        EventBus.getDefault().post(new GooglePlusPurchResult(true));
        assertTrue(picker.get().isFinishing());
        picker.destroy();

        assertTrue(activity.isFinishing());
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void unconnectedBillingAndWebRoutes() throws Exception {
        PromoteActivity activity = open(false);
        activity.findViewById(R.id.plus_home_buy).performClick();
        // Without a billing connection, buy starts the service with the checkVip extra and opens
        // the vip_url page.
        assertEquals("checkVip", shadowOf(activity).getNextStartedService().getStringExtra("extra_intent"));
        assertEquals(activity.getString(R.string.vip_url), nextStarted(activity).getDataString());

        // no Play Store here: the free offer opens FreeVipActivity
        activity.findViewById(R.id.plus_home_free).performClick();
        assertEquals(FreeVipActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Turning the sp_google_pay preference off switches buy to a plain ACTION_VIEW intent.
        PreferencesUtils.putBoolean(activity, "sp_google_pay", false);
        activity.findViewById(R.id.plus_home_buy).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());

        // Back does not finish this screen; only no-thanks leaves, starting GoogleAdActivity and
        // finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.plus_no_thanks).performClick();
        assertEquals(GoogleAdActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ActivityController<GoogleAdActivity> ad = Robolectric.buildActivity(GoogleAdActivity.class).setup();
        // GoogleAdActivity finishes when an EventFinish is posted on the EventBus.
        EventBus.getDefault().post(new EventFinish());
        assertTrue(ad.get().isFinishing());
        ad.destroy();
    }

    @Test
    public void splashAdFollowsSettings() throws Exception {
        // The locale is set before the screen opens, and tearDown restores it to US.
        Locale.setDefault(Locale.CHINA);
        PromoteActivity activity = open(false);
        ViewGroup hubAd = activity.findViewById(R.id.hubAd);
        // The ad view fills hubAd asynchronously, so the test waits for its single child.
        // EventFinish then closes the screen.
        waitFor(() -> hubAd.getChildCount() == 1);
        EventBus.getDefault().post(new EventFinish());
        assertTrue(activity.isFinishing());
        // The first controller is destroyed here because mController is reassigned next, and
        // tearDown destroys only the new one.
        mController.destroy();

        PreferencesUtils.putBoolean(App.mApp, "sp_start_app", false);
        mController = Robolectric.buildActivity(PromoteActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With sp_start_app off, hubAd gets no child yet stays VISIBLE.
        assertEquals(0, ((ViewGroup) mController.get().findViewById(R.id.hubAd)).getChildCount());
        assertEquals(View.VISIBLE, mController.get().findViewById(R.id.hubAd).getVisibility());
    }
}
