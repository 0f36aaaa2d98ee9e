/*
 * Stand-in for Google Play Billing 1.x's ConsumeResponseListener (see BillingClient).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
