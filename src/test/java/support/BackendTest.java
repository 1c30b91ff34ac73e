package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.privafen.app.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import host.Device;
import server.Backend;

/**
 * Base of the tests that run the app against the backend stand-in: a fresh app state and server
 * for each test, this device known as "device-1".
 */
public abstract class BackendTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        Device.resetApp();
        backend = Backend.start();
        Device.setDeviceId("device-1");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * A user of this device who has joined and certified the phone; the program's start runs
     * until its tab screen is built.
     */
    protected MainActivity startAs(Backend.Account account) throws Exception {
        account.deviceId = "device-1";
        if (account.certification == null) {
            account.certification = backend.newCertification("01012345678").put("status", "success");
        }
        Device.joinedBefore(account.userid() + "@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertTrue(Device.waitFor(() -> shadowOf(tabs).getSpecByTag("more") != null));
        Device.settle();
        return main;
    }

    /** Opens a tab and starts its screen from the tab's intent, as the TabHost would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openTab(MainActivity main, String tag) throws Exception {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(tag);
        android.content.Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T tab = Robolectric.buildActivity(type, intent).setup().get();
        Device.settle();
        return tab;
    }
}
