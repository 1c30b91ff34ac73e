// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Billing client stand-in backed by BillingTestStore. By default the store sells nothing: every
 * product id it is asked about has SkuDetails, but the purchase flow ends as USER_CANCELED, no
 * purchase is owned, and consuming an unknown token gives ITEM_NOT_OWNED. A purchase exists only
 * after a test calls BillingTestStore.addPurchase. All listeners are called on the main thread.
 */
public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * The flow's outcome goes to the PurchasesUpdatedListener: OK with the purchase when a test
     * added one for this product, ITEM_ALREADY_OWNED while a bought one is still unconsumed,
     * otherwise USER_CANCELED. The returned result only says whether the flow could start.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        final BillingResult outcome;
        final List<Purchase> purchases;

        if (BillingTestStore.isOwned(sku)) {
            outcome = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            purchases = null;
        } else {
            Purchase purchase = BillingTestStore.completePurchase(sku, packageName);
            if (purchase != null) {
                outcome = new BillingResult(BillingResponseCode.OK);
                purchases = Collections.singletonList(purchase);
            } else {
                outcome = new BillingResult(BillingResponseCode.USER_CANCELED);
                purchases = null;
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases);
            }
        });

        return outcome.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED
                ? outcome : new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult billingResult = new BillingResult(BillingTestStore.consume(token)
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);

        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(billingResult, token);
            }
        });
    }

    /**
     * Owned, not yet consumed purchases. Empty unless a test-added purchase was bought and not
     * consumed.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = BillingTestStore.ownedPurchases();

        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
