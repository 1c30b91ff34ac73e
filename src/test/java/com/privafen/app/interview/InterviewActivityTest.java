/*
 * Tests of the company's interview tab, run against the in-process Backend. startWithApplications
 * seeds five applications for one company, with statuses default, default, default, confirm and
 * skip, all with confirmYN N, and starts the app as that company. badge advances the main looper
 * by one second and waits for the tab badge to show a count. The tests change statuses through row
 * menus and check the tab counts, the rows, the status the Backend stored and the badge.
 */
package com.privafen.app.interview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.ScreenResults.*;

import android.os.Looper;
import android.widget.*;

import com.privafen.app.R;
import com.privafen.app.applicant.ApplicantActivityTest;
import com.privafen.app.applicant.ApplicantViewActivity;
import com.privafen.app.main.MainActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class InterviewActivityTest extends BackendTest {

    private MainActivity startWithApplications() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        // Three default, one confirm and one skip give the tab counts 3 and 1; all five
        // unconfirmed give a badge of 5.
        String[] statuses = {"default", "default", "default", "confirm", "skip"};
        for (int i = 0; i < statuses.length; i++) {
            Backend.Account applicant = ApplicantActivityTest.applicant(backend, "지원자" + i, 111, 11, i);
            backend.interviews.add(new JSONObject().put("applicant", applicant.userid()).put("company", company.userid())
                    .put("status", statuses[i]).put("interviewDate", "2024-05-02 09:00:00").put("confirmYN", "N"));
        }
        return startAs(company);
    }

    private static boolean badge(TextView badge, String count) {
        // One second of looper time lets the badge poll run once before waiting for its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Device.waitFor(() -> count.equals(badge.getText().toString()));
    }

    @Test
    public void statusChange_countsListsBadge() throws Exception {
        MainActivity main = startWithApplications();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        TextView badge = shadowOf(shadowOf(tabs).getSpecByTag("interview")).getIndicatorAsView().findViewById(R.id.un_confirm_cnt_tv);
        assertTrue(badge(badge, "5"));

        InterviewActivity screen = openTab(main, "interview");
        ListView list = screen.findViewById(R.id.list_lv);
        await(list, 3);
        assertEquals("신규지원자 3", text(screen, R.id.tab_default_btn));

        // Row 0 of the new list is the third application, index 2, so that is the record whose
        // status must change.
        menu(row(list, 0).findViewById(R.id.menu_ib), R.id.menu_interview_confirm);
        assertEquals("지원자 상태를 변경하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("confirm", backend.interviews.get(2).getString("status"));
        // Confirming moves one application between tabs: new goes 3 to 2 and first pass goes 1 to
        // 2.
        assertTrue(Device.waitFor(() -> "1차합격자 2".equals(text(screen, R.id.tab_confirm_btn))));
        assertEquals("신규지원자 2", text(screen, R.id.tab_default_btn));
        await(list, 2);
        // Two tabs tapped before the first list arrives: only the last tab's rows.
        screen.findViewById(R.id.tab_skip_btn).performClick();
        tap(screen, R.id.tab_confirm_btn);
        await(list, 2);

        row(list, 0).performClick();
        ApplicantViewActivity view = open(screen);
        // Tapping the title in the applicant screen, once its result is delivered, marks the row
        // as an interview and drops the badge from 5 to 4.
        tap(view, R.id.title_tv);
        deliver(screen, view);
        assertTrue(users(list).get(0).userInfo.isInterview);
        assertTrue(badge(badge, "4"));
    }

    @Test
    public void failureMessage_leftApplicantClosesItsScreen() throws Exception {
        InterviewActivity screen = openTab(startWithApplications(), "interview");
        ListView list = screen.findViewById(R.id.list_lv);
        await(list, 3);
        // The Backend record behind row 0 is deleted first, so the skip request fails and the
        // server's message is shown as a toast.
        backend.interviews.remove(2);
        menu(row(list, 0).findViewById(R.id.menu_ib), R.id.menu_interview_skip);
        assertEquals("지원 내역이 없습니다.", ShadowToast.getTextOfLatestToast());

        // An applicant removed from the Backend opens to a screen that finishes itself, and the
        // list keeps all three rows.
        backend.accounts.remove(users(list).get(1).userid);
        row(list, 1).performClick();
        ApplicantViewActivity view = open(screen);
        assertTrue(view.isFinishing());
        deliver(screen, view);
        assertEquals(3, users(list).size());
    }
}
