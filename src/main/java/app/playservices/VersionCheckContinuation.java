package app.playservices;

import java.util.Map;

/**
 * Continuation that ignores its input and completes with a null result.
 */
public final class VersionCheckContinuation implements k4.j_2 {

    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final VersionCheckContinuation INSTANCE = new VersionCheckContinuation();

    private VersionCheckContinuation() {}

    @Override
    public final k4.k_2 then(Object obj) {

        Map map = (Map) obj;
        int versionCode = com.google.android.gms.common.a_2.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        return k4.n_2.forResult(null);
    }
}
