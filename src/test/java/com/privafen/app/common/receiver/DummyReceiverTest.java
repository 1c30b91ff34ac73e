/*
 * Robolectric tests of what the app does when system broadcasts arrive. The event helper sends a
 * broadcast, advances the main looper three seconds so a delayed launch can run, and returns the
 * next activity started on the application, or null if none was started. The install helper
 * registers one package with the shadow package manager. The tests check three things:
 * DummyActivity opens only once that package exists, it finishes itself after setup, and a second
 * event opens nothing until the last_executed_time preference is more than a day old.
 */
package com.privafen.app.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import com.privafen.app.common.DummyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class DummyReceiverTest {

    /** The system sends the event; the screen the receiver asks for, if any, opens after its delay. */
    private Intent event(String action) {
        Device.app().sendBroadcast(new Intent(action));
        // The three simulated seconds must cover the receiver's delay, or getNextStartedActivity
        // finds nothing even when a launch is on its way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    private void install() {
        PackageInfo checked = new PackageInfo();
        // Only the package name is filled in; the receiver's check needs nothing else from this
        // PackageInfo.
        checked.packageName = "com.samsung.android.sm";
        shadowOf(Device.app().getPackageManager()).installPackage(checked);
    }

    @Test
    public void powerEvents_openTheDummyScreenAtMostOnceADay_whenThePackageIsInstalled() {
        install();
        Intent opened = event(Intent.ACTION_POWER_CONNECTED);
        assertEquals(DummyActivity.class.getName(), opened.getComponent().getClassName());
        // Building DummyActivity from the very intent that was started shows the screen finishing
        // itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(DummyActivity.class, opened).setup().get().isFinishing());
        // The first event has just recorded a run, so a second power event at once starts nothing.
        assertNull(event(Intent.ACTION_POWER_DISCONNECTED));

        // Setting last_executed_time back by 25 hours (25 * 60 * 60 * 1000 = 90,000,000 ms) puts
        // the last run past a one-day window, so the next event opens the screen again.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit()
                .putLong("last_executed_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        assertEquals(DummyActivity.class.getName(), event(Intent.ACTION_POWER_DISCONNECTED).getComponent().getClassName());
    }

    @Test
    public void boot_opensTheDummyScreenOnlyWhenThePackageIsInstalled() {
        // Before install, neither boot nor power events start anything, so the package check comes
        // before any launch.
        assertNull(event(Intent.ACTION_BOOT_COMPLETED));
        assertNull(event(Intent.ACTION_POWER_CONNECTED));
        install();
        assertEquals(DummyActivity.class.getName(), event(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
    }
}
