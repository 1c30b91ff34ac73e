// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

/**
 * What the store knows about one product. The stand-in store lists any product id it is asked
 * for, at one fixed price.
 */
public final class SkuDetails {
    static final String PRICE_TEXT = "₩1,000";

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** Formatted price text, e.g. "₩1,000". */
    public String getPrice() {
        return PRICE_TEXT;
    }
}
