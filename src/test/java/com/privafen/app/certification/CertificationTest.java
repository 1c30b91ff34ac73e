/*
 * Exercises both certification paths: a company sending business papers and an applicant
 * certifying identity. Each test reaches the certification screen through openFromProfile, because
 * the profile button on an account with needCert first shows a dialog. The company test submits a
 * number and a picture, checks the backend's stored record, then re-runs onResume to see the
 * waiting status. The applicant test checks that the certification button launches the web screen.
 * It then uses the more tab's phone-code screen with a wrong code and then the right one, and
 * checks the resumed status.
 */
package com.privafen.app.certification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.privafen.app.R;
import com.privafen.app.main.MainActivity;
import com.privafen.app.more.MoreActivity;
import com.privafen.app.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;
import support.ScreenSteps;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends BackendTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The profile asks for certification first; its dialog leads to the certification screen. */
    private CertificationActivity openFromProfile(android.app.Activity tab) {
        // Each settle lets queued work run before the next step. The dialog must exist before it
        // is read, and the profile screen has to finish before the certification screen is taken
        // from Device.next().
        tab.findViewById(R.id.profile_btn).performClick();
        android.app.Activity profile = Device.next();
        Device.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(profile.isFinishing());
        CertificationActivity certification = Device.next();
        Device.settle();
        return certification;
    }

    @Test
    public void company_sendsItsBusinessPapers_andWaitsForReview() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        // needCert is what routes the profile button through the certification dialog used by
        // openFromProfile.
        company.needCert = true;
        MainActivity main = startAs(company);
        CertificationActivity certification = openFromProfile(openTab(main, "company"));
        assertEquals("사업자인증", text(certification, R.id.title_tv));
        assertEquals("아직 사업자인증이 되지 않았습니다.", text(certification, R.id.status_tv));
        assertEquals(company.userid(), text(certification, R.id.pc_login_userid_tv));
        // Only the length of the displayed password is checked, not its value.
        assertEquals(8, text(certification, R.id.pc_login_passwd_tv).length());

        certification.findViewById(R.id.certification_btn).performClick();
        CertificationCompanyActivity form = Device.next();
        assertEquals("행복식당", ((EditText) form.findViewById(R.id.name_et)).getText().toString());
        ((EditText) form.findViewById(R.id.business_number_et)).setText("123-45-67890");
        // Confirming with a number but no attached picture is refused with a toast, and the form
        // stays open.
        form.findViewById(R.id.confirm_btn).performClick();
        assertEquals("사업자등록증을 첨부해주세요.", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.photo_attach_btn).performClick();
        ScreenSteps.pickPicture(form, "license.jpg", 0xFF336699);
        // waitFor polls until the photo label no longer shows its no-file text, meaning the picked
        // picture has been attached.
        assertTrue(Device.waitFor(() -> !text(form, R.id.photo_tv).equals("첨부된 파일 없음")));
        form.findViewById(R.id.confirm_btn).performClick();
        // The form finishing marks a successful submit. The backend then holds a "ready" record
        // with the typed number and an image the server can return.
        assertTrue(Device.waitFor(form::isFinishing));
        JSONObject papers = backend.account.certifications.get(company.userid());
        assertEquals("ready", papers.getString("status"));
        assertEquals("123-45-67890", papers.getString("businessNumber"));
        assertNotNull(backend.server.image(papers.getString("img")));

        // onResume is invoked directly so the certification screen re-reads its status, which
        // should now begin with the waiting text.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(certification);
        Device.settle();
        assertTrue(text(certification, R.id.status_tv).startsWith("사업자 인증대기"));
    }

    @Test
    public void applicant_webPage_thenMobileIdentityCodeWrongThenRight() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "이도윤", "device-1");
        applicant.needCert = true;
        MainActivity main = startAs(applicant);
        CertificationActivity certification = openFromProfile(openTab(main, "applicant"));
        assertEquals("아직 본인인증이 되지 않았습니다.", text(certification, R.id.status_tv));
        certification.findViewById(R.id.certification_btn).performClick();
        // getNextStartedActivity returns the intent the button started, without running it, so
        // only its target class and url extra are checked.
        Intent web = shadowOf(certification).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/?view=certification", web.getStringExtra("url"));

        // The more tab's identity certification by a code sent to the phone.
        MoreActivity more = openTab(main, "more");
        ListView list = more.findViewById(R.id.list_lv);
        // Item 2 of the more list opens the phone-code certification screen.
        list.performItemClick(null, 2, 2);
        MobileCertificationActivity mobile = Device.next();
        ((EditText) mobile.findViewById(R.id.name_et)).setText("이도윤");
        ((RadioGroup) mobile.findViewById(R.id.sex_rg)).check(R.id.sex_f_rb);
        ((Spinner) mobile.findViewById(R.id.birth_year_sp)).setSelection(10);
        Device.settle();
        ((Spinner) mobile.findViewById(R.id.birth_month_sp)).setSelection(3);
        Device.settle();
        ((Spinner) mobile.findViewById(R.id.birth_day_sp)).setSelection(15);
        ((RadioGroup) mobile.findViewById(R.id.mobile_company_rg)).check(R.id.mobile_company_kt_rb);
        ((EditText) mobile.findViewById(R.id.mobile_et)).setText("01077778888");
        mobile.findViewById(R.id.auth_number_send_btn).performClick();
        Device.settle();
        assertEquals("인증번호가 발송되었습니다.", ShadowToast.getTextOfLatestToast());

        // The regex keeps only the six digits inside square brackets. (?s) lets .* span line
        // breaks in the message.
        String code = backend.account.lastSms("01077778888").replaceAll("(?s).*\\[(\\d{6})\\].*", "$1");
        EditText number = mobile.findViewById(R.id.auth_number_et);
        // The wrong code is chosen to differ from the real one: 111111 if the code is 000000,
        // otherwise 000000. This guarantees a mismatch.
        number.setText(code.equals("000000") ? "111111" : "000000");
        Device.settle();
        // The status label reacts to the typed code after a settle, before confirm is pressed.
        // Confirm with a mismatched code is then refused with a toast.
        assertEquals("인증번호가 일치하지 않습니다.", text(mobile, R.id.auth_number_tv));
        mobile.findViewById(R.id.confirm_btn).performClick();
        assertEquals("인증번호를 정확히 입력해주세요.", ShadowToast.getTextOfLatestToast());

        number.setText(code);
        Device.settle();
        assertEquals("인증이 완료되었습니다.", text(mobile, R.id.auth_number_tv));
        mobile.findViewById(R.id.confirm_btn).performClick();
        // A matching code lets confirm finish the screen. The backend record then carries success,
        // the typed name and the sex from the checked radio button.
        assertTrue(mobile.isFinishing());
        JSONObject identity = backend.account.certifications.get(applicant.userid());
        assertArrayEquals(new String[]{"success", "이도윤", "F"},
                new String[]{identity.getString("status"), identity.getString("name"), identity.getString("sex")});

        // Resuming again makes the screen show the certified name on its first line.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(certification);
        Device.settle();
        assertTrue(text(certification, R.id.status_tv).startsWith("이도윤님\n"));
    }
}
