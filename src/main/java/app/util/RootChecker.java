/*
 * Reports whether the device looks rooted: isDeviceRooted is true when the build tags contain
 * "test-keys" or a file exists at a listed su or Superuser path, checked in that order, stopping
 * at the first hit.
 */
package app.util;

import android.os.Build;

import java.io.File;

/**
 * Rough root detection: a test-keys build or an su binary / Superuser app in the usual places.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/xbin/daemonsu",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
    };

    private RootChecker() {
    }

    public static boolean isDeviceRooted() {
        return isTestKeysBuild() || hasSuBinary();
    }

    private static boolean isTestKeysBuild() {
        String tags = Build.TAGS;
        // Null tags count as a release build.
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            try {
                // Only existence is tested; a SecurityException skips that path and the loop
                // continues.
                if (new File(path).exists()) return true;
            } catch (SecurityException ignored) {
            }
        }
        return false;
    }
}
