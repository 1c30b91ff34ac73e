// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

/**
 * Outcome of a billing call: a BillingClient.BillingResponseCode and a debug text.
 */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
