/*
 * Checks the action button on each row of the company list. Companies marked as external show a
 * button for their contact type that starts an activity with a tel:, sms:, web or mailto: link and
 * records an external request. An ordinary company's button applies, then switches to cancel,
 * cancels, and shows identity verification once the applicant needs it. A company owner's own row
 * opens profile editing and reloads the list on return, while another company's row opens the
 * message dialog.
 */
package app.ui.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.ScreenResults.*;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import com.privafen.app.R;
import com.privafen.app.company.CompanyActivity;
import com.privafen.app.company.CompanyActivityTest;
import com.privafen.app.profile.ProfileCompanyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class UserListAdapterTest extends BackendTest {

    /**
     * Returns the action button of the row at the given list position.
     */
    private static Button action(ListView list, int position) {
        return row(list, position).findViewById(R.id.action_btn);
    }

    /**
     * Opens the company tab as the given user and waits until the list holds count rows before
     * returning it.
     */
    private ListView companies(Backend.Account user, int count) throws Exception {
        CompanyActivity screen = openTab(startAs(user), "company");
        await(screen.findViewById(R.id.list_lv), count);
        return screen.findViewById(R.id.list_lv);
    }

    @Test
    public void externalContacts_applyAndCancel_certificationAsked() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        // Each entry holds the external contact type, the expected button label and the expected
        // data of the started intent, in the order the rows are expected to appear.
        String[][] externals = {{"call", "전화지원", "tel:0211112222"}, {"sms", "문자지원", "sms:0211112222"},
                {"web", "웹지원", "https://jobs.example/apply"}, {"email", "메일지원", "mailto:jobs%40example.com"}};
        for (int i = 0; i < externals.length; i++) {
            // The last argument falls with i (10, 9, 8, 7, then 1 for the ordinary company), which
            // matches the positions the loops assert: externals at 0 to 3 and the ordinary company
            // at 4.
            CompanyActivityTest.company(backend, "외부회사" + i, false, 10 - i).info().put("externalUserYN", "Y")
                    .put("externalUserType", externals[i][0]).put("mobile", "0211112222")
                    .put("web", "https://jobs.example/apply").put("email", "jobs@example.com");
        }
        Backend.Account company = CompanyActivityTest.company(backend, "보통식당", false, 1);
        // Five rows are expected: the four external companies and the ordinary one.
        ListView list = companies(applicant, 5);
        for (int i = 0; i < externals.length; i++) {
            assertEquals(externals[i][1], action(list, i).getText().toString());
            tap(action(list, i));
            assertEquals(externals[i][2], shadowOf((Activity) list.getContext()).getNextStartedActivity().getDataString());
            // externalRequests records the tapped row's user id in tap order, so the i-th request
            // matches the i-th row.
            assertEquals(users(list).get(i).userid, backend.users.externalRequests.get(i));
        }

        // Applying stores an interview naming the company and adds the company to the applicant's
        // bookmarks, after which the button offers cancelling.
        tap(action(list, 4));
        ok();
        assertEquals(company.userid(), backend.interviews.get(0).getString("company"));
        assertTrue(Device.waitFor(() -> applicant.bookmarks.contains(company.userid())));
        assertEquals("지원취소", action(list, 4).getText().toString());
        // The dialog left over from applying is dismissed so the next tap opens a fresh one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap(action(list, 4));
        ok();
        assertEquals("보통식당에 지원 취소하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.interviews.isEmpty());
        // With needCert set, tapping apply shows the verification dialog instead, and no interview
        // is stored.
        applicant.needCert = true;
        tap(action(list, 4));
        assertEquals("본인인증", dialogText(R.id.title_tv));
        assertTrue(backend.interviews.isEmpty());
    }

    @Test
    public void ownRowEditsProfile_otherGetsMessage() throws Exception {
        Backend.Account owner = CompanyActivityTest.company(backend, "우리식당", false, 2);
        owner.deviceId = "device-1";
        CompanyActivityTest.company(backend, "이웃식당", false, 1);
        ListView list = companies(owner, 2);
        Activity screen = (Activity) list.getContext();

        assertEquals("정보수정", action(list, 0).getText().toString());
        action(list, 0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ProfileCompanyActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Counts the list requests made so far; returning RESULT_OK from profile editing must add
        // exactly two more before the list is awaited again.
        long lists = backend.server.log().stream().filter("user/list"::equals).count();
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertTrue(Device.waitFor(() -> backend.server.log().stream().filter("user/list"::equals).count() == lists + 2));
        await(list, 2);

        assertEquals("쪽지쓰기", action(list, 1).getText().toString());
        tap(action(list, 1));
        // Another company's row opens a dialog with a text input for the message.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_et));
    }
}
