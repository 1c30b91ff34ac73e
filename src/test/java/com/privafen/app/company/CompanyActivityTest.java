/*
 * Robolectric tests of the company list and company detail screens, run against the in-process
 * Backend that BackendTest provides. The static company helper seeds a company account with area
 * 111, category 11, an express flag and an update time whose minute sets its place in the list.
 * openList adds six express companies, opens the company tab as the given user and waits for 13
 * rows. Each test taps a row, takes the started CompanyViewActivity with open, acts through menus
 * and dialogs, and passes the result back with deliver. It then checks both the list and the state
 * the Backend recorded.
 */
package com.privafen.app.company;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.privafen.app.applicant.ApplicantActivityTest.categoryTab;
import static support.ScreenResults.*;

import android.content.*;
import android.view.*;
import android.widget.*;

import com.privafen.app.R;
import com.privafen.app.common.address.AddressViewActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import app.chat2.BlockListManager;
import app.model.EmptyUser;
import app.model.UserList;
import host.Device;
import listing.ItemList;
import server.Areas;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest extends BackendTest {

    /**
     * Public and static so other screen tests can seed companies with the same area and category.
     */
    public static Backend.Account company(Backend backend, String name, boolean isExpress, int minute) throws Exception {
        Backend.Account account = backend.addUser("company", name, "device-" + name);
        // The %02d minute gives a fixed-width time such as 10:01:00; the express companies get
        // minutes 11 to 16, so the sixth one is newest and the tests expect it first.
        account.info().put("updateDate", String.format("2024-05-01 10:%02d:00", minute)).put("isExpress", isExpress)
                .put("areas", new JSONArray().put(Areas.find(backend.areas.areas, 111).toJson()))
                .put("categories", new JSONArray().put(Areas.find(backend.areas.categories, 11).toJson()));
        return account;
    }

    /**
     * Callers seed any extra company first, so 13 rows means six express companies plus exactly
     * one more.
     */
    private CompanyActivity openList(Backend.Account user) throws Exception {
        for (int i = 1; i <= 6; i++) {
            company(backend, "급구식당" + i, true, 10 + i);
        }
        CompanyActivity screen = openTab(startAs(user), "company");
        // 13 rows: indices 0 to 5 hold the express preview and an EmptyUser separator, and indices
        // 6 to 12 hold all seven companies, newest first.
        await(screen.findViewById(R.id.list_lv), 13);
        return screen;
    }

    @Test
    public void expressPreview_blockDropsBothRows() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        company(backend, "보통식당", false, 1);
        CompanyActivity screen = openList(applicant);
        ListView list = screen.findViewById(R.id.list_lv);
        UserList users = users(list);
        assertEquals("급구식당6", users.get(0).userInfo.name);
        assertTrue(users.get(5) instanceof EmptyUser);
        // The newest express company shows twice, at the top of the preview and again first in the
        // full list after the separator.
        assertEquals("급구식당6", users.get(6).userInfo.name);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.express_tv).getVisibility());

        // The userid is read before the click because the row is gone from the list once the block
        // lands.
        String blocked = users.get(0).userid;
        row(list, 0).performClick();
        CompanyViewActivity view = open(screen);
        menu(view.findViewById(R.id.menu_ib), R.id.menu_block);
        ok();
        assertTrue(view.isFinishing());
        // The list only drops the blocked company once the finished detail screen's result is
        // handed back to it.
        deliver(screen, view);
        // Both rows of the blocked company go (13 - 2 = 11), so the separator moves to index 4 and
        // the full list now starts at index 5 with the fifth express company.
        assertEquals(11, users.size());
        assertEquals(-1, users.getIndexByUserid(blocked));
        assertEquals("급구식당5", users.get(5).userInfo.name);
    }

    @Test
    public void expressListFromItsRow_leftCompanyClosesItsScreen() throws Exception {
        Backend.Account owner = company(backend, "우리식당", false, 1);
        owner.deviceId = "device-1";
        CompanyActivity screen = openList(owner);
        ListView list = screen.findViewById(R.id.list_lv);

        // Row 5 is the EmptyUser separator; its express button opens the list of express companies
        // only, six rows here.
        row(list, 5).findViewById(R.id.express_btn).performClick();
        CompanyActivity express = open(screen);
        assertEquals("급구 구인목록", text(express, R.id.title_tv));
        await(express.findViewById(R.id.list_lv), 6);
        assertEquals(View.VISIBLE, express.findViewById(R.id.express_btn).getVisibility());
        tap(express, R.id.title_tv);
        // Tapping the title finishes the express screen with a result carrying a one-entry area
        // list, the single area every seeded company shares.
        assertEquals(1, ((ItemList) shadowOf(express).getResultIntent().getSerializableExtra("areas")).size());
        deliver(screen, express);
        await(list, 13);

        // The company is removed on the Backend before its row is opened, so its detail screen
        // finds nothing and finishes itself.
        backend.accounts.remove(users(list).get(0).userid);
        row(list, 0).performClick();
        CompanyViewActivity view = open(screen);
        assertTrue(view.isFinishing());
        deliver(screen, view);
        // The result of a screen that closed this way leaves the list unchanged at 13 rows.
        assertEquals(13, users(list).size());

        // Two category tabs tapped before the first reload arrives: only the last one's rows.
        categoryTab(screen, 1).performClick();
        categoryTab(screen, 0).performClick();
        Device.settle();
        assertEquals(11, users(list).size());
    }

    /**
     * Filled by openCompany so each test can check the Backend records of both sides.
     */
    private Backend.Account applicant;
    private Backend.Account company;

    private CompanyViewActivity openCompany() throws Exception {
        applicant = backend.addUser("applicant", "김철수", "device-1");
        company = CompanyActivityTest.company(backend, "행복식당", false, 1);
        // mobileHideYN N leaves the number visible, which the call test relies on to get a tel:
        // intent for it; the coordinates feed the address map screen.
        company.info().put("title", "주방 직원 구합니다").put("mobile", "0212345678").put("mobileHideYN", "N")
                .put("latitude", 37.5006).put("longitude", 127.0364);
        CompanyActivity list = openTab(startAs(applicant), "company");
        await(list.findViewById(R.id.list_lv), 1);
        row(list.findViewById(R.id.list_lv), 0).performClick();
        return open(list);
    }

    @Test
    public void callMapApplyCancelBookmark() throws Exception {
        CompanyViewActivity view = openCompany();
        tap(view, R.id.mobile_call_btn);
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        tap(view, R.id.address_view_btn);
        AddressViewActivity map = Device.next();
        assertEquals("행복식당", text(map, R.id.title_tv));

        // The first tap on this action, once confirmed, records an interview and also bookmarks
        // the company; a second confirmed tap removes the interview but keeps the bookmark.
        tap(view, R.id.action_5_ll);
        ok();
        assertEquals(applicant.userid(), backend.interviews.get(0).getString("applicant"));
        assertTrue(applicant.bookmarks.contains(company.userid()));
        tap(view, R.id.action_5_ll);
        ok();
        assertTrue(backend.interviews.isEmpty());
        assertTrue(applicant.bookmarks.contains(company.userid()));
        // Only this action takes the bookmark away.
        tap(view, R.id.action_2_ll);
        assertFalse(applicant.bookmarks.contains(company.userid()));
    }

    @Test
    public void shareAndReport() throws Exception {
        CompanyViewActivity view = openCompany();
        tap(view, R.id.action_3_ll);
        // Sharing starts a chooser, so the shared text is found in the intent wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("행복식당\n주방 직원 구합니다"));

        menu(view.findViewById(R.id.menu_ib), R.id.menu_report);
        // Confirming the report with no text only shows a toast and sends nothing.
        ok();
        assertEquals("신고 내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        tap(view, R.id.report_btn);
        type(R.id.input_et, "마감된 공고입니다.");
        ok();
        // A filled-in report is stored against the company and also adds it to the local block
        // list.
        assertEquals(company.userid(), backend.users.reports.get(0).getString("targetid"));
        assertTrue(BlockListManager.getInstance(view).isBlock(company.userid()));
    }
}
