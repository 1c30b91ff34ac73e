package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.model.UserList;
import app.ui.list.UserListAdapter;
import host.Device;

/** Plays the system's part between a screen and the screen it starts for a result; reads user lists. */
public final class ScreenResults {
    private ScreenResults() {
    }

    /** Starts the screen caller last asked for with startActivityForResult, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        Device.settle();
        return screen;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void deliver(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Device.settle();
    }

    public static UserListAdapter adapter(ListView list) {
        return (UserListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static UserList users(ListView list) {
        return adapter(list).getUserArrayList();
    }

    /** Waits until the list holds count users: a list's loads may chain one task after another. */
    public static void await(ListView list, int count) {
        org.junit.Assert.assertTrue(Device.waitFor(() -> users(list).size() == count));
    }

    /** The row of the list's user at position, bound as the list would show it. */
    public static android.view.View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }
}
