package base;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Base of the tab screens and the start screens. Back has to be pressed twice within 2 seconds
 * to leave, unless setInstantFinish(true) was called.
 */
public class BaseActivity extends Activity {

    private static final long EXIT_INTERVAL_MS = 2000;

    private boolean instantFinish = false;

    private boolean exitReady = false;
    private long backPressedAt;

    /** true: back finishes this screen at once, without the second press. */
    public void setInstantFinish(boolean instantFinish) {
        this.instantFinish = instantFinish;
    }

    @Override
    public void onBackPressed() {
        if (instantFinish) {
            finish();
            return;
        }

        long now = SystemClock.elapsedRealtime();
        if (exitReady && now - backPressedAt < EXIT_INTERVAL_MS) {
            exitReady = false;
            // A tab screen lives inside MainActivity: close that, i.e. the app.
            Activity parent = getParent();
            if (parent != null) {
                parent.finish();
            } else {
                finish();
            }
            return;
        }

        exitReady = true;
        backPressedAt = now;
        Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
    }
}
