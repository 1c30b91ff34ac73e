/*
 * Covers the phone certification screen that replaces the main screen when a joined user has not
 * certified a phone. startUncertified seeds a user with a mobile number, marks the device as
 * joined and starts MainActivity. MainActivity must finish and hand over to
 * Certification2Activity, by which point a code SMS has already been sent. One test feeds that SMS
 * through the SMS Retriever broadcast, which fills and confirms the code by itself. The other
 * tries a wrong code, then an expired one, and certifies with the code a new screen resends.
 */
package com.privafen.app.certification2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;
import support.ScreenSteps;

@RunWith(RobolectricTestRunner.class)
public class Certification2Test extends BackendTest {
    /**
     * Set by startUncertified; the tests read its certification record.
     */
    private Backend.Account user;

    /** A user who joined but never certified the phone starts the program: the server asks for the phone. */
    private Certification2Activity startUncertified() throws Exception {
        ScreenSteps.signPackage();
        user = backend.addUser("applicant", "박서준", "device-1");
        user.info().put("mobile", "01055556666");
        Device.joinedBefore("park@example.com");
        // setup() runs the create, start and resume steps. waitFor then polls until the main
        // screen finishes because the server wants the phone certified.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(main::isFinishing));
        Certification2Activity screen = Device.next();
        Device.settle();
        return screen;
    }

    /**
     * Keeps the six digits inside square brackets; (?s) lets .* cross line breaks.
     */
    private static String codeIn(String sms) {
        return sms.replaceAll("(?s).*\\[(\\d{6})\\].*", "$1");
    }

    @Test
    public void codeArrivesBySms_fillsAndConfirms_thenTheTabs() throws Exception {
        Certification2Activity screen = startUncertified();
        assertEquals("01055556666", ((EditText) screen.findViewById(R.id.mobile_et)).getText().toString());
        // The button already reads as a resend because a code was sent when the screen opened.
        assertEquals("재전송", ((Button) screen.findViewById(R.id.send_btn)).getText().toString());
        String sms = backend.account.lastSms("01055556666");
        // SMS Retriever only passes a message to the app whose hash ends it, so the sent SMS must
        // end with the app's own signature hash.
        assertTrue(sms.endsWith(new app.util.AppSignatureHelper(Device.app()).getAppSignatures().get(0)));

        // The SMS Retriever hands the message to the app.
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms);
        // The broadcast imitates the Retriever's delivery. After a settle, the code is in the
        // field and confirmation has happened without pressing confirm.
        Device.app().sendBroadcast(retrieved);
        Device.settle();
        assertEquals(codeIn(sms), ((EditText) screen.findViewById(R.id.otp_et)).getText().toString());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("핸드폰 인증이 완료되었습니다.", ((TextView) done.findViewById(R.id.message_tv)).getText().toString());
        assertEquals("success", user.certification.getString("status"));

        // The dialog's positive button finishes the screen and starts MainActivity. waitFor polls
        // until its "more" tab exists.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(screen.isFinishing());
        MainActivity main = Device.next();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertTrue(Device.waitFor(() -> shadowOf(tabs).getSpecByTag("more") != null));
    }

    @Test
    public void wrongCode_thenExpiredCode_thenTheResentCodeCertifies() throws Exception {
        Certification2Activity screen = startUncertified();
        String first = codeIn(backend.account.lastSms("01055556666"));
        EditText otp = screen.findViewById(R.id.otp_et);

        // The wrong code always differs from the real one: 111111 if the real one is 000000,
        // otherwise 000000.
        otp.setText(first.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        assertEquals("인증번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());

        // A lifetime of 0 makes the backend treat even the correct first code as expired, so the
        // record stays "ready".
        backend.account.codeLifetimeMillis = 0;
        otp.setText(first);
        screen.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        assertEquals("인증시간이 지났습니다. 인증번호를 다시 요청해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("ready", user.certification.getString("status"));

        // Back on the screen later, the expired code is sent again by itself.
        int sent = backend.account.sms.size();
        // A new instance of the screen resends the expired code by itself, so exactly one more SMS
        // is logged. The lifetime is raised back to 60000 before the new code is confirmed.
        Certification2Activity again = Robolectric.buildActivity(Certification2Activity.class).setup().get();
        Device.settle();
        backend.account.codeLifetimeMillis = 60000;
        assertEquals(sent + 1, backend.account.sms.size());
        String second = codeIn(backend.account.lastSms("01055556666"));
        ((EditText) again.findViewById(R.id.otp_et)).setText(second);
        again.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        // Confirming by hand shows a toast rather than the dialog, and the screen finishes.
        assertEquals("핸드폰 인증이 완료되었습니다~", ShadowToast.getTextOfLatestToast());
        assertEquals("success", user.certification.getString("status"));
        assertTrue(again.isFinishing());
    }
}
