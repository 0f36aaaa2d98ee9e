/*
 * Stand-in for Google Play Billing 1.x's BillingFlowParams (see BillingClient).
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String mSku;

    String getSku() {
        return mSku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        /**
         * Drops the type, where the library's builder keeps it for the flow.
         */
        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
