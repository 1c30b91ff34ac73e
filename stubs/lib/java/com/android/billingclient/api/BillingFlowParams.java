// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final SkuDetails skuDetails;
    private final String obfuscatedAccountId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, obfuscatedAccountId);
        }
    }
}
