package com.privafen.app.applicant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.chat2.BlockListManager;
import host.Device;
import server.Areas;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;

@RunWith(RobolectricTestRunner.class)
public class ApplicantActivityTest extends BackendTest {

    /** An applicant in the given area and category, updated at the given minute. */
    public static Backend.Account applicant(Backend backend, String name, int area, int category, int minute) throws Exception {
        Backend.Account account = backend.addUser("applicant", name, "device-" + name);
        account.info().put("updateDate", String.format("2024-05-01 10:%02d:00", minute))
                .put("areas", new JSONArray().put(Areas.find(backend.areas.areas, area).toJson()))
                .put("categories", new JSONArray().put(Areas.find(backend.areas.categories, category).toJson()));
        return account;
    }

    @Test
    public void companyBrowsesApplicants_defaultAreaPagesByFooterDropsBlockedAndRowResultComesBack() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        for (int i = 1; i <= 22; i++) {
            applicant(backend, "지원자" + i, 111, 11, i);
        }
        applicant(backend, "부산지원자", 211, 11, 40);
        Backend.Account blocked = applicant(backend, "차단된지원자", 111, 11, 50);
        MainActivity main = startAs(company);
        BlockListManager.getInstance(main).insert(blocked.userid(), "block");

        ApplicantActivity screen = openTab(main, "applicant");
        ListView list = screen.findViewById(R.id.list_lv);
        Button footer = screen.findViewById(R.id.footer_btn);
        ScreenResults.await(list, 19);
        assertEquals("서울강남역삼", ((Button) screen.findViewById(R.id.area_btn)).getText().toString());
        assertEquals(4, ((LinearLayout) screen.findViewById(R.id.category_container_ll)).getChildCount());
        // The server's first page holds the blocked user, whom the screen leaves out.
        assertEquals(19, ScreenResults.users(list).size());
        assertEquals("지원자22", ScreenResults.users(list).get(0).userInfo.name);
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.performClick();
        Device.settle();
        assertEquals(22, ScreenResults.users(list).size());
        assertEquals("지원자1", ScreenResults.users(list).get(21).userInfo.name);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(-1, ScreenResults.users(list).getIndexByUserid(blocked.userid()));

        // A row opens the applicant; bookmarking there comes back into the row.
        ScreenResults.row(list, 0).performClick();
        ApplicantViewActivity view = ScreenResults.open(screen);
        view.findViewById(R.id.action_2_ll).performClick();
        Device.settle();
        view.findViewById(R.id.title_tv).performClick();
        ScreenResults.deliver(screen, view);
        assertTrue(ScreenResults.users(list).get(0).isBookmark);

        // The area popup: choosing Busan shows the Busan applicant only.
        screen.findViewById(R.id.area_btn).performClick();
        Device.settle();
        ListView areas = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.area_lv);
        assertEquals("3km", ((listing.ListItem) areas.getItemAtPosition(1)).listName);
        areas.performItemClick(null, 5, 5);
        Device.settle();
        assertEquals(1, ScreenResults.users(list).size());
        assertEquals("부산지원자", ScreenResults.users(list).get(0).userInfo.name);

        // A category tab with nobody in it shows the empty header.
        TextView office = ((LinearLayout) screen.findViewById(R.id.category_container_ll)).getChildAt(1).findViewById(R.id.name_tv);
        office.performClick();
        Device.settle();
        assertEquals(0, ScreenResults.users(list).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.header_tv).getVisibility());
    }

    @Test
    public void savedFilterAndDistanceComeBackOnTheNextStart_deletedUserClosesItsScreen() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        Backend.Account near = applicant(backend, "가까운지원자", 111, 21, 1);
        Backend.Account gone = applicant(backend, "탈퇴할지원자", 112, 21, 2);
        MainActivity main = startAs(company);
        ApplicantActivity screen = openTab(main, "applicant");
        ListView list = screen.findViewById(R.id.list_lv);
        ScreenResults.await(list, 1);
        ((LinearLayout) screen.findViewById(R.id.category_container_ll)).getChildAt(1).findViewById(R.id.name_tv).performClick();
        Device.settle();
        assertEquals(1, ScreenResults.users(list).size());

        // 3km around the company: both applicants in Gangnam.
        screen.findViewById(R.id.area_btn).performClick();
        Device.settle();
        ListView areas = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.area_lv);
        areas.performItemClick(null, 1, 1);
        Device.settle();
        assertEquals(2, ScreenResults.users(list).size());

        // A user who left meanwhile: the screen says so, closes, and the list goes on.
        backend.accounts.remove(gone.userid());
        ScreenResults.row(list, 0).performClick();
        ApplicantViewActivity view = ScreenResults.open(screen);
        assertEquals("구직 정보를 불러오는 중 오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
        ScreenResults.deliver(screen, view);
        assertEquals(2, ScreenResults.users(list).size());

        ApplicantActivity again = openTab(main, "applicant");
        ScreenResults.await(again.findViewById(R.id.list_lv), 1);
        assertEquals("3km", ((Button) again.findViewById(R.id.area_btn)).getText().toString());
        assertEquals(near.userid(), ScreenResults.users((ListView) again.findViewById(R.id.list_lv)).get(0).userid);
    }

    @Test
    public void categoryListFailing_bothListsShowTheServersMessageAndStillLoad() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        applicant(backend, "김영희", 111, 11, 1);
        com.privafen.app.company.CompanyActivityTest.company(backend, "이웃식당", false, 1);
        backend.server.on("category", "list", request -> server.BackendServer.failure("분야 정보를 불러올 수 없습니다."));
        MainActivity main = startAs(company);

        ApplicantActivity applicants = openTab(main, "applicant");
        ScreenResults.await(applicants.findViewById(R.id.list_lv), 1);
        assertEquals("분야 정보를 불러올 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) applicants.findViewById(R.id.category_container_ll)).getChildCount());
        assertEquals(1, ScreenResults.users((ListView) applicants.findViewById(R.id.list_lv)).size());

        com.privafen.app.company.CompanyActivity companies = openTab(main, "company");
        ScreenResults.await(companies.findViewById(R.id.list_lv), 1);
        assertEquals(0, ((LinearLayout) companies.findViewById(R.id.category_container_ll)).getChildCount());
        assertEquals(1, ScreenResults.users((ListView) companies.findViewById(R.id.list_lv)).size());
    }
}
