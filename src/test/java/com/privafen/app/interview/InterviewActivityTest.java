package com.privafen.app.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.applicant.ApplicantActivityTest;
import com.privafen.app.applicant.ApplicantViewActivity;
import com.privafen.app.main.MainActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;

@RunWith(RobolectricTestRunner.class)
public class InterviewActivityTest extends BackendTest {

    private Backend.Account company;

    /** Applicants who applied to the company: three new, one passed, one on hold. */
    private MainActivity startWithApplications() throws Exception {
        company = backend.addUser("company", "행복식당", "device-1");
        String[] statuses = {"default", "default", "default", "confirm", "skip"};
        for (int i = 0; i < statuses.length; i++) {
            Backend.Account applicant = ApplicantActivityTest.applicant(backend, "지원자" + i, 111, 11, i);
            backend.interviews.add(new JSONObject().put("applicant", applicant.userid()).put("company", company.userid())
                    .put("status", statuses[i]).put("interviewDate", "2024-05-02 09:0" + i + ":00").put("confirmYN", "N").put("confirmDate", ""));
        }
        return startAs(company);
    }

    private static String text(InterviewActivity screen, int id) {
        return ((Button) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void companyMovesAnApplicantToPassed_countsListsAndBadgeFollow() throws Exception {
        MainActivity main = startWithApplications();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        TextView badge = shadowOf(shadowOf(tabs).getSpecByTag("interview")).getIndicatorAsView().findViewById(R.id.un_confirm_cnt_tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Device.waitFor(() -> "5".equals(badge.getText().toString())));

        InterviewActivity screen = openTab(main, "interview");
        ListView list = screen.findViewById(R.id.list_lv);
        ScreenResults.await(list, 3);
        assertEquals("신규지원자 3", text(screen, R.id.tab_default_btn));
        assertEquals("1차합격자 1", text(screen, R.id.tab_confirm_btn));
        assertEquals("채용보류 1", text(screen, R.id.tab_skip_btn));
        assertEquals("지원자2", ScreenResults.users(list).get(0).userInfo.name);

        ScreenResults.row(list, 0).findViewById(R.id.menu_ib).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_interview_confirm, 0);
        Device.settle();
        assertEquals("지원자 상태를 변경하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("confirm", backend.interviews.get(2).getString("status"));
        assertTrue(Device.waitFor(() -> "1차합격자 2".equals(text(screen, R.id.tab_confirm_btn))));
        assertEquals("신규지원자 2", text(screen, R.id.tab_default_btn));
        assertTrue(Device.waitFor(() -> ScreenResults.users(list).size() == 2));

        screen.findViewById(R.id.tab_confirm_btn).performClick();
        assertTrue(Device.waitFor(() -> ScreenResults.users(list).size() == 2));
        assertEquals("confirm", backend.interviews.get(2).getString("status"));

        // Opening an applicant confirms the application, and the badge counts one less.
        ScreenResults.row(list, 0).performClick();
        ApplicantViewActivity view = ScreenResults.open(screen);
        view.findViewById(R.id.title_tv).performClick();
        ScreenResults.deliver(screen, view);
        assertTrue(ScreenResults.users(list).get(0).userInfo.isInterview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Device.waitFor(() -> "4".equals(badge.getText().toString())));
    }

    @Test
    public void withdrawnApplicationGivesTheServersMessage_leftApplicantClosesItsScreen() throws Exception {
        MainActivity main = startWithApplications();
        InterviewActivity screen = openTab(main, "interview");
        ListView list = screen.findViewById(R.id.list_lv);
        ScreenResults.await(list, 3);

        backend.interviews.remove(2);
        ScreenResults.row(list, 0).findViewById(R.id.menu_ib).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_interview_skip, 0);
        Device.settle();
        assertEquals("지원 내역이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("채용보류 1", text(screen, R.id.tab_skip_btn));

        backend.accounts.remove(ScreenResults.users(list).get(1).userid);
        ScreenResults.row(list, 1).performClick();
        ApplicantViewActivity view = ScreenResults.open(screen);
        assertTrue(view.isFinishing());
        ScreenResults.deliver(screen, view);
        assertEquals(3, ScreenResults.users(list).size());
    }
}
