/*
 * Checks the more tab's list and the settings screen it leads to. The first test clicks each list
 * position in turn and compares the started activity's class with a fixed array, so adding or
 * reordering entries means changing that array. The second test toggles push and e-mail choices
 * and confirms them. Push choices land in the device's default shared preferences and receive
 * flags in the server's account info. Reopening shows the kept values, and after the account is
 * removed from the server, confirm fails and the screen stays open.
 */
package com.privafen.app.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.privafen.app.R;
import com.privafen.app.bookmark.BookmarkActivity;
import com.privafen.app.certification.MobileCertificationActivity;
import com.privafen.app.main.MainActivity;
import com.privafen.app.work.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends BackendTest {

    private static SettingActivity openSettings(MoreActivity more) {
        ((ListView) more.findViewById(R.id.list_lv)).performItemClick(null, 3, 3);
        return Device.next();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        MainActivity main = startAs(backend.addUser("company", "푸른건설", "device-1"));
        MoreActivity more = openTab(main, "more");
        ListView list = more.findViewById(R.id.list_lv);
        Class<?>[] screens = {BookmarkActivity.class, WorkActivity.class, MobileCertificationActivity.class, SettingActivity.class,
                ChargeActivity.class};
        // The adapter count must equal the array length, so no entry can go unchecked.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int row = 0; row < screens.length; row++) {
            list.performItemClick(null, row, row);
            Activity screen = Device.next();
            // Each click starts a new screen; settling lets it finish setup before its class and
            // state are checked.
            Device.settle();
            assertEquals(screens[row], screen.getClass());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void settings_keepPushChoicesForThePushCode_andReceiveInfoOnTheServer() throws Exception {
        Backend.Account user = backend.addUser("applicant", "최유나", "device-1");
        MainActivity main = startAs(user);
        MoreActivity more = openTab(main, "more");
        SettingActivity setting = openSettings(more);
        CheckBox sound = setting.findViewById(R.id.push_sound_cb);
        CheckBox vibe = setting.findViewById(R.id.push_vibe_cb);
        CheckBox reject = setting.findViewById(R.id.push_reject_cb);
        CheckBox email = setting.findViewById(R.id.receive_email_cb);
        // Defaults: sound, vibration and e-mail on, push reject off.
        assertTrue(sound.isChecked() && vibe.isChecked() && !reject.isChecked() && email.isChecked());

        reject.performClick();
        // Turning on reject clears sound and vibration at once.
        assertFalse(sound.isChecked() || vibe.isChecked());
        email.performClick();
        setting.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        assertEquals("설정 정보가 저장되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        SharedPreferences push = PreferenceManager.getDefaultSharedPreferences(Device.app());
        assertTrue(push.getBoolean("isPushReject", false));
        assertFalse(push.getBoolean("isPushSound", true) || push.getBoolean("isPushVibe", true));
        // The cleared e-mail box is sent as N, while the untouched mobile flag stays Y.
        assertEquals("N", user.info().getString("emailYN"));
        assertEquals("Y", user.info().getString("mobileYN"));

        // Opened again, the screen shows what was kept; a server that no longer knows the user refuses.
        SettingActivity again = openSettings(more);
        assertTrue(((CheckBox) again.findViewById(R.id.push_reject_cb)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.receive_email_cb)).isChecked());
        // Without the account, the server answers the next save with a login-required message.
        backend.accounts.remove(user.userid());
        again.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        assertEquals("로그인이 필요합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
