/*
 * Tests of app start-up against the in-process Backend. A first run goes MainActivity, then
 * PermissionActivity, then MainActivity again and finally JoinActivity, with login/ as the last
 * request. A returning company logs in, passes the certification check and gets its tabs and
 * interview badge. The last two tests cover failed start-ups: an unreachable server, or a blocked
 * account, ends in a dialog whose OK button finishes MainActivity.
 */
package com.privafen.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;

import com.privafen.app.R;
import com.privafen.app.profile.JoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

    @Test
    public void firstRun_permissionsTermsAndAccount_thenLoginAsksToJoin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no earlier account, MainActivity finishes itself and starts the permission screen.
        assertTrue(Device.waitFor(main::isFinishing));
        PermissionActivity permission = Device.next();
        assertNotNull(permission);

        // Permission step, then the four terms, then the account chooser.
        ((Button) permission.findViewById(R.id.confirm_btn)).performClick();
        Device.allowRequestedPermissions(permission);
        ((Button) permission.findViewById(R.id.confirm_btn)).performClick();
        Device.chooseAccount(permission, "user@example.com");
        assertTrue(permission.isFinishing());

        MainActivity again = Device.next();
        assertTrue(Device.waitFor(again::isFinishing));
        Activity join = Device.next();
        assertTrue(join instanceof JoinActivity);
        // The last request is login/, and it leads to JoinActivity because no account exists for
        // the chosen address yet.
        assertEquals("login/", backend.server.log().get(backend.server.log().size() - 1));
        assertEquals("device-1", backend.server.sessions().get(1).deviceId);
    }

    @Test
    public void returningCompany_loginAndCertificationCheck_buildTabsWithInterviewBadge() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        // A successful certification lets the certification2/check step pass, so the tabs get
        // built.
        company.certification = backend.newCertification("01012345678").put("status", "success");
        for (int i = 0; i < 3; i++) {
            // Three default applications with confirmYN N give the badge count of 3 checked below.
            backend.interviews.add(new org.json.JSONObject().put("applicant", "applicant" + i).put("company", company.userid())
                    .put("status", "default").put("confirmYN", "N"));
        }
        // Marks the device as joined before, so start-up logs straight in rather than asking for
        // permissions.
        Device.joinedBefore("owner@example.com");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The tabs are built once the more tab's spec exists; waiting for it avoids reading a
        // half-built tab bar.
        assertTrue(Device.waitFor(() -> shadowOf(tabs).getSpecByTag("more") != null));
        assertTrue(backend.server.log().contains("certification2/check"));
        // A company starts on the applicant tab.
        assertEquals("applicant", tabs.getCurrentTabTag());

        // The interview badge polls every second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView badge = shadowOf(shadowOf(tabs).getSpecByTag("interview")).getIndicatorAsView().findViewById(R.id.un_confirm_cnt_tv);
        assertTrue(Device.waitFor(() -> "3".equals(badge.getText().toString())));
        assertEquals("행복식당", app.model.CurrentUser.getInstance().userInfo.name);
    }

    @Test
    public void serverUnreachable_setupFailsWithDialogAndOkClosesTheApp() throws Exception {
        backend.stop();
        // Port 0 picks a free port, and closing the socket right away leaves nothing listening
        // there, so every request to app.server fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("app.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("서버와의 접속이 원활하지 않습니다.\n잠시 후 다시 이용해주세요.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dismissal and the finish the OK button posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void blockedUser_loginShowsTheServersMessage() throws Exception {
        Backend.Account blocked = backend.addUser("applicant", "김철수", "device-1");
        // The Backend returns this message at login; the app shows it as a toast and then shows a
        // dialog that closes the app.
        blocked.blockMsg = "이용이 정지된 회원입니다.";
        Device.joinedBefore("kim@example.com");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> "이용이 정지된 회원입니다.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
