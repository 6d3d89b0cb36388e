// Stand-in for com.android.billingclient (Play Billing 1.x API); the served 4.x+ has another API.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
