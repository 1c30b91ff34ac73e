/*
 * Runs one in-app purchase for the product code in the "payCode" extra and closes afterwards.
 * onCreate calls startBilling, which checks the login, builds a BillingClient and connects; once
 * connected, querySkuDetails looks up the product and launches the purchase screen. Each updated
 * purchase goes to handlePurchase, which sends its JSON and signature to GooglePayTask.
 * PurchaseVerifyCallback then consumes the purchase, and ConsumeCallback calls refreshUserState.
 * That reloads points, then express status, and then finishes. billingClient and context are
 * package-visible so those callbacks can reach them.
 */
package com.privafen.app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.model.CurrentUser;

import app.job.JobOffer;

import app.express.ExpressStatusTask;

import app.payment.GooglePayTask;
import app.payment.PointFetchTask;

import app.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

import app.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class GooglePayActivity extends Activity {
	final Context context = this;
    private final CurrentUser session = CurrentUser.getInstance();
    BillingClient billingClient;

    private void checkUserInfo() {
        if (this.session.type == null && !CurrentUser.getInstance().type.equals("company")) {
            finish();
        } else {
            // Otherwise the express status is fetched. On success the JobOffer's isExpress flag is
            // updated, and the activity finishes whether or not the task succeeded.
            final ExpressStatusTask expressStatusTask = new ExpressStatusTask(this.context, new TaskCallback() {
                @Override
                public void onTaskFinished(Object result) {
                    // The Object overload casts the result and calls the typed overload below.
                    onTaskFinished((ExpressStatusTask) result);
                }
                public void onTaskFinished(ExpressStatusTask task) {
                    if (task.isSuccess() && session.userInfo instanceof JobOffer) {
                        ((JobOffer)session.userInfo).isExpress = task.isExpress();
                    }
                    finish();
                }
            });
            expressStatusTask.execute();
        }
    }

    /**
     * Fetches points first and then calls checkUserInfo, whatever the point task returned, so the
     * chain always continues to the express-status step.
     */
    final void refreshUserState() {
        final PointFetchTask pointTask = new PointFetchTask(this.context, new TaskCallback() {
            @Override
            public void onTaskFinished(Object result) {
                onTaskFinished((PointFetchTask) result);
            }
            public void onTaskFinished(PointFetchTask task) {
                checkUserInfo();
            }
        });
        pointTask.execute(new Void[]{null, null, null});
    }

    private void startBilling() {
        String payCode = null;
        // Without a logged-in user id, billing is never started.
        if (this.session == null || StringUtils.isEmpty(this.session.userid)) {
            Toast.makeText(this.context, "로그인되지 않았습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (getIntent().getExtras().containsKey("payCode")) {
            payCode = getIntent().getExtras().getString("payCode");
        }
        if (payCode == null) {
            Toast.makeText(this.context, "결제 요청 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
            finish();
        }
        this.billingClient = BillingClient.newBuilder(this.context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Code 0 is OK, and each purchase is verified with notifyUser false. Code 1 is the
                // library's user-canceled code; it shows no toast and does not finish the activity
                // here.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase, false);
                    }
                } else if (billingResult.getResponseCode() != 1) {
                    Toast.makeText(context, "결제가 이루어지지 않았습니다. 잠시 후 다시 시도해주세요.\n" + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }).enablePendingPurchases().build();
        // The pay code is copied into an effectively final local so the anonymous listener can
        // capture it.
        final String str = payCode;
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product query runs only after a successful setup; any other setup code does
                // nothing further.
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetails(str);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void querySkuDetails(final String skuId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        // "inapp" queries one-time products rather than subscriptions.
        this.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The purchase screen opens only when the first returned product matches the
                // requested id; otherwise nothing happens.
                if (billingResult.getResponseCode() == 0 && skuDetailsList.size() > 0 && skuDetailsList.get(0).getSku().equals(skuId)) {
                    // The account id is the SHA-256 of package name plus user id. For example,
                    // "com.privafen.app" with user "abc" hashes "com.privafen.appabc".
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).setObfuscatedAccountId(AppUtils.sha256(GooglePayActivity.this.getPackageName() + GooglePayActivity.this.session.userid)).build();
                    // The cast holds because context is this activity.
                    GooglePayActivity.this.billingClient.launchBillingFlow((Activity) GooglePayActivity.this.context, flowParams);
                }
            }
        });
    }

    /**
     * isGWPay becomes the callback's notifyUser flag, which decides between the success toast and
     * the error toast.
     */
    private void handlePurchase(Purchase purchase, boolean isGWPay) {
        if (purchase == null) {
            finish();
            return;
        }
        new GooglePayTask(this.context, purchase.getOriginalJson(), purchase.getSignature(), new PurchaseVerifyCallback(this, purchase, isGWPay)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content is added to the window, so this
        // comes first.
        requestWindowFeature(1);
        startBilling();
    }
}
