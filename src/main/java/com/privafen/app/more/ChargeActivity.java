/*
 * Runs a screen for buying in-app products and showing the user's "dotori" count, plus, for
 * company-type users, a section of express pay items. onCreate calls bindViews, which wires the
 * views, loads a notice page into a WebView with a script bridge, loads the express pay list and
 * connects the BillingClient. Every purchase path ends in verifyPurchase, whether it comes from a
 * button, an express item or an owned purchase found after connecting. verifyPurchase sends the
 * signed purchase data to GooglePayTask, consumes the purchase when the task accepts it, and then
 * refreshes the count and the express status. State is shared through the CurrentUser singleton,
 * the static AppConfig express list and the billingReady flag.
 */
package com.privafen.app.more;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.privafen.app.R;

import app.config.AppConfig;
import app.pay.ExpressPayInfo;
import app.express.ExpressStatusTask;
import app.express.PayInfoTask;
import app.job.JobOffer;
import app.model.CurrentUser;
import app.payment.GooglePayTask;
import app.payment.PointFetchTask;
import app.task.TaskCallback;
import app.util.AppUtils;
import webclient.CustomWebChromeClient;
import webclient.CustomWebViewClient;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargeActivity extends Activity {
    /**
     * Anonymous listeners and the inner bridge class use this field, because inside them "this"
     * would mean the listener rather than the activity.
     */
    final Context context = this;
    /**
     * Read for the user id, user type, dotori count and userInfo; it is held for the whole life of
     * the activity.
     */
    private final CurrentUser session = CurrentUser.getInstance();

    private WebView webView;

    private TextView titleTextView;
    private TextView dotoriTextView;

    private Button dotori30Button;
    private Button dotori100Button;
    private Button dotori300Button;
    private Button dotori500Button;
    private Button dotori1000Button;
    private Button dotori3000Button;

    private LinearLayout expressLayout;
    private TextView expressTitleTextView;
    private TextView expressStatusTextView;
    private LinearLayout expressContainer;

    BillingClient billingClient;
    /**
     * Set true only when billing setup returns OK, and set false again on disconnect. While it is
     * false, startPurchase returns without any message, so a tap before the connection finishes
     * does nothing.
     */
    private boolean billingReady = false;

    /**
     * Object exposed to page script under the name "android" in bindViews; each method marked with
     * JavascriptInterface can be called from the loaded page.
     */
    class mWebInterfaceClient {
        private final Context context;

        public mWebInterfaceClient(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public boolean appCheck(String package_name) {
            boolean flag = false;
            // Linear scan of the installed package list; the first exact name match ends the loop,
            // and no match leaves the result false.
            List<PackageInfo> packinfo = getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
            for (int i = 0; i < packinfo.size(); i++) {
                if (packinfo.get(i).packageName.equals(package_name)) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }

        @JavascriptInterface
        public void appRun(String package_name) {
            // getLaunchIntentForPackage gives null for a package with no launcher entry, and in
            // that case nothing is started.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(package_name);
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        }

        @JavascriptInterface
        public void application(String package_name) {
            // An installed package is launched; otherwise the store details page is opened, and if
            // no app handles that URI the exception is swallowed and the user sees nothing.
            if (appCheck(package_name)) {
                appRun(package_name);
            } else {
                Uri url = Uri.parse("market://details?id=" + package_name);
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }

        /**
         * The context cast works because bindViews builds the bridge with this activity, so this
         * finishes the charge screen.
         */
        @JavascriptInterface
        public void close() {
            ((Activity) context).finish();
        }

        @JavascriptInterface
        public void toast(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the outcome of launchBillingFlow calls started in startPurchase.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();

            // New purchases are verified with showToast false, so the error toast appears on
            // failure and no recovery toast appears on success.
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    verifyPurchase(purchase, false);
                }
            } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                // An already-owned item means an earlier purchase was never consumed; owned
                // purchases are queried so they can be verified and consumed, but the failure
                // toast with the numeric code is still shown. A user cancel shows nothing.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryOwnedPurchases();
                }
                Toast.makeText(context, "결제가 이루어지지 않았습니다. 잠시 후 다시 시도해주세요.\n" + responseCode, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Called after billing setup and on ITEM_ALREADY_OWNED. It verifies every owned in-app
     * purchase with showToast true, so a purchase that is consumed here is reported as recovered.
     */
    private void queryOwnedPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    verifyPurchase(purchase, true);
                }
            }
        });
    }

    /**
     * Returns null when the info, its pay code or its description is missing, and
     * updateExpressView skips null rows.
     */
    private View createExpressItemView(final ExpressPayInfo info) {
        if (info == null || info.payCode == null || info.description == null) {
            return null;
        }

        View view = View.inflate(context, R.layout.item_charge_express, null);

        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_tv);
        Button payButton = (Button) view.findViewById(R.id.pay_btn);

        descriptionTextView.setText(info.description);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay code is used as the product id, so express items go through the same
                // query-and-launch path as the dotori buttons.
                startPurchase(info.payCode);
            }
        });

        return view;
    }

    final void refreshExpressStatus() {
        // Only company-type users get a status request; for other users the express section is
        // hidden by updateExpressView.
        if (session.type != null && "company".equals(CurrentUser.getInstance().type)) {
            ExpressStatusTask task = new ExpressStatusTask(context, new TaskCallback<ExpressStatusTask>() {
                @Override
                public void onTaskFinished(ExpressStatusTask task) {
                    if (task.isSuccess()) {
                        // Default text, kept when the user info is not a JobOffer, the express
                        // flag is off or no remaining-time map comes back.
                        CharSequence status = "결제한 기간동안 구인공고가 목록 상단에 고정됩니다.";

                        if (session.userInfo instanceof JobOffer) {
                            JobOffer info = (JobOffer) session.userInfo;
                            info.isExpress = task.isExpress();

                            // The result is set to OK whenever the fetch succeeds and userInfo is
                            // a JobOffer, whether or not express is active.
                            setResult(Activity.RESULT_OK);

                            if (info.isExpress) {
                                java.util.Date endDate = AppUtils.getDateFromDateTime(task.getEndDate());

                                // Builds the remaining-time text with red numbers and black units.
                                // A unit is added when its value is above zero or a larger unit
                                // was already added, so day 2, hour 0, minute 5 gives all three
                                // parts, including "0시간". Day 0, hour 0, minute 7 gives only the
                                // minutes part.
                                HashMap<String, Long> map = AppUtils.getRemainDateDetails(endDate);
                                boolean empty = true;

                                if (map != null) {
                                    String expressEndDateString = "";

                                    if (map.containsKey("day") && map.get("day") > 0) {
                                        expressEndDateString += ("<font color=\"red\">" + map.get("day") + "</font><font color=\"black\">일</font>");
                                        empty = false;
                                    }
                                    // The not-empty test keeps a zero hour between a shown day and
                                    // the minutes, so the parts never skip a unit.
                                    if (map.containsKey("hour") && (map.get("hour") > 0 || !empty)) {
                                        if (!empty) expressEndDateString += " ";
                                        expressEndDateString += ("<font color=\"red\">" + map.get("hour") + "</font><font color=\"black\">시간</font>");
                                        empty = false;
                                    }
                                    if (map.containsKey("minute") && (map.get("minute") > 0 || !empty)) {
                                        if (!empty) expressEndDateString += " ";
                                        expressEndDateString += ("<font color=\"red\">" + map.get("minute") + "</font><font color=\"black\">분</font>");
                                        empty = false;
                                    }

                                    // If every part is zero, the message is still built but with
                                    // no time between its fixed words.
                                    status = Html.fromHtml("급구 광고 진행중: " + expressEndDateString + " 남았습니다.");
                                }
                            }
                        }

                        // The text only changes on a successful fetch; after a failure the
                        // previous text stays.
                        expressStatusTextView.setText(status);
                    }
                }
            });

            task.execute();
        }
    }

    /**
     * Rebuilds the count text from session.dotori after a successful fetch; the task object itself
     * is not read for the number.
     */
    final void refreshDotoriCount() {
        PointFetchTask task = new PointFetchTask(context, new TaskCallback<PointFetchTask>() {
            @Override
            public void onTaskFinished(PointFetchTask taskResult) {
                if (taskResult.isSuccess()) {
                    dotoriTextView.setText(String.format("%d개 보유", session.dotori));
                }
            }
        });

        task.execute(null, null, null);
    }

    /**
     * Besides binding views, this starts the express list load and billing setup at the end; the
     * views must be bound first because updateExpressView changes expressLayout.
     */
    private void bindViews() {
        titleTextView = (TextView) findViewById(R.id.title_tv);
        dotoriTextView = (TextView) findViewById(R.id.dotori_tv);

        dotori30Button = (Button) findViewById(R.id.dotori_30_btn);
        dotori100Button = (Button) findViewById(R.id.dotori_100_btn);
        dotori300Button = (Button) findViewById(R.id.dotori_300_btn);
        dotori500Button = (Button) findViewById(R.id.dotori_500_btn);
        dotori1000Button = (Button) findViewById(R.id.dotori_1000_btn);
        dotori3000Button = (Button) findViewById(R.id.dotori_3000_btn);

        expressLayout = (LinearLayout) findViewById(R.id.express_ll);
        expressTitleTextView = (TextView) findViewById(R.id.express_title_tv);
        expressStatusTextView = (TextView) findViewById(R.id.express_status_tv);
        expressContainer = (LinearLayout) findViewById(R.id.express_container_ll);

        webView = (WebView) findViewById(R.id.webView);

        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the cached session count at once; onResume then fetches a fresh value.
        dotoriTextView.setText(String.format("%d개 보유", session.dotori));

        // Each button passes a fixed product id that must match an in-app product known to
        // billing, or the details check in startPurchase launches nothing.
        dotori30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase("dotori_30");
            }
        });

        dotori100Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase("dotori_100");
            }
        });

        dotori300Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase("dotori_300");
            }
        });

        dotori500Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase("dotori_500");
            }
        });

        dotori1000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase("dotori_1000");
            }
        });

        dotori3000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase("dotori_3000");
            }
        });

        webView.setWebChromeClient(new CustomWebChromeClient(context, null));
        webView.setWebViewClient(new CustomWebViewClient(context, null));
        // The bridge is registered and JavaScript turned on before loadUrl, so the page can reach
        // the "android" object from its first script.
        webView.addJavascriptInterface(new mWebInterfaceClient(context), "android");
        webView.getSettings().setJavaScriptEnabled(true);
        // The app version is added as a query parameter so the page can tell which build is
        // asking.
        webView.loadUrl("https://app.example//webview/chargeNotice.php?version=" + AppUtils.getAppVersion(context));

        // 급구 결제 정보 불러오기
        loadExpressPayInfo();

        setupBillingClient();
    }

    /**
     * The server is only asked when the cached static list is null or empty. A successful result
     * is stored in AppConfig for later visits, and updateExpressView runs either way, hiding the
     * section if nothing was loaded.
     */
    private void loadExpressPayInfo() {
        if (AppConfig.expressPayInfoArrayList == null || AppConfig.expressPayInfoArrayList.size() == 0) {
            PayInfoTask task = new PayInfoTask(context, AppConfig.expressPayInfoArrayList, new TaskCallback<PayInfoTask>() {
                @Override
                public void onTaskFinished(PayInfoTask task) {
                    if (task.isSuccess()) {
                        AppConfig.expressPayInfoArrayList = task.getExpressPayInfoArrayList();
                    }

                    updateExpressView();
                }
            });
            task.execute();
        } else {
            updateExpressView();
        }
    }

    /**
     * The login check runs before the readiness check, so a user without an id gets the toast even
     * while billing is still connecting.
     */
    private void startPurchase(final String payCode) {
        if (session.userid.equals("")) {
            Toast.makeText(context, "로그인되지 않았습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (billingReady == false) {
            return;
        }

        List<String> arrayList = new ArrayList<>();
        arrayList.add(payCode);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(arrayList).setType(BillingClient.SkuType.INAPP);
        // Product details are queried for the single id; the flow is launched only when the query
        // is OK, returns at least one item and the first item's id equals the requested code.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        skuDetailsList.size() > 0 &&
                        skuDetailsList.get(0).getSku().equals(payCode)) {
                    // The account identifier is the AppUtils.sha256 value of the package name
                    // joined to the user id, which ties the purchase to this user without sending
                    // the raw id.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .setObfuscatedAccountId(AppUtils.sha256(getPackageName() + session.userid))
                            .build();

                    billingClient.launchBillingFlow((Activity) context, flowParams);
                }
            }
        });
    }

    private void setupBillingClient() {
        // Purchase results from launchBillingFlow go to purchasesUpdatedListener;
        // enablePendingPurchases is required by this billing library before build.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingReady = true;
                }

                // Owned purchases are queried even when setup was not OK, so unconsumed items are
                // checked right after every connection attempt.
                queryOwnedPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect nothing reconnects here, so purchases stay blocked until a
                // new client is set up.
                billingReady = false;
            }
        });
    }

    /**
     * showToast is true on the owned-purchase path and false for fresh purchases; it chooses which
     * message the user sees.
     */
    private void verifyPurchase(final Purchase purchase, final boolean showToast) {
        if (purchase == null) {
            return;
        }

        // The raw purchase JSON and its signature go to GooglePayTask, which decides whether the
        // purchase is accepted.
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        GooglePayTask task = new GooglePayTask(context, signedData, signature, new TaskCallback<GooglePayTask>() {
            @Override
            public void onTaskFinished(GooglePayTask googlePayTask) {
                // Result code 1 or 2 leads to consuming the purchase token, so the same product
                // can be bought again; a successful consume is only announced on the
                // owned-purchase path.
                if (googlePayTask.getResultCode() == 1 || googlePayTask.getResultCode() == 2) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (showToast) {
                                    Toast.makeText(context, "미처리된 결제가 처리되었습니다.", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    });
                } else if (!showToast) {
                    // Only fresh purchases show this error; owned purchases that fail are skipped
                    // without a message and stay unconsumed.
                    Toast.makeText(context, "결제 처리 중 오류가 발생하였습니다. 고객센터로 문의해 주세요.", Toast.LENGTH_SHORT).show();
                }

                // Both refreshes run for every result code, so the count and status update even
                // after a failed check.
                refreshDotoriCount();

                refreshExpressStatus();
            }
        });

        task.execute();
    }

    private void updateExpressView() {
        // Hidden for users who are not company type, including a null type.
        if (CurrentUser.getInstance().type == null || !"company".equals(CurrentUser.getInstance().type)) {
            expressLayout.setVisibility(View.GONE);
            return;
        }

        // 표시할게 없는 경우 급구 결제 영역 안보이도록
        if (AppConfig.expressPayInfoArrayList == null || AppConfig.expressPayInfoArrayList.size() == 0) {
            expressLayout.setVisibility(View.GONE);

            return;
        }

        expressLayout.setVisibility(View.VISIBLE);
        expressTitleTextView.setText(Html.fromHtml("<font color=\"red\">급구</font> 구인공고 결제"));
        // Old rows are cleared so that calling this again does not add the items twice.
        expressContainer.removeAllViews();

        for (int i = 0; i < AppConfig.expressPayInfoArrayList.size(); i++) {
            View expressItemView = createExpressItemView(AppConfig.expressPayInfoArrayList.get(i));

            if (expressItemView != null) {
                expressContainer.addView(expressItemView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById returns views only from
        // it.
        setContentView(R.layout.activity_charge);

        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is destroyed and its reference cleared, so the null check stops a second
        // teardown.
        if (webView != null) {
            webView.setFocusable(true);
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume updates the count and status after returning from the billing
        // sheet or another screen.
        refreshDotoriCount();

        refreshExpressStatus();
    }
}
