/*
 * Tests GoogleBillingUtils against BillingClient and the AccountServer. A listener records each
 * callback as a "name state" string in mHeard, and the tests wait for those strings to appear.
 * When the account owns nothing, several things are checked together. The four products load, and
 * the record check reports false. A purchase fails, the user does not become VIP, and nothing is
 * uploaded. When BillingClient.setTestPurchases gives the account a subscription, the record check
 * passes at once, and buying that SKU makes the user VIP. The purchase then reaches the server.
 */
package com.melsavio.ad86.util;

import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.melsavio.ad86.App;
import com.melsavio.ad86.AppTestSupport;
import com.melsavio.ad86.event.GooglePlusInfo;
import com.melsavio.stub.AccountServer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingUtilsTest {
    private AccountServer mServer;
    /**
     * Shared with the waitFor conditions, which poll it until the expected callback string shows
     * up.
     */
    private final List<String> mHeard = new ArrayList<>();
    private final GoogleBillingUtils.OnGooglePayListener mListener = new GoogleBillingUtils.OnGooglePayListener() {
        @Override
        public void onProductListener(boolean state) {
            mHeard.add("product " + state);
        }

        @Override
        public void onPurchResultListener(boolean state) {
            mHeard.add("purchase " + state);
        }

        @Override
        public void onPurchRecordListener(boolean state) {
            mHeard.add("record " + state);
        }

        @Override
        public void onInitListener(boolean state) {
            mHeard.add("init " + state);
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // AppTestSupport.reset gets the server so the next test starts without this test's login,
        // purchases or uploads.
        AppTestSupport.reset(mServer);
    }

    /**
     * Builds an activity for the purchase flows and starts billing on the application context,
     * then blocks until init reports true.
     */
    private Activity connect() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleBillingUtils.get().init(App.mApp).addGoogleListener(mListener);
        waitFor(() -> mHeard.contains("init true"));
        return activity;
    }

    @Test
    public void unpaidWithoutPurchase() throws Exception {
        Activity activity = connect();
        waitFor(() -> mHeard.contains("product true"));
        assertTrue(mHeard.contains("record false"));
        // Four SKU details come back, the count GoogleBillingUtils asks for.
        assertEquals(4, GoogleBillingUtils.get().getSkuDetailsList().size());
        // The sticky GooglePlusInfo event is posted with success even though nothing is owned.
        assertTrue(EventBus.getDefault().getStickyEvent(GooglePlusInfo.class).isSuccess);

        GoogleBillingUtils.get().purchaseSubs(activity, GoogleBillingUtils.PRODUCTID_ONE_MONTH, "");
        waitFor(() -> mHeard.contains("purchase false"));
        assertFalse(LoginUtil.isVip());
        assertTrue(mServer.googlePurchases().isEmpty());
    }

    @Test
    public void addedPurchaseMakesVipAndIsUploaded() throws Exception {
        // Set before connect, so that the purchase query made while connecting already sees the
        // SKU, as the "record true" check right after connect requires.
        BillingClient.setTestPurchases(GoogleBillingUtils.PRODUCTID_SIX_MONTH);
        Activity activity = connect();
        assertTrue(mHeard.contains("record true"));
        GoogleBillingUtils.get().purchaseSubs(activity, GoogleBillingUtils.PRODUCTID_SIX_MONTH, "");
        waitFor(() -> mHeard.contains("purchase true"));
        assertTrue(LoginUtil.isVip());
        // Waits for two uploads to the server before reading the SKU from the first one.
        waitFor(() -> mServer.googlePurchases().size() == 2);
        assertEquals("vip_6", mServer.googlePurchases().get(0).getJSONArray("purchases").getJSONObject(0).getString("sku"));
    }
}
