// Part of the host stand-in: plays the device's part under Robolectric (permissions, the device
// id, the account chooser, starting the screen an intent asks for) and waits for the app's
// background work.
package host;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main thread while background tasks finish, until done or 20 s. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets running background tasks finish and their results reach the screen. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (android.os.AsyncTask.THREAD_POOL_EXECUTOR instanceof java.util.concurrent.ThreadPoolExecutor
                    && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 150) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static void setDeviceId(String deviceId) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    /** The user grants every runtime permission the app asks for. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The user allows every permission the activity asked for in its last request. */
    public static void allowRequestedPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The account chooser that activity started returns the chosen account. */
    public static void chooseAccount(Activity activity, String email) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data);
    }

    /** Starts the screen the app last asked for, as the system would; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device as a user who has joined left it: permissions granted, terms agreed, account
     * chosen, the first run over.
     */
    public static void joinedBefore(String email) {
        grantPermissions();
        app.util.AppUtils.setAgreePermission(app(), true);
        app.util.AppUtils.setEmail(app(), email);
        app.util.AppUtils.setEmailChecked(app(), true);
        app().getSharedPreferences(app().getPackageName(), android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstRun", false).commit();
    }

    /** Clears what the app keeps in static fields, as a new process would have it. */
    public static void resetApp() {
        app.config.AppConfig.initializeConfigToDefault();
        app.config.AppConfig.categoryArrayList = null;
        app.config.AppConfig.areaArrayList = null;
        app.model.CurrentUser.getInstance().clearValue();
        clearStatic("app.chat2.MessageHelper", "messageHelper");
        clearStatic("app.chat2.BlockListManager", "instance");
        clearStatic("com.privafen.app.main.MainActivity", "activity");
    }

    private static void clearStatic(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
