// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless the response code is OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
