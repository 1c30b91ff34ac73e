package com.privafen.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.privafen.app.R;
import com.privafen.app.profile.JoinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        Device.resetApp();
        backend = Backend.start();
        Device.setDeviceId("device-1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void firstRun_permissionsTermsAndAccount_thenLoginAsksToJoin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        assertEquals("login/", backend.server.log().get(backend.server.log().size() - 1));
        assertEquals("device-1", backend.server.sessions().get(1).deviceId);
    }
}
