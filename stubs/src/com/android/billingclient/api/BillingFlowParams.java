// Stand-in for com.android.billingclient (Play Billing 1.x API); the served 4.x+ has another API.
package com.android.billingclient.api;

/**
 * Unlike the library's getSku and getSkuType, this stub exposes no getters.
 */
public class BillingFlowParams {
    String sku;
    String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            params.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
