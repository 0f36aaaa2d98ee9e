/*
 * Stand-in for Google Play Billing 1.x: only the members that GoogleBillingUtils calls. There is
 * no Play store here: it connects, lists the SKUs it is asked for, owns no purchase unless a test
 * itself calls setTestPurchases, and a purchase flow for anything else answers unpaid.
 * Callbacks arrive on the main thread, as the library delivers them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> sOwned = new ArrayList<>();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;
    private boolean mConnecting;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests only: the subscriptions that the account owns from now on. */
    public static synchronized void setTestPurchases(String... skus) {
        sOwned.clear();
        for (String sku : skus) {
            sOwned.add(new Purchase(sku));
        }
    }

    private static synchronized List<Purchase> owned() {
        return new ArrayList<>(sOwned);
    }

    /**
     * The context is ignored here; the library binds to the Play service with it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * A null listener is accepted here, whereas the library's build throws.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /** As in 1.x: ready answers OK at once, a second call while connecting DEVELOPER_ERROR. */
    public void startConnection(final BillingClientStateListener listener) {
        if (mReady || mConnecting) {
            listener.onBillingSetupFinished(mReady ? BillingResponse.OK : BillingResponse.DEVELOPER_ERROR);
            return;
        }
        mConnecting = true;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            list.add(new SkuDetails(sku));
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, list);
            }
        });
    }

    /** Pays only for an owned SKU; anything else is cancelled unpaid. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : owned()) {
            if (purchase.getSku().equals(params.getSku())) {
                bought.add(purchase);
            }
        }
        final int code = bought.isEmpty() ? BillingResponse.USER_CANCELED : BillingResponse.OK;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(code, bought.isEmpty() ? null : bought);
            }
        });
        return BillingResponse.OK;
    }

    /** Consuming an owned purchase's token removes that purchase; any other token is unavailable. */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code = consume(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_UNAVAILABLE;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    private static synchronized boolean consume(String purchaseToken) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return sOwned.remove(purchase);
            }
        }
        return false;
    }

    /** Owned purchases are subscriptions. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, SkuType.SUBS.equals(skuType) ? owned() : new ArrayList<Purchase>());
    }
}
