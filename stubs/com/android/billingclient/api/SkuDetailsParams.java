/*
 * Stand-in for Google Play Billing 1.x's SkuDetailsParams (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> mSkus;

    List<String> getSkusList() {
        return mSkus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = skus;
            return this;
        }

        /**
         * The type is ignored here; Play Billing keeps it for the query.
         */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
