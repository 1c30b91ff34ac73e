/*
 * Walks a new device through joining as an applicant, phone certification and arrival at the main
 * tabs, all against the backend. Setup stores permission agreement and a checked e-mail so that
 * MainActivity finishes itself and starts the join screen. The form step fills the fields, picks a
 * category through the multiple-choice picker, whose result is handed back by
 * ScreenResults.deliver, and confirms; the server then holds an account for device-1.
 * Certification types in the code taken from the last SMS the backend recorded, after which a
 * MainActivity with tabs is started.
 */
package com.privafen.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;

import com.privafen.app.R;
import com.privafen.app.certification2.Certification2Activity;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.privafen.app.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;
import support.ScreenSteps;

@RunWith(RobolectricTestRunner.class)
public class JoinTest extends BackendTest {

    /** The device has agreed to the terms and chosen an account, but has not joined. */
    private JoinActivity startToJoin() {
        // These values must be stored before launch so that MainActivity finishes on its own and
        // the next started activity is the join screen.
        Device.grantPermissions();
        app.util.AppUtils.setAgreePermission(Device.app(), true);
        app.util.AppUtils.setEmail(Device.app(), "new@example.com");
        app.util.AppUtils.setEmailChecked(Device.app(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(main::isFinishing));
        return Device.next();
    }

    @Test
    public void applicantJoins_certifiesThePhone_andReachesTheTabs() throws Exception {
        ScreenSteps.signPackage();
        JoinActivity join = startToJoin();
        join.findViewById(R.id.join_applicant_ll).performClick();
        JoinApplicantActivity form = Device.next();
        Device.settle();

        ((EditText) form.findViewById(R.id.name_et)).setText("김민지");
        ((RadioGroup) form.findViewById(R.id.sex_rg)).check(R.id.sex_m_rb);
        ((Spinner) form.findViewById(R.id.age_sp)).setSelection(12);
        ((EditText) form.findViewById(R.id.mobile_et)).setText("01098765432");
        form.findViewById(R.id.category_tv).performClick();
        CategoryMultipleActivity picker = Device.next();
        Device.settle();
        // The picker entry is found by its visible text anywhere in the picker's window.
        ScreenSteps.withText(picker.getWindow().getDecorView(), "홀서빙").performClick();
        picker.findViewById(R.id.confirm_btn).performClick();
        // The picker's result is passed to the form explicitly; only after that does the chosen
        // category appear in the form's container.
        ScreenResults.deliver(form, picker);
        assertNotNull(ScreenSteps.withText(form.findViewById(R.id.category_container_fl), "홀서빙"));
        ((EditText) form.findViewById(R.id.title_et)).setText("주말 홀서빙 구합니다");
        form.findViewById(R.id.confirm_btn).performClick();

        // Confirm sends the form to the server; the form finishes once the account exists under
        // device-1.
        assertTrue(Device.waitFor(form::isFinishing));
        Backend.Account account = backend.findByDevice("device-1");
        JSONObject info = account.info();
        assertEquals("applicant", account.user.getString("type"));
        assertEquals("김민지", info.getString("name"));
        assertEquals("주말 홀서빙 구합니다", info.getString("title"));
        assertEquals(12, info.getJSONArray("categories").getJSONObject(0).getInt("idx"));
        // No location was chosen, so the area is the one nearest to the configured default
        // coordinates.
        assertEquals(backend.areas.nearest(app.config.AppConfig.latitude, app.config.AppConfig.longitude).idx, info.getJSONArray("areas").getJSONObject(0).getInt("idx"));
        // Age 14 + 12 = 26, counted the Korean way: the birth year itself is age 1.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 26 + 1, info.getInt("birthYear"));
        // The first-run flag lives in the preferences file named after the package and is cleared
        // by joining.
        assertFalse(Device.app().getSharedPreferences(Device.app().getPackageName(), 0).getBoolean("isFirstRun", true));
        assertTrue(join.isFinishing());

        // The server asks for the phone: the code it sent is typed in.
        Certification2Activity certification = Device.next();
        Device.settle();
        String sms = backend.account.lastSms("01098765432");
        // The pattern keeps only the six digits inside square brackets, so a message containing
        // [123456] yields 123456; (?s) lets .* cross line breaks.
        String code = sms.replaceAll("(?s).*\\[(\\d{6})\\].*", "$1");
        ((EditText) certification.findViewById(R.id.otp_et)).setText(code);
        certification.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Device.waitFor(certification::isFinishing));
        // The backend marks the account's certification as success once the code matches.
        assertEquals("success", account.certification.getString("status"));

        MainActivity main = Device.next();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The tabs are added after the user's data loads, so the test waits for the more tab spec.
        assertTrue(Device.waitFor(() -> shadowOf(tabs).getSpecByTag("more") != null));
        assertEquals("김민지", app.model.CurrentUser.getInstance().userInfo.name);
    }
}
