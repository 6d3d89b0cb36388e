// Stand-in for com.android.billingclient (Play Billing 1.x API); the served 4.x+ has another API.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
