package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.company.CompanyActivity;
import com.privafen.app.company.CompanyActivityTest;
import com.privafen.app.main.MainActivity;
import com.privafen.app.profile.ProfileCompanyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;

@RunWith(RobolectricTestRunner.class)
public class UserListAdapterTest extends BackendTest {

    private static Button action(ListView list, int position) {
        return ScreenResults.row(list, position).findViewById(R.id.action_btn);
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void applicantRows_externalCompaniesOpenTheirContact_othersApplyAndCancel() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        String[][] externals = {{"call", "전화지원", "tel:0211112222"}, {"sms", "문자지원", "sms:0211112222"},
                {"web", "웹지원", "https://jobs.example/apply"}, {"email", "메일지원", "mailto:jobs%40example.com"}};
        for (int i = 0; i < externals.length; i++) {
            CompanyActivityTest.company(backend, "외부회사" + i, false, 10 - i).info().put("externalUserYN", "Y")
                    .put("externalUserType", externals[i][0]).put("mobile", "0211112222")
                    .put("web", "https://jobs.example/apply").put("email", "jobs@example.com");
        }
        Backend.Account company = CompanyActivityTest.company(backend, "보통식당", false, 1);
        MainActivity main = startAs(applicant);
        CompanyActivity screen = openTab(main, "company");
        ListView list = screen.findViewById(R.id.list_lv);
        ScreenResults.await(list, 5);

        for (int i = 0; i < externals.length; i++) {
            assertEquals(externals[i][1], action(list, i).getText().toString());
            action(list, i).performClick();
            Device.settle();
            assertEquals(externals[i][2], shadowOf(screen).getNextStartedActivity().getDataString());
            assertEquals(ScreenResults.users(list).get(i).userid, backend.users.externalRequests.get(i));
        }

        assertEquals("지원하기", action(list, 4).getText().toString());
        action(list, 4).performClick();
        Device.settle();
        ok();
        assertEquals(company.userid(), backend.interviews.get(0).getString("company"));
        assertTrue(Device.waitFor(() -> applicant.bookmarks.contains(company.userid())));
        assertEquals("지원취소", action(list, 4).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        action(list, 4).performClick();
        Device.settle();
        ok();
        assertEquals("보통식당에 지원 취소하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.interviews.isEmpty());
    }

    @Test
    public void companyRows_ownRowEditsTheProfileAndReloads_otherCompanyGetsAMessage() throws Exception {
        Backend.Account owner = CompanyActivityTest.company(backend, "우리식당", false, 2);
        owner.deviceId = "device-1";
        CompanyActivityTest.company(backend, "이웃식당", false, 1);
        MainActivity main = startAs(owner);
        CompanyActivity screen = openTab(main, "company");
        ListView list = screen.findViewById(R.id.list_lv);
        ScreenResults.await(list, 2);
        assertEquals("정보수정", action(list, 0).getText().toString());
        action(list, 0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ProfileCompanyActivity.class.getName(), edit.intent.getComponent().getClassName());
        long lists = backend.server.log().stream().filter("user/list"::equals).count();
        shadowOf(screen).receiveResult(edit.intent, android.app.Activity.RESULT_OK, new Intent());
        Device.settle();
        assertTrue(Device.waitFor(() -> backend.server.log().stream().filter("user/list"::equals).count() == lists + 2));

        assertEquals("쪽지쓰기", action(list, 1).getText().toString());
        action(list, 1).performClick();
        Device.settle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_et));
    }

    @Test
    public void applyingWithoutCertificationAsksForIt() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        CompanyActivityTest.company(backend, "보통식당", false, 1);
        MainActivity main = startAs(applicant);
        applicant.needCert = true;
        CompanyActivity screen = openTab(main, "company");
        ScreenResults.await(screen.findViewById(R.id.list_lv), 1);
        action((ListView) screen.findViewById(R.id.list_lv), 0).performClick();
        Device.settle();
        assertEquals("본인인증", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title_tv)).getText().toString());
        assertTrue(backend.interviews.isEmpty());
    }
}
