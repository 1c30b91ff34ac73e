/*
 * Receives the server verification result for one purchase from GooglePayTask. Result codes 1 or 2
 * lead to consuming the purchase, with ConsumeCallback handling the reply. Any other code closes
 * the activity, and shows an error toast only when notifyUser is false.
 */
package com.privafen.app.common;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import com.android.billingclient.api.ConsumeParams;

import app.task.TaskCallback;

import app.payment.GooglePayTask;

class PurchaseVerifyCallback implements TaskCallback {
    final Purchase purchase;
    final GooglePayActivity activity;
    /**
     * Comes from handlePurchase's isGWPay argument; it chooses between the success toast after
     * consumption and the error toast on failure.
     */
    final boolean notifyUser;

    PurchaseVerifyCallback(GooglePayActivity activity, Purchase purchase, boolean z) {
        this.activity = activity;
        this.purchase = purchase;
        this.notifyUser = z;
    }

    @Override
    public void onTaskFinished(Object result) {
        // The Object overload casts the result and calls the typed overload.
        onTaskFinished((GooglePayTask) result);
    }

    public void onTaskFinished(GooglePayTask task) {
        if (task.getResultCode() == 1 || task.getResultCode() == 2) {
            // Consumption uses the activity's shared billingClient and the purchase's token;
            // ConsumeCallback carries this callback along for its flags and activity.
            this.activity.billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(this.purchase.getPurchaseToken()).build(), new ConsumeCallback(this));
        } else if(!notifyUser) {
            Toast.makeText(this.activity.context, "결제 처리 중 오류가 발생하였습니다. 고객센터로 문의해 주세요.", Toast.LENGTH_SHORT).show();
            this.activity.finish();
        } else {
            this.activity.finish();
        }
    }
}
