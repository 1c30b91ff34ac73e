// Stand-in for Google Play Billing Library (not served by any registry here): only the members this app calls.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in store's state, shared by every BillingClient. Nothing here exists unless a test
 * puts it there: addPurchase queues a purchase that the next purchase flow for that product
 * completes; the bought purchase is then owned until consumeAsync consumes it. The store signs
 * each purchase with its own private key, made once per run.
 */
public final class BillingTestStore {

    private static final KeyPair KEYS = newKeys();

    /** Order ids queued by addPurchase, per product id. */
    private static final Map<String, Deque<String>> pendingOrders = new HashMap<>();
    /** Bought, unconsumed purchases by purchase token, in purchase order. */
    private static final Map<String, OwnedPurchase> owned = new LinkedHashMap<>();

    private BillingTestStore() {
    }

    /**
     * Makes the next launchBillingFlow for sku succeed with a purchase whose originalJson is
     * {orderId, packageName, productId, purchaseTime, purchaseState: 0, purchaseToken}. Calls
     * queue up: each flow for the product uses one.
     */
    public static synchronized void addPurchase(String sku, String orderId) {
        Deque<String> queue = pendingOrders.get(sku);
        if (queue == null) {
            queue = new ArrayDeque<>();
            pendingOrders.put(sku, queue);
        }
        queue.addLast(orderId);
    }

    /** Forgets every queued and owned purchase. */
    public static synchronized void reset() {
        pendingOrders.clear();
        owned.clear();
    }

    static synchronized boolean isOwned(String sku) {
        for (OwnedPurchase p : owned.values()) {
            if (p.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** Turns the next queued order for sku into an owned purchase; null when none is queued. */
    static synchronized Purchase completePurchase(String sku, String packageName) {
        Deque<String> queue = pendingOrders.get(sku);
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        String orderId = queue.removeFirst();
        try {
            String token = "test-token-" + UUID.randomUUID();
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            String originalJson = json.toString();

            Purchase purchase = new Purchase(originalJson, sign(originalJson));
            owned.put(token, new OwnedPurchase(sku, purchase));
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException("could not build the test purchase", e);
        }
    }

    /** Removes an owned purchase; false when the token is unknown. */
    static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }

    static synchronized List<Purchase> ownedPurchases() {
        List<Purchase> list = new ArrayList<>();
        for (OwnedPurchase p : owned.values()) {
            list.add(p.purchase);
        }
        return list;
    }

    /** The public half of the store's key, with which a server checks a purchase's signature. */
    public static PublicKey publicKey() {
        return KEYS.getPublic();
    }

    /** Base64 of the SHA256withRSA signature of the JSON text with the store's private key. */
    private static String sign(String originalJson) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(originalJson.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class OwnedPurchase {
        final String sku;
        final Purchase purchase;

        OwnedPurchase(String sku, Purchase purchase) {
            this.sku = sku;
            this.purchase = purchase;
        }
    }
}
