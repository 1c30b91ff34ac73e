// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

/**
 * Outcome of a billing call: a BillingClient.BillingResponseCode.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
