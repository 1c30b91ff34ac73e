/*
 * A singleton SuccessContinuation, available as INSTANCE. Its then method casts the input to a Map
 * and returns Tasks.forResult(null), an already-finished task, so the next step receives null.
 */
package app.playservices;

import java.util.Map;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Continuation that ignores its input and completes with a null result.
 */
public final class VersionCheckContinuation implements SuccessContinuation {

    public static final VersionCheckContinuation INSTANCE = new VersionCheckContinuation();

    private VersionCheckContinuation() {}

    @Override
    public final Task then(Object obj) {

        Map map = (Map) obj;
        int versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        // Completes immediately, with no asynchronous work.
        return Tasks.forResult(null);
    }
}
