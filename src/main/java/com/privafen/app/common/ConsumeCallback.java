/*
 * Handles the result of consuming a verified purchase. It shows a toast only when consumption
 * succeeded for a purchase flagged notifyUser, then refreshes the user state through the owning
 * GooglePayActivity.
 */
package com.privafen.app.common;

import android.widget.Toast;

import com.android.billingclient.api.BillingResult;

import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeCallback implements ConsumeResponseListener {
    final PurchaseVerifyCallback verifyCallback;

    ConsumeCallback(PurchaseVerifyCallback purchaseVerifyCallback) {
        this.verifyCallback = purchaseVerifyCallback;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Response code 0 is the billing library's OK code.
        if (billingResult.getResponseCode() == 0 && this.verifyCallback.notifyUser) {
            Toast.makeText(this.verifyCallback.activity.context, "미처리된 결제가 처리되었습니다.", Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not consumption succeeded; the refresh chain ends by finishing the
        // activity.
        this.verifyCallback.activity.refreshUserState();
    }
}
