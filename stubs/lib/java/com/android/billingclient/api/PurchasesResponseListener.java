// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    /** purchases is never null. */
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
