/*
 * Exercises the charge screen reached from the more tab, with BillingTestStore deciding which
 * purchases the billing flow completes. A purchase goes from a buy button through the store to the
 * server's googlePay call, and the on-screen balance and the account's dotori count must rise
 * together, once per order id. The store is reset before every test so queued purchases cannot
 * carry over. The second test points the app at a closed port to make verification fail, then
 * restores the real server address to show the still-owned purchase is credited on the next buy.
 */
package com.privafen.app.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestStore;
import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest extends BackendTest {

    @Before
    public void emptyStore() {
        // Without this, a purchase queued in one test could complete a buy in the next.
        BillingTestStore.reset();
    }

    /** The more tab's "도토리 충전" row opens the charge screen. */
    private ChargeActivity openCharge(Backend.Account account) throws Exception {
        MainActivity main = startAs(account);
        MoreActivity more = openTab(main, "more");
        ListView list = more.findViewById(R.id.list_lv);
        // Position 4 of the more list is the charge entry, the same order MoreTest checks.
        shadowOf(list).performItemClick(4);
        ChargeActivity charge = Device.next();
        // Settling lets the balance and the notice page load before any assertion reads them.
        Device.settle();
        return charge;
    }

    private void buy(ChargeActivity charge, int buttonId) {
        charge.findViewById(buttonId).performClick();
        Device.settle();
    }

    /**
     * Collections.frequency matches whole log entries by equals, so only entries exactly equal to
     * the given call string are counted.
     */
    private static int count(Backend backend, String call) {
        return Collections.frequency(backend.server.log(), call);
    }

    @Test
    public void applicant_balanceNoticeAndDotoriPurchase_creditedOncePerOrder() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        ChargeActivity charge = openCharge(applicant);
        TextView dotori = charge.findViewById(R.id.dotori_tv);
        assertEquals("100개 보유", dotori.getText().toString());
        // The notice web view loads a URL built from the server address with a version query.
        assertEquals("https://app.example//webview/chargeNotice.php?version=35",
                shadowOf((WebView) charge.findViewById(R.id.webView)).getLastLoadedUrl());
        // An applicant gets no express part and no express status call.
        assertEquals(View.GONE, charge.findViewById(R.id.express_ll).getVisibility());
        // A count of zero shows the express status call was never made for an applicant.
        assertEquals(0, count(backend, "express/getStatus"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Unpaid: the store completes no purchase, nothing reaches the server.
        buy(charge, R.id.dotori_30_btn);
        assertEquals(0, count(backend, "googlePay/"));
        assertEquals("100개 보유", dotori.getText().toString());

        // Order order-1 for dotori_30 adds 30, so 100 becomes 130 on screen and in the account,
        // and the server records the buyer as the order's owner.
        BillingTestStore.addPurchase("dotori_30", "order-1");
        buy(charge, R.id.dotori_30_btn);
        assertEquals("130개 보유", dotori.getText().toString());
        assertEquals(130, applicant.dotori);
        assertEquals(applicant.userid(), backend.pay.orders.get("order-1"));

        // The same order again is a duplicate: consumed, not credited twice.
        BillingTestStore.addPurchase("dotori_30", "order-1");
        buy(charge, R.id.dotori_30_btn);
        // Two googlePay calls in total: the server received the repeated order but the balance
        // stays at 130.
        assertEquals(2, count(backend, "googlePay/"));
        assertEquals("130개 보유", dotori.getText().toString());
        assertEquals(130, applicant.dotori);
        // Consumed: the next flow is a plain cancel, not "already owned".
        int toasts = ShadowToast.shownToastCount();
        buy(charge, R.id.dotori_30_btn);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Tapping the title bar finishes the screen.
        charge.findViewById(R.id.title_tv).performClick();
        assertTrue(charge.isFinishing());
    }

    @Test
    public void verificationFails_purchaseStaysOwned_andIsCreditedWhenBoughtAgain() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        ChargeActivity charge = openCharge(applicant);
        TextView dotori = charge.findViewById(R.id.dotori_tv);

        BillingTestStore.addPurchase("dotori_100", "order-2");
        // Port 0 binds a free port and the try block closes it again, so requests sent there are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("app.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        buy(charge, R.id.dotori_100_btn);
        // Failed verification shows the error toast and leaves the balance at 100 while the
        // purchase stays owned in the store.
        assertEquals("결제 처리 중 오류가 발생하였습니다. 고객센터로 문의해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(100, applicant.dotori);

        System.setProperty("app.server", backend.server.baseUrl());
        // With the server back, the new buy is refused by the store with a toast, and the owned
        // purchase is then processed: 100 plus 100 gives 200.
        buy(charge, R.id.dotori_100_btn);
        assertTrue(ShadowToast.showedToast("결제가 이루어지지 않았습니다. 잠시 후 다시 시도해주세요.\n7"));
        assertEquals("미처리된 결제가 처리되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("200개 보유", dotori.getText().toString());
        assertEquals(200, applicant.dotori);
        // The screen stays open after the recovered purchase.
        assertFalse(charge.isFinishing());
    }
}
