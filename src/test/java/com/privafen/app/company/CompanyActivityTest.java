package com.privafen.app.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.model.EmptyUser;
import app.model.UserList;
import host.Device;
import server.Areas;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest extends BackendTest {

    /** A company in Yeoksam offering kitchen work, updated at the given minute. */
    public static Backend.Account company(Backend backend, String name, boolean isExpress, int minute) throws Exception {
        Backend.Account account = backend.addUser("company", name, "device-" + name);
        account.info().put("updateDate", String.format("2024-05-01 10:%02d:00", minute)).put("isExpress", isExpress)
                .put("areas", new JSONArray().put(Areas.find(backend.areas.areas, 111).toJson()))
                .put("categories", new JSONArray().put(Areas.find(backend.areas.categories, 11).toJson()));
        return account;
    }

    @Test
    public void applicantBrowsesCompanies_expressPreviewThenList_blockingAnExpressCompanyDropsBothItsRows() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        for (int i = 1; i <= 6; i++) {
            company(backend, "급구식당" + i, true, 10 + i);
        }
        company(backend, "보통식당", false, 1);
        MainActivity main = startAs(applicant);

        CompanyActivity screen = openTab(main, "company");
        ListView list = screen.findViewById(R.id.list_lv);
        UserList users = ScreenResults.users(list);
        ScreenResults.await(list, 13);
        // Five express offers, the express sign-up row, then the whole list again.
        assertEquals("급구식당6", users.get(0).userInfo.name);
        assertTrue(users.get(5) instanceof EmptyUser);
        assertEquals("급구식당6", users.get(6).userInfo.name);
        assertEquals("보통식당", users.get(12).userInfo.name);
        assertEquals(View.VISIBLE, ScreenResults.row(list, 0).findViewById(R.id.express_tv).getVisibility());
        assertEquals(View.GONE, ScreenResults.row(list, 6).findViewById(R.id.express_tv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.express_btn).getVisibility());

        ScreenResults.row(list, 0).performClick();
        CompanyViewActivity view = ScreenResults.open(screen);
        view.findViewById(R.id.menu_ib).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_block, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(view.isFinishing());
        String blocked = users.get(0).userid;
        ScreenResults.deliver(screen, view);
        assertEquals(11, users.size());
        assertEquals(-1, users.getIndexByUserid(blocked));
        assertEquals("급구식당5", users.get(5).userInfo.name);
    }

    @Test
    public void companyOpensTheExpressListFromItsRow_withTheExpressButton_titleReturnsTheFilter_deletedCompanyClosesItsScreen() throws Exception {
        Backend.Account owner = company(backend, "우리식당", false, 1);
        owner.deviceId = "device-1";
        for (int i = 1; i <= 6; i++) {
            company(backend, "급구식당" + i, true, 10 + i);
        }
        MainActivity main = startAs(owner);
        CompanyActivity screen = openTab(main, "company");
        ListView list = screen.findViewById(R.id.list_lv);
        ScreenResults.await(list, 13);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_btn).getVisibility());

        ScreenResults.row(list, 5).findViewById(R.id.express_btn).performClick();
        CompanyActivity express = ScreenResults.open(screen);
        assertEquals("급구 구인목록", ((android.widget.TextView) express.findViewById(R.id.title_tv)).getText().toString());
        ScreenResults.await(express.findViewById(R.id.list_lv), 6);
        assertEquals(View.VISIBLE, express.findViewById(R.id.express_btn).getVisibility());

        express.findViewById(R.id.title_tv).performClick();
        assertEquals(1, ((listing.ItemList) shadowOf(express).getResultIntent().getSerializableExtra("areas")).size());
        ScreenResults.deliver(screen, express);
        assertTrue(Device.waitFor(() -> ScreenResults.users(list).size() == 13));

        // A company that left meanwhile: its screen closes and the list stays as it was.
        backend.accounts.remove(ScreenResults.users(list).get(0).userid);
        ScreenResults.row(list, 0).performClick();
        CompanyViewActivity view = ScreenResults.open(screen);
        assertTrue(view.isFinishing());
        ScreenResults.deliver(screen, view);
        assertEquals(13, ScreenResults.users(list).size());
    }
}
