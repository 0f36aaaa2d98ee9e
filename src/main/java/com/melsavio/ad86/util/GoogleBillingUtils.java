/*
 * Wraps the Play Billing client in one process-wide object that connects, queries products and
 * purchases, launches purchase flows and reports every outcome. init builds the client and
 * connects; on successful setup the code notifies listeners, reads cached subscription purchases
 * and, only if none are found, asks for subscription product details. Results go into two shared
 * lists kept at one entry per SKU, and are reported both to registered OnGooglePayListener
 * callbacks and through EventBus events (sticky for setup and product info, plain for purchase
 * results). Purchases launch only while connected. stopConnection drops the client and all
 * listeners, so init and listener registration must happen again afterwards.
 */
package com.melsavio.ad86.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melsavio.ad86.event.GooglePlusAleardyPurch;
import com.melsavio.ad86.event.GooglePlusInfo;
import com.melsavio.ad86.event.GooglePlusPurchResult;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class GoogleBillingUtils {
    public static final String TAG = "GoogleBillingUtils";
    public static final boolean DEBUG = true;
    public static final String PRODUCTID_REMOVE_AD = "phoenixos_ad";
    public static final String ACTION_REMOVED_AD = "action_removed_ad";
    public static final String ACTION_SHOW_AD_BUTTON = "ACTION_SHOW_AD_BUTTON";
    public static final String PRODUCTID_LIFE_TIME = "phoenixos_ad";
    public static final String PRODUCTID_ONE_MONTH = "vip_1";
    public static final String PRODUCTID_SIX_MONTH = "vip_6";
    public static final String PRODUCTID_YEAR = "vip_12";
    public static final String PRODUCTID_FREE_USE = "vip_7d";


    public static final String BILLING_TYPE_SUBS = "subs";
    public static final String BILLING_TYPE_INAPP = "inapp";
    /**
     * Created eagerly when the class loads; get() always returns this same instance, so all fields
     * below are shared by every caller.
     */
    private static final GoogleBillingUtils mGoogleBillingUtil = new GoogleBillingUtils();


    /**
     * Built by init and set back to null by stopConnection, which is why startConnection,
     * queryInventory, purchase, consumeAsync and queryPurchasesHistory test it for null first.
     */
    private BillingClient mBillingClient;
    /**
     * SKU ids sent when querying in-app product details; getSkuType also searches this array
     * before the subscription one.
     */
    private String[] inAppSKUS = {
            PRODUCTID_REMOVE_AD,
    };
    private String[] subsSKUS = {
            PRODUCTID_ONE_MONTH,
            PRODUCTID_YEAR,
            PRODUCTID_SIX_MONTH,
            PRODUCTID_FREE_USE};
    /**
     * A HashSet, so registering the same listener twice keeps one entry and callbacks reach
     * listeners in no fixed order.
     */
    private Set<OnGooglePayListener> mOnGooglePayListeners = new HashSet<>();
    /**
     * Holds product details from the latest queries, cleared on every connect and disconnect.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    /**
     * Holds at most one purchase per SKU through addPurchasesList; cleared on every connect and
     * disconnect.
     */
    private List<Purchase> mPurchasesList = new ArrayList<>();
    /**
     * True only between a successful setup callback and a disconnect or stopConnection; purchase
     * and inventory requests are gated on it.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Set true when a single-type purchase query finds purchases or a purchase completes; set
     * false when that query finds none or fails, and by stopConnection.
     */
    public boolean mGooglePlus = false;
    /**
     * Becomes true once the setup callback returns with either result, or as soon as a
     * purchase-history query starts; stopConnection resets it.
     */
    public boolean mIsGooglInit = false;
    /**
     * When true, in-app purchases found by queries are consumed at once and dropped from
     * mPurchasesList.
     */
    private boolean isAutoConsumeAsync = false;
    /**
     * Remembered by purchase so the purchase callback can drop the subscription being replaced
     * from the local list.
     */
    private String mOldSkuId = null;

    public static GoogleBillingUtils get() {
        return mGoogleBillingUtil;
    }


    /**
     * Synchronized so two threads calling init cannot build two clients. The client is built once
     * and reused; a later call after a disconnect only reconnects.
     */
    public synchronized GoogleBillingUtils init(Context activity) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity).setListener(new MyPurchasesUpdatedListener()).build();
        }
        if (!mIsServiceConnected) {
            mGoogleBillingUtil.startConnection();
        }
        return this;
    }


    /**
     * Reports the live connection flag, not mIsGooglInit, so it turns false again after a
     * disconnect.
     */
    public boolean hasInit() {
        return mIsServiceConnected;
    }

    //建立连接
    public void startConnection() {
        // Lists are emptied before connecting so data from an earlier session is never reported
        // after a reconnect, even when the client is missing and the method returns early.
        mSkuDetailsList.clear();
        mPurchasesList.clear();
        if (mBillingClient == null) {
            Logger.e("We want to connect Google Billing but mBillingClient is null");
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Logger.d("onBillingSetupFinished billingResponseCode = " + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    mIsServiceConnected = true;
                    initStateListener(true);
                    // queryPurchases reads synchronously, so mPurchasesList is filled by the next
                    // line. With no subscriptions the list is empty and subscription details are
                    // fetched; with one active subscription the sticky event carries true and
                    // details are not fetched.
                    queryPurchasesSubs();
                    if (mPurchasesList.isEmpty()) {
                        queryInventorySubs();
                    } else {
                        EventBus.getDefault().postSticky(new GooglePlusAleardyPurch(true));
                    }
                } else {
                    // Sticky, so subscribers that register after a failed setup still receive the
                    // false result.
                    EventBus.getDefault().postSticky(new GooglePlusAleardyPurch(false));
                    mIsServiceConnected = false;
                    initStateListener(false);
                }
                mIsGooglInit = true;
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.d("onBillingServiceDisconnected");
                // Only clears the flag; nothing reconnects here, and the next purchase, inventory
                // or purchase-history request calls startConnection instead.
                mIsServiceConnected = false;
            }
        });
    }

    //关闭连接
    public void stopConnection() {
        mSkuDetailsList.clear();
        mPurchasesList.clear();
        // endConnection is called only on a ready client; the client is then dropped so the next
        // init builds a new one.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
        mIsServiceConnected = false;
        mBillingClient = null;
        mIsGooglInit = false;
        mGooglePlus = false;
        cleanListener();
    }

    /**
     * 查询谷歌后台价格等信息
     * inapp
     */
    public void queryInventoryInApp() {
        queryInventory(BILLING_TYPE_INAPP);
    }

    /**
     * 查询谷歌后台价格等信息
     * subs
     */
    public void queryInventorySubs() {
        queryInventory(BILLING_TYPE_SUBS);
    }

    /**
     * * @param skuType::{@link BillingClient.SkuType#SUBS,INAPP}
     */
    private void queryInventory(final String skuType) {
        // Wrapped so executeServiceRequest can run it immediately; when not connected the request
        // is not kept, only a new connection is started.
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    productListener(false);
                    return;
                }
                List<String> skuList = new ArrayList<>();
                // Any type other than inapp or subs yields an empty SKU list.
                if (skuType.equals(BILLING_TYPE_INAPP)) {
                    for (String skuId : inAppSKUS) {
                        skuList.add(skuId);
                    }
                } else if (skuType.equals(BILLING_TYPE_SUBS)) {
                    for (String skuId : subsSKUS) {
                        skuList.add(skuId);
                    }
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                // The result arrives asynchronously in MySkuDetailsResponseListener.
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new MySkuDetailsResponseListener());
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * 购买商品
     *
     * @param activity
     * @param skuId
     * @desc 购买内购商品
     */
    public void purchaseInApp(Activity activity, String skuId) {
        // In-app purchases replace nothing, so an empty old SKU is passed.
        purchase(activity, skuId,
                GoogleBillingUtils.BILLING_TYPE_INAPP, "");
    }

    /**
     * 购买商品
     *
     * @param activity
     * @param skuId
     * @desc 购买订阅商品
     */
    public void purchaseSubs(Activity activity, String skuId, String oldSkuId) {
        // After a successful purchase, purchases whose SKU equals oldSkuId are removed from the
        // local list, as for an upgrade between subscription periods.
        purchase(activity, skuId,
                GoogleBillingUtils.BILLING_TYPE_SUBS, oldSkuId);
    }

    /**
     * * @param skuType::{@link BillingClient.SkuType#SUBS,INAPP}
     */
    private void purchase(Activity activity, String skuId, String skuType, String oldSkuId) {
        // Stored even when no flow is launched, overwriting the value from any earlier call.
        mOldSkuId = oldSkuId;
        Logger.w(mIsServiceConnected + "pruchase = " + skuId);
        // When not connected, listeners get false at once and a reconnect begins; the purchase is
        // not retried, so the caller must start it again.
        if (mIsServiceConnected) {
            if (mBillingClient == null) {
                purchResultListener(false);
                return;
            }
            BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId)
                    .setType(skuType)
                    .build();
            // The outcome is delivered to the MyPurchasesUpdatedListener registered when the
            // client was built in init.
            mBillingClient.launchBillingFlow(activity, params);
        } else {
            purchResultListener(false);
            startConnection();
        }
    }

    /**
     * 消费商品，消费商品后，可以再次购买
     */
    public void consumeAsync(final String purchaseToken) {
        if (mBillingClient != null) {
            // The outcome is only logged by MyConsumeResponseListener; nothing in the local lists
            // changes here.
            mBillingClient.consumeAsync(purchaseToken, new MyConsumeResponseListener());
        }
    }

    public void queryPurchasesInApp() {
        queryPurchasesHistory(BILLING_TYPE_INAPP);
    }

    public void queryPurchasesSubs() {
        queryPurchasesHistory(BILLING_TYPE_SUBS);
    }

    /**
     * 获取购买记录
     *
     * @param skuType
     */
    private void queryPurchasesHistory(final String skuType) {
        mIsGooglInit = true;

        // No client reports init failure; no connection triggers a reconnect without re-running
        // this query; "all" merges both types; any other value queries that one type.
        if (mBillingClient == null) {
            initStateListener(false);
        } else if (!mIsServiceConnected) {
            startConnection();
        } else if (TextUtils.equals(skuType, "all")) {
            mPurchasesList.clear();
            Purchase.PurchasesResult resultInApp = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Purchase.PurchasesResult resultSubs = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

            if (resultInApp != null && resultInApp.getResponseCode() == BillingClient.BillingResponse.OK) {
                List<Purchase> purchasesList = resultInApp.getPurchasesList();
                if (purchasesList != null && purchasesList.size() > 0) {
                    addPurchasesList(purchasesList);
                    // Each consumed purchase is the same object just added, so remove finds and
                    // drops it from mPurchasesList.
                    if (isAutoConsumeAsync) {
                        for (Purchase purchase : purchasesList) {
                            consumeAsync(purchase.getPurchaseToken());
                            mPurchasesList.remove(purchase);
                        }
                    }
                }
            }
            if (resultSubs != null && resultSubs.getResponseCode() == BillingClient.BillingResponse.OK) {
                List<Purchase> purchasesList = resultSubs.getPurchasesList();
                if (purchasesList != null && purchasesList.size() > 0) {
                    addPurchasesList(purchasesList);
                }
            }
        } else {
            // Reads the billing client's local purchase cache synchronously, so results are
            // available on return.
            Purchase.PurchasesResult purchasesResult =
                    mBillingClient.queryPurchases(skuType);
            Logger.i("queryPurchasesCache responseCode = " + purchasesResult.getResponseCode() + ";  purchasesList = " + purchasesResult.getPurchasesList());
            if (purchasesResult != null) {
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                    // A null or empty list counts as no purchase: listeners get false and
                    // mGooglePlus is cleared.
                    if (purchasesList == null || purchasesList.size() == 0) {
                        purchRecordListener(false);
                        mGooglePlus = false;
                    } else {
                        mGooglePlus = true;
                        addPurchasesList(purchasesList);
                        if (isAutoConsumeAsync && purchasesList != null) {
                            for (Purchase purchase : purchasesList) {
                                // Only in-app purchases are consumed; subscriptions stay in the
                                // list.
                                if (skuType.equals(BILLING_TYPE_INAPP)) {
                                    consumeAsync(purchase.getPurchaseToken());
                                    mPurchasesList.remove(purchase);
                                }
                            }
                        }
                        purchRecordListener(true);
                        // Receives the full list returned by the query, including purchases just
                        // consumed above.
                        LoginUtil.uploadGoogleVip(purchasesList);
                    }
                } else {
                    purchRecordListener(false);
                    mGooglePlus = false;
                }
            }
        }
    }

    private void initStateListener(boolean state) {
        for (OnGooglePayListener listeners : mOnGooglePayListeners) {
            // addGoogleListener does not reject null, so each notifier skips null entries in the
            // set.
            if (listeners != null) {
                listeners.onInitListener(state);
            }
        }
    }

    private void purchRecordListener(boolean state) {
        for (OnGooglePayListener listeners : mOnGooglePayListeners) {
            if (listeners != null) {
                listeners.onPurchRecordListener(state);
            }
        }
    }

    private void productListener(boolean state) {
        for (OnGooglePayListener listeners : mOnGooglePayListeners) {
            if (listeners != null) {
                listeners.onProductListener(state);
            }
        }
    }

    /**
     * 购买回调
     */
    private void purchResultListener(boolean state) {
        for (OnGooglePayListener listeners : mOnGooglePayListeners) {
            if (listeners != null) {
                listeners.onPurchResultListener(state);
            }
        }
    }

    /**
     * Runs the request synchronously on the calling thread when connected.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startConnection();
        }
    }

    private String getSkuType(String skuId) {
        // Example: "vip_1" is not in inAppSKUS but is in subsSKUS, so SUBS is returned; an id in
        // neither array gives null.
        if (Arrays.asList(inAppSKUS).contains(skuId)) {
            return BillingClient.SkuType.INAPP;
        } else if (Arrays.asList(subsSKUS).contains(skuId)) {
            return BillingClient.SkuType.SUBS;
        }
        return null;
    }


    public GoogleBillingUtils addGoogleListener(OnGooglePayListener onGooglePayListener) {
        mOnGooglePayListeners.add(onGooglePayListener);
        // Returns the singleton so registration can be chained with other calls.
        return mGoogleBillingUtil;
    }

    public void removeOnQueryFinishedListener(OnGooglePayListener onGooglePayListener) {
        // Null listeners are ignored; removing one that was never added has no effect.
        if (mOnGooglePayListeners != null && onGooglePayListener != null) {
            mOnGooglePayListeners.remove(onGooglePayListener);
        }
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }


    public boolean isAutoConsumeAsync() {
        return isAutoConsumeAsync;
    }


    public void setIsAutoConsumeAsync(boolean isAutoConsumeAsync) {
        this.isAutoConsumeAsync = isAutoConsumeAsync;
    }

    public void cleanListener() {
        if (mOnGooglePayListeners != null) {
            // Also run by stopConnection, so every listener must be registered again after a stop.
            mOnGooglePayListeners.clear();
        }
    }

    /**
     * Each callback receives true on success and false on failure; onInitListener also fires with
     * false when a purchase-history query finds no client.
     */
    public interface OnGooglePayListener {
        //查询可用商品
        void onProductListener(boolean state);

        //购买回调
        void onPurchResultListener(boolean state);

        //获取购买记录
        void onPurchRecordListener(boolean state);

        void onInitListener(boolean state);
    }

    //        查询商品回调
    private class MySkuDetailsResponseListener implements SkuDetailsResponseListener {

        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
            Logger.d("onSkuDetailsResponse = " + responseCode + ";  list = " + list);
            // An OK response with an empty list still counts as success and posts
            // GooglePlusInfo(true).
            if (responseCode == BillingClient.BillingResponse.OK && list != null) {
                addSkuDetailsList(list);
                productListener(true);
                EventBus.getDefault().postSticky(new GooglePlusInfo(true));
            } else {
                productListener(false);
                EventBus.getDefault().postSticky(new GooglePlusInfo(false));
            }
        }
    }

    //购买商品回调
    private class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> list) {
            Logger.d("onPurchasesUpdated = " + responseCode + ";  list = " + list);
            // A cancelled or failed flow takes the else branch and reports false to listeners and
            // subscribers.
            if (responseCode == BillingClient.BillingResponse.OK
                    && list != null) {
                mGooglePlus = true;
                if (list != null) {
                    addPurchasesList(list); //加入已经购买商品记录
                }
                // Example: upgrading with oldSkuId "vip_1" to "vip_12" adds the vip_12 purchase
                // above and removes any vip_1 entry here.
                if (mPurchasesList != null && mOldSkuId != null) {
                    for (Iterator<Purchase> iterator = mPurchasesList.iterator(); iterator.hasNext(); ) {
                        Purchase purchase = iterator.next();
                        if (TextUtils.equals(purchase.getSku(), mOldSkuId)) {
                            iterator.remove();
                        }
                    }
                }
                // Posted non-sticky, so only subscribers registered at this moment receive the
                // result.
                EventBus.getDefault().post(new GooglePlusPurchResult(true));
                // Receives only the purchases from this callback, not the whole local list.
                LoginUtil.uploadGoogleVip(list);
                purchResultListener(true);
            } else {
                purchResultListener(false);
                EventBus.getDefault().post(new GooglePlusPurchResult(false));
            }
        }
    }

    //消耗商品，允许再次购买
    private class MyConsumeResponseListener implements ConsumeResponseListener {

        @Override
        public void onConsumeResponse(int responseCode, String s) {
            // The response code is only logged, so a failed consume leaves no trace in state or
            // callbacks.
            Logger.d("onConsumeResponse = " + responseCode + ";  s = " + s);
        }
    }

    /**
     * @desc 加入已经购买商品记录
     **/
    private void addPurchasesList(List<Purchase> purchases) {
        // Example: the list holds a vip_1 purchase with token A and a new vip_1 purchase with
        // token B arrives; A is removed and B appended at the end, so replaced entries move to the
        // end of the list.
        for (Purchase purchase : purchases) {
            for (Iterator<Purchase> iterator = mPurchasesList.iterator(); iterator.hasNext(); ) {
                Purchase p = iterator.next();
                if (TextUtils.equals(p.getSku(), purchase.getSku())) {
                    iterator.remove();
                }
            }
            mPurchasesList.add(purchase);
        }
    }

    /**
     * 及时消耗商品记录，可进行二次消费
     */
    public void consumeRecord() {
        // Sends every stored purchase token to consumeAsync, whatever its type, without removing
        // any entry from mPurchasesList.
        for (Purchase purchase : mPurchasesList) {
            consumeAsync(purchase.getPurchaseToken());
        }
    }

    /**
     * @desc 加入可购买商品记录
     **/
    private void addSkuDetailsList(List<SkuDetails> skuDetails) {
        // The first pass removes stored entries matching any incoming SKU, the second appends all
        // incoming ones, so duplicate SKUs within a single incoming list are both kept.
        for (SkuDetails skuDetails1 : skuDetails) {
            for (Iterator<SkuDetails> iterator = mSkuDetailsList.iterator(); iterator.hasNext(); ) {
                SkuDetails skuDetails2 = iterator.next();
                if (TextUtils.equals(skuDetails2.getSku(), skuDetails1.getSku())) {
                    iterator.remove();
                }
            }
        }

        for (SkuDetails skuDetails1 : skuDetails) {
            mSkuDetailsList.add(skuDetails1);
        }
    }

    public List<SkuDetails> getSkuDetailsList() {
        // Returns the internal list itself, so changes by callers alter the shared state and later
        // clears empty the caller's reference too.
        return mSkuDetailsList;
    }

    public List<Purchase> getPurchasesList() {
        // Also the live internal list; it is cleared by every startConnection and stopConnection.
        return mPurchasesList;
    }
}
