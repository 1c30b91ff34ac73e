package com.privafen.app.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.common.address.AddressViewActivity;
import com.privafen.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.chat2.BlockListManager;
import host.Device;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;

@RunWith(RobolectricTestRunner.class)
public class CompanyViewActivityTest extends BackendTest {

    private Backend.Account applicant;
    private Backend.Account company;

    private CompanyViewActivity openCompany() throws Exception {
        applicant = backend.addUser("applicant", "김철수", "device-1");
        company = CompanyActivityTest.company(backend, "행복식당", false, 1);
        company.info().put("title", "주방 직원 구합니다").put("mobile", "0212345678").put("mobileHideYN", "N")
                .put("addressPrimary", "서울 강남구 역삼동 1").put("latitude", 37.5006).put("longitude", 127.0364);
        MainActivity main = startAs(applicant);
        CompanyActivity list = openTab(main, "company");
        ScreenResults.await(list.findViewById(R.id.list_lv), 1);
        ScreenResults.row((ListView) list.findViewById(R.id.list_lv), 0).performClick();
        return ScreenResults.open(list);
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void applicantViewsCompany_callsMapsAppliesAndCancels_applyingAlsoBookmarks() throws Exception {
        CompanyViewActivity view = openCompany();
        view.findViewById(R.id.mobile_call_btn).performClick();
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        view.findViewById(R.id.address_view_btn).performClick();
        AddressViewActivity map = Device.next();
        assertEquals("행복식당", ((TextView) map.findViewById(R.id.title_tv)).getText().toString());
        assertFalse(map.isFinishing());

        view.findViewById(R.id.action_5_ll).performClick();
        Device.settle();
        ok();
        assertEquals(1, backend.interviews.size());
        assertEquals(applicant.userid(), backend.interviews.get(0).getString("applicant"));
        assertTrue(applicant.bookmarks.contains(company.userid()));

        view.findViewById(R.id.action_5_ll).performClick();
        Device.settle();
        ok();
        assertTrue(backend.interviews.isEmpty());
        assertTrue(applicant.bookmarks.contains(company.userid()));

        view.findViewById(R.id.action_2_ll).performClick();
        Device.settle();
        assertFalse(applicant.bookmarks.contains(company.userid()));
    }

    @Test
    public void recommendShareAndReport_emptyReportIsRefused() throws Exception {
        CompanyViewActivity view = openCompany();
        view.findViewById(R.id.action_1_ll).performClick();
        Device.settle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content_et)).setText("친절한 사장님");
        ok();
        assertEquals("친절한 사장님", backend.users.recommends.get(0).getString("content"));
        assertEquals(100, applicant.dotori);
        ListView recommends = view.findViewById(R.id.recommend_lv);
        assertTrue(Device.waitFor(() -> recommends.getAdapter().getCount() == 1));

        view.findViewById(R.id.action_3_ll).performClick();
        Device.settle();
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("행복식당\n주방 직원 구합니다"));

        view.findViewById(R.id.menu_ib).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_report, 0);
        ok();
        assertEquals("신고 내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.report_btn).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_et)).setText("마감된 공고입니다.");
        ok();
        assertEquals(company.userid(), backend.users.reports.get(0).getString("targetid"));
        assertTrue(BlockListManager.getInstance(view).isBlock(company.userid()));
    }
}
