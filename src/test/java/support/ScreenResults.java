/*
 * Drives the app's screens from tests under Robolectric: it starts the activity a caller launched
 * for a result and hands that result back, taps views and dialog buttons, picks popup-menu items,
 * and reads the users shown in a list. Most actions end with Device.settle, so background work
 * they start has reached the screen before the test checks it. The dialog helpers act on the
 * latest alert dialog shown, so one must be open.
 */
package support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.*;

import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import app.model.UserList;
import app.ui.list.UserListAdapter;
import host.Device;

/** Plays the user's and the system's part around the screens: taps, dialogs, menus, results; reads user lists. */
public final class ScreenResults {
    private ScreenResults() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity caller) throws Exception {
        // Takes the caller's next pending for-result start; the caller must have started one, or
        // started is null.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        Device.settle();
        return screen;
    }

    public static void deliver(Activity caller, Activity finished) {
        // The finished screen's own starting intent identifies which of the caller's requests this
        // result answers, which gives onActivityResult its request code.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Device.settle();
    }

    public static void tap(View view) {
        view.performClick();
        Device.settle();
    }

    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only sets the field's text; nothing settles until a button such as ok() is tapped.
     */
    public static void type(int id, String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).setText(text);
    }

    public static String dialogText(int id) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }

    public static void ok() {
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    public static void menu(View view, int item) {
        // The click opens the popup; the item is then chosen by its menu id on the latest popup
        // shown.
        view.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Device.settle();
    }

    public static UserList users(ListView list) {
        // The list has header views, so its adapter is a HeaderViewListAdapter wrapping the app's
        // UserListAdapter.
        return ((UserListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getUserArrayList();
    }

    public static void await(ListView list, int count) {
        // Fails the test unless the list holds exactly count users within 20 seconds.
        assertTrue(Device.waitFor(() -> users(list).size() == count));
    }

    public static View row(ListView list, int position) {
        // Builds a new row view from the wrapped adapter rather than reading one on screen;
        // position skips the header rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }
}
