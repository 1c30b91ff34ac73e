package app.playservices;

import java.util.Map;

/**
 * Continuation that ignores its input and completes with a null result.
 */
public final class PlayServicesCheckContinuation implements k4.j_2 {

    /**
     * No state, so one shared instance is reused everywhere.
     */
    public static final PlayServicesCheckContinuation INSTANCE = new PlayServicesCheckContinuation();

    private PlayServicesCheckContinuation() {}

    @Override
    public final k4.k_2 then(Object obj) {

        Map map = (Map) obj;
        int versionCode = com.google.android.gms.common.a_2.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        return k4.n_2.forResult(null);
    }
}
