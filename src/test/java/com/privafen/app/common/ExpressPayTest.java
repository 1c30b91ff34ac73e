/*
 * Tests buying the express job-ad product, with BillingTestStore standing in for the store: a pay
 * click completes only if a purchase was added beforehand. The dialog helpers open the company
 * tab's express dialog and read or press its rows. unreachable points the app.server property at a
 * local port with nothing listening, and the tests later set it back to the backend's base URL.
 * The first test buys 7 days from the dialog and 30 more from the charge screen. The second covers
 * offers that cannot load, and a purchase whose server check fails and is settled later by the
 * charge screen. It also covers a pay screen restored before any login.
 */
package com.privafen.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestStore;
import com.privafen.app.R;
import com.privafen.app.company.CompanyActivity;
import com.privafen.app.main.MainActivity;
import com.privafen.app.more.ChargeActivity;
import com.privafen.app.more.MoreActivity;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.job.JobOffer;
import app.model.CurrentUser;
import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class ExpressPayTest extends BackendTest {
    /**
     * Both fields are set by startCompany and shared by the helpers.
     */
    private Backend.Account company;
    private MainActivity main;

    @Before
    public void emptyStore() {
        // Clearing the store before each test keeps purchases added in an earlier test from
        // completing a later pay click.
        BillingTestStore.reset();
    }

    /** The company screen's express button opens the express dialog; it shows status and offers. */
    private AlertDialog openExpressDialog(CompanyActivity companyTab) {
        companyTab.findViewById(R.id.express_btn).performClick();
        Device.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String status(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.express_status_tv)).getText().toString();
    }

    /**
     * In these tests row 0 is paired with the express_7 product and row 1 with express_30.
     */
    private static void pay(View container, int row) {
        ((LinearLayout) container).getChildAt(row).findViewById(R.id.pay_btn).performClick();
    }

    private void unreachable() throws Exception {
        // Port 0 binds a free port. The socket closes when the try block ends, leaving the
        // property pointing at a port with no listener, so requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("app.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    private ChargeActivity openCharge() throws Exception {
        MoreActivity more = openTab(main, "more");
        // Item 4 of the more list opens the charge screen.
        shadowOf((ListView) more.findViewById(R.id.list_lv)).performItemClick(4);
        ChargeActivity charge = Device.next();
        Device.settle();
        return charge;
    }

    private void startCompany() throws Exception {
        company = backend.addUser("company", "행복식당", "device-1");
        main = startAs(company);
    }

    @Test
    public void company_buysExpressFromTheDialogAndFromTheChargeScreen() throws Exception {
        startCompany();
        CompanyActivity companyTab = openTab(main, "company");
        AlertDialog dialog = openExpressDialog(companyTab);
        assertTrue(status(dialog).startsWith("급구 구인공고를 결제하시면"));
        View rows = dialog.findViewById(R.id.express_container_ll);
        assertEquals(2, ((LinearLayout) rows).getChildCount());
        assertEquals("급구 구인공고 7일", ((TextView) ((LinearLayout) rows).getChildAt(0).findViewById(R.id.description_tv)).getText().toString());

        // Unpaid: the store completes no purchase, nothing is sent, express stays off.
        pay(rows, 0);
        // Without a purchase in the store, the click still closes the dialog and opens a screen,
        // taken by Device.next(). The server log then shows no googlePay/ call, and the dialog
        // still shows the offer text.
        assertFalse(dialog.isShowing());
        Device.next();
        Device.settle();
        assertEquals(0, Collections.frequency(backend.server.log(), "googlePay/"));
        assertTrue(status(openExpressDialog(companyTab)).startsWith("급구 구인공고를 결제하시면"));

        // With the purchase added, the pay screen sends it to googlePay/ and point/ and finishes,
        // and the current user's JobOffer has isExpress set.
        BillingTestStore.addPurchase("express_7", "order-e1");
        pay(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.express_container_ll), 0);
        GooglePayActivity payScreen = Device.next();
        assertTrue(Device.waitFor(payScreen::isFinishing));
        assertTrue(backend.server.log().containsAll(java.util.Arrays.asList("googlePay/", "point/")));
        assertTrue(((JobOffer) CurrentUser.getInstance().userInfo).isExpress);
        // Seven days from the purchase, less the seconds since (the clock follows the server's).
        assertTrue(status(openExpressDialog(companyTab)).matches("급구 광고 진행중\n(6일 23시간 59분|7일 0시간 0분) 남았습니다."));

        // The charge screen's express part buys the 30 days on top.
        ChargeActivity charge = openCharge();
        assertEquals(View.VISIBLE, charge.findViewById(R.id.express_ll).getVisibility());
        TextView chargeStatus = charge.findViewById(R.id.express_status_tv);
        // The charge screen shows the same remaining time, written with a colon instead of a line
        // break.
        assertTrue(chargeStatus.getText().toString().matches("급구 광고 진행중: (6일 23시간 59분|7일 0시간 0분) 남았습니다."));
        BillingTestStore.addPurchase("express_30", "order-e2");
        pay(charge.findViewById(R.id.express_container_ll), 1);
        Device.settle();
        // The 30 days add to what remains: 7 + 30 = 37 days less the seconds since purchase, shown
        // as 36 days 23 hours 59 minutes or 37 days 0 hours 0 minutes.
        assertTrue(chargeStatus.getText().toString().matches("급구 광고 진행중: (36일 23시간 59분|37일 0시간 0분) 남았습니다."));
        assertEquals(100, company.dotori);
    }

    @Test
    public void failures_offersUnreachable_verificationUnreachable_restoredWithoutLogin() throws Exception {
        startCompany();
        CompanyActivity companyTab = openTab(main, "company");
        // With the server cut before the dialog opens, loading the offers fails with a toast and
        // no rows are built.
        unreachable();
        AlertDialog dialog = openExpressDialog(companyTab);
        assertEquals("정보를 가져오는 중 오류가 발생하였습니다.1", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.express_container_ll)).getChildCount());
        dialog.dismiss();

        // The purchase is made but cannot be checked: it stays unconsumed and the screen closes.
        System.setProperty("app.server", backend.server.baseUrl());
        dialog = openExpressDialog(companyTab);
        BillingTestStore.addPurchase("express_7", "order-e3");
        pay(dialog.findViewById(R.id.express_container_ll), 0);
        // The server is cut after the click but before the pay screen runs. The store purchase
        // therefore exists while its server check fails, and no express end date is recorded.
        unreachable();
        GooglePayActivity payScreen = Device.next();
        assertTrue(Device.waitFor(payScreen::isFinishing));
        assertEquals("결제 처리 중 오류가 발생하였습니다. 고객센터로 문의해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.pay.expressEndDates.isEmpty());

        // The charge screen checks the left-over purchase at its billing setup.
        System.setProperty("app.server", backend.server.baseUrl());
        // Opening the charge screen with the server back finds the unconsumed order-e3 purchase.
        // It sends the purchase, shows a toast and records the company's express end date.
        ChargeActivity charge = openCharge();
        assertEquals("미처리된 결제가 처리되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.pay.expressEndDates.containsKey(company.userid()));

        // Restored by the system in a new process, before any login: nothing is bought.
        Device.resetApp();
        // After resetApp, even with a purchase available, the directly built pay screen finishes
        // after exactly one toast, the not-logged-in message.
        BillingTestStore.addPurchase("express_7", "order-e4");
        int toasts = ShadowToast.shownToastCount();
        GooglePayActivity restored = Robolectric.buildActivity(GooglePayActivity.class,
                new Intent(Device.app(), GooglePayActivity.class).putExtra("payCode", "express_7")).setup().get();
        Device.settle();
        assertTrue(restored.isFinishing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("로그인되지 않았습니다.", ShadowToast.getTextOfLatestToast());
    }
}
