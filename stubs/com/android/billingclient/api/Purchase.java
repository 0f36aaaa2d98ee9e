/*
 * Stand-in for Google Play Billing 1.x's Purchase (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        // Built from the SKU here; Play Billing returns the token Google issued.
        return "token." + mSku;
    }

    public static class PurchasesResult {
        private final int mCode;
        private final List<Purchase> mList;

        PurchasesResult(int code, List<Purchase> list) {
            mCode = code;
            mList = list;
        }

        public int getResponseCode() {
            return mCode;
        }

        public List<Purchase> getPurchasesList() {
            return mList;
        }
    }
}
