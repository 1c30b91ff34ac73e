// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON text, the signature over it and its token. Only
 * BillingTestStore creates purchases.
 */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final String purchaseToken;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = new JSONObject(originalJson).optString("purchaseToken", "");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
