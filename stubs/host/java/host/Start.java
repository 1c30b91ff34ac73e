// The start of the program on this machine: runs the launcher, MainActivity, under Robolectric
// (the app's host here) against the backend stand-in, plays the device's part, and prints each
// screen it reaches. Run it with the command in the README.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** -Dstart.as=applicant or company starts as a user who has joined; otherwise a first run. */
    @Test
    public void start() throws Exception {
        String as = System.getProperty("start.as", "");
        Device.resetApp();
        Backend backend = Backend.start();
        try {
            Device.setDeviceId("this-device");
            Backend.Account other = backend.addUser("applicant", "이영희", "other-device");
            other.info().put("title", "주방 경력 5년").put("areas", new org.json.JSONArray().put(backend.areas.areas.get(2).toJson()));
            backend.addUser("company", "행복식당", "company-device").info().put("title", "홀서빙 구합니다");
            if (as.equals("applicant") || as.equals("company")) {
                Backend.Account me = backend.addUser(as, as.equals("company") ? "우리회사" : "홍길동", "this-device");
                me.certification = backend.newCertification("01012345678").put("status", "success");
                Device.joinedBefore("me@example.com");
            }

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            print(main);
            Device.waitFor(() -> main.isFinishing() || shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag("more") != null);
            if (!main.isFinishing()) {
                tabs(main);
                return;
            }
            Activity next = Device.next();
            print(next);
            if (next != null && next.getClass().getSimpleName().equals("PermissionActivity")) {
                System.out.println("(the user allows the permissions, agrees to the terms and chooses an account)");
                ((Button) next.findViewById(R.id.confirm_btn)).performClick();
                Device.allowRequestedPermissions(next);
                ((Button) next.findViewById(R.id.confirm_btn)).performClick();
                Device.chooseAccount(next, "me@example.com");
                MainActivity again = Device.next();
                print(again);
                Device.waitFor(again::isFinishing);
                print(Device.next());
            }
        } finally {
            backend.stop();
        }
    }

    private static void tabs(MainActivity main) {
        TabHost host = main.findViewById(android.R.id.tabhost);
        StringBuilder tags = new StringBuilder();
        for (String tag : new String[] {"applicant", "company", "talk", "interview", "message", "more"}) {
            if (shadowOf(host).getSpecByTag(tag) != null) {
                tags.append(tags.length() == 0 ? "" : ", ").append(tag);
            }
        }
        System.out.println("screen: MainActivity, tabs [" + tags + "], current tab: " + host.getCurrentTabTag());
        // The tab's own screen, started as the TabHost's activity manager starts it.
        Activity tab = Robolectric.buildActivity(activityClass(host),
                shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent()).setup().get();
        Device.settle();
        print(tab);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(TabHost host) {
        try {
            return (Class<? extends Activity>) Class.forName(
                    shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        if (activity == null) {
            System.out.println("screen: (none)");
            return;
        }
        Device.settle();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "")
                + (texts.length() > 0 ? " | " + texts : ""));
    }

    /** The visible texts of the screen, in layout order, shortened. */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || texts.length() > 300) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() == 0 ? "" : " / ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
