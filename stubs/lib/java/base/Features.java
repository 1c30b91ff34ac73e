// Stand-in for play-services-base's obfuscated feature table (com.google.android.gms.internal.base.zaf); only
// the member used here.
package base;

import com.google.android.gms.common.Feature;

public final class Features {
    public static final Feature TELEMETRY = new Feature("CLIENT_TELEMETRY", 1L);

    private Features() {
    }
}
