package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.config.AppConfig;
import app.task.TaskCallback;

/**
 * Static helpers shared by the screens: units, dates, distance, phone numbers, preferences,
 * permissions, referrer, device checks and the image loader setup.
 */
public class AppUtils {

    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_DATE_TIME_NO_SEC = "yyyy-MM-dd HH:mm";
    private static final String PATTERN_DATE = "yyyy-MM-dd";

    // Default SharedPreferences keys
    private static final String PREF_EMAIL = "email";
    private static final String PREF_EMAIL_CHECKED = "isEmailChecked";
    private static final String PREF_AGREE_PERMISSION = "isAgreePermission";
    private static final String PREF_VALID_APP = "isValidApp";
    private static final String PREF_LAUNCH_COUNT = "reviewLaunchCount";
    private static final String PREF_REVIEW_DONE = "isReviewDialogDone";

    /** Launches (calls of checkAndShowReviewDialog) before the review prompt appears. */
    private static final int REVIEW_LAUNCH_COUNT = 10;

    private static final Pattern MOBILE_PATTERN = Pattern.compile("^01[016789]-?\\d{3,4}-?\\d{4}$");

    private AppUtils() {
    }

    /** dp to px for the context's display. */
    public static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Colour int to "#RRGGBB" (alpha dropped) for HTML font tags. */
    public static String getColorString(int color) {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    /** 1234567 -> "1,234,567". */
    public static String numberFormat(int number) {
        return NumberFormat.getNumberInstance(Locale.KOREA).format(number);
    }

    /** "yyyy-MM-dd HH:mm:ss" (seconds optional) to a Date; null when empty or invalid. */
    public static Date getDateFromDateTime(String dateTime) {
        Date date = parse(dateTime, PATTERN_DATE_TIME);
        if (date == null) date = parse(dateTime, PATTERN_DATE_TIME_NO_SEC);
        return date;
    }

    /**
     * "yyyy-MM-dd" to a Date. The work form also passes its "HH:mm" text here, so that is read
     * too. Anything else gives now, as the callers feed the result straight into a picker.
     */
    public static Date getDateFromDate(String date) {
        Date result = parse(date, PATTERN_DATE);
        if (result == null) result = parse(date, "HH:mm");
        return result != null ? result : new Date();
    }

    /** "방금 전", "N분 전", "N시간 전", "N일 전" (under 7 days), else "yyyy-MM-dd". "" for null. */
    public static String getDiffTime(Date date) {
        if (date == null) return "";

        long diff = now() - date.getTime();
        long minutes = diff / (60 * 1000L);
        if (minutes < 1) return "방금 전";
        if (minutes < 60) return minutes + "분 전";
        long hours = minutes / 60;
        if (hours < 24) return hours + "시간 전";
        long days = hours / 24;
        if (days < 7) return days + "일 전";
        return getDateString(date);
    }

    /** "2024년 5월 1일"; "" for null. */
    public static String getDate(Date date) {
        return format(date, "yyyy년 M월 d일");
    }

    /** "오후 3:05"; "" for null. */
    public static String getTime(Date date) {
        return format(date, "a h:mm");
    }

    /** "2024-05-01"; "" for null. */
    public static String getDateString(Date date) {
        return format(date, PATTERN_DATE);
    }

    /** Now (server clock) as "yyyy-MM-dd HH:mm:ss". */
    public static String getDateTime() {
        return format(new Date(now()), PATTERN_DATE_TIME);
    }

    /**
     * Time left until endDate as keys "day", "hour", "minute" (all 0 once passed); null for a
     * null date.
     */
    public static HashMap<String, Long> getRemainDateDetails(Date endDate) {
        if (endDate == null) return null;

        long remain = Math.max(0, endDate.getTime() - now());
        long totalMinutes = remain / (60 * 1000L);

        HashMap<String, Long> map = new HashMap<>();
        map.put("day", totalMinutes / (24 * 60));
        map.put("hour", (totalMinutes / 60) % 24);
        map.put("minute", totalMinutes % 60);
        return map;
    }

    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Korean age <-> birth year (this year - x + 1; applying it twice gives x back). 0 or less
     * (no birth year) gives 0.
     */
    public static int toggleAgeBirthYear(int value) {
        if (value <= 0) return 0;
        return Calendar.getInstance().get(Calendar.YEAR) - value + 1;
    }

    /**
     * Great-circle distance in km from the current location (AppConfig.latitude/longitude),
     * rounded to one decimal. 0 when either position is unknown (0 or less).
     */
    public static double distance(double latitude, double longitude) {
        double myLat = AppConfig.latitude;
        double myLon = AppConfig.longitude;
        if (myLat <= 0 || myLon <= 0 || latitude <= 0 || longitude <= 0) return 0;

        double dLat = Math.toRadians(latitude - myLat);
        double dLon = Math.toRadians(longitude - myLon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(myLat)) * Math.cos(Math.toRadians(latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return Math.round(km * 10) / 10.0;
    }

    /** "01012345678" -> "010-1234-5678" (10 digits: 3-3-4). Other input comes back unchanged. */
    public static String getFormattedMobile(String mobile) {
        String[] parts = splitMobile(mobile);
        if (parts == null) return mobile;
        return parts[0] + "-" + parts[1] + "-" + parts[2];
    }

    /**
     * Masked form for contacts not paid for yet: each digit of the middle group is replaced by
     * mask, e.g. ("01012345678", "0") -> "010-0000-5678".
     */
    public static String getFormattedMobile(String mobile, String mask) {
        String[] parts = splitMobile(mobile);
        if (parts == null) return mobile;
        StringBuilder middle = new StringBuilder();
        for (int i = 0; i < parts[1].length(); i++) middle.append(mask);
        return parts[0] + "-" + middle + "-" + parts[2];
    }

    /** Korean mobile number (010/011/016/017/018/019), with or without dashes. */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile.trim()).matches();
    }

    /**
     * The SIM's line number as digits ("+82" becomes "0"); null if there is none or the phone
     * permission is missing.
     */
    public static String getMobile(Context context) {
        if (Build.VERSION.SDK_INT >= 23
                && !isGranted(context, Manifest.permission.READ_PHONE_STATE)
                && !(Build.VERSION.SDK_INT >= 26 && isGranted(context, Manifest.permission.READ_PHONE_NUMBERS))) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return null;
            @SuppressWarnings("deprecation")
            String number = tm.getLine1Number();
            if (TextUtils.isEmpty(number)) return null;

            number = number.trim();
            if (number.startsWith("+82")) number = "0" + number.substring(3);
            number = number.replaceAll("\\D", "");
            // "+82 010..." style numbers keep a double 0
            if (number.startsWith("00")) number = number.substring(1);
            return number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getEmail(Context context) {
        return prefs(context).getString(PREF_EMAIL, null);
    }

    public static void setEmail(Context context, String email) {
        prefs(context).edit().putString(PREF_EMAIL, email).apply();
    }

    /** True once an account was picked (PermissionActivity). */
    public static boolean isEmailChecked(Context context) {
        return prefs(context).getBoolean(PREF_EMAIL_CHECKED, false);
    }

    public static void setEmailChecked(Context context, boolean checked) {
        prefs(context).edit().putBoolean(PREF_EMAIL_CHECKED, checked).apply();
    }

    /** True once the terms were agreed to (PermissionActivity). */
    public static boolean isAgreePermission(Context context) {
        return prefs(context).getBoolean(PREF_AGREE_PERMISSION, false);
    }

    public static void setAgreePermission(Context context, boolean agree) {
        prefs(context).edit().putBoolean(PREF_AGREE_PERMISSION, agree).apply();
    }

    /** False only after the server sent isValidApp=false by push. */
    public static boolean isValidApp(Context context) {
        return prefs(context).getBoolean(PREF_VALID_APP, true);
    }

    public static void setValidApp(Context context, boolean valid) {
        prefs(context).edit().putBoolean(PREF_VALID_APP, valid).apply();
    }

    /** The runtime permissions PermissionActivity requests, all granted (always true below 23). */
    public static boolean isPermissionsGranted(Context context) {
        if (Build.VERSION.SDK_INT < 23) return true;

        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.GET_ACCOUNTS);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= 30) {
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        for (String permission : permissions) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    /** versionCode of this package (AppConfig.APPVERSION if it cannot be read). */
    @SuppressWarnings("deprecation")
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return AppConfig.APPVERSION;
        }
    }

    /** The "referrer" extra, else the "referrer" query parameter of the intent's data; or null. */
    public static String getReferrer(Intent intent) {
        if (intent == null) return null;

        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            referrer = null;
            Uri data = intent.getData();
            if (data != null && data.isHierarchical()) {
                referrer = data.getQueryParameter("referrer");
            }
        }
        return TextUtils.isEmpty(referrer) ? null : referrer;
    }

    /**
     * Reads the Play Store install referrer and calls back on the main thread with it, or with
     * null when the service is missing or fails.
     */
    public static void getMarketReferrer(Context context, final TaskCallback<String> callback) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context.getApplicationContext()).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                String referrer = null;
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        if (!TextUtils.isEmpty(details.getInstallReferrer())) {
                            referrer = details.getInstallReferrer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                client.endConnection();
                callback.onTaskFinished(referrer);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                callback.onTaskFinished(null);
            }
        });
    }

    /** Known emulator builds (SDK images, Genymotion, BlueStacks, Nox ...). */
    public static boolean isEmulator() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);

        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || product.contains("vbox86")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86")
                || hardware.equals("nox")
                || manufacturer.contains("bluestacks");
    }

    /**
     * True when a camera reports auto focus. Opening a camera needs the CAMERA permission; without
     * it (or with no camera) this is false.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasAutoFocus() {
        try {
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera camera = null;
                try {
                    camera = Camera.open(i);
                    List<String> modes = camera.getParameters().getSupportedFocusModes();
                    if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        return true;
                    }
                } catch (Exception e) {
                    // in use or no permission
                } finally {
                    if (camera != null) camera.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** SHA-256 of the UTF-8 text as lowercase hex. */
    public static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts launches and, on the REVIEW_LAUNCH_COUNT-th, asks for a Play Store review. "리뷰
     * 쓰기" or "다시 보지 않기" end the prompts; "나중에" starts the count again.
     */
    public static void checkAndShowReviewDialog(final Context context) {
        final SharedPreferences pref = prefs(context);
        if (pref.getBoolean(PREF_REVIEW_DONE, false)) return;

        int count = pref.getInt(PREF_LAUNCH_COUNT, 0) + 1;
        pref.edit().putInt(PREF_LAUNCH_COUNT, count).apply();
        if (count < REVIEW_LAUNCH_COUNT) return;

        if (context instanceof Activity && ((Activity) context).isFinishing()) return;

        new AlertDialog.Builder(context)
                .setTitle("앱 평가하기")
                .setMessage("앱을 잘 사용하고 계신가요?\n리뷰를 남겨주시면 더 좋은 서비스를 만드는 데 큰 힘이 됩니다.")
                .setPositiveButton("리뷰 쓰기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(PREF_REVIEW_DONE, true).apply();
                        openMarket(context);
                    }
                })
                .setNeutralButton("나중에", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putInt(PREF_LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton("다시 보지 않기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(PREF_REVIEW_DONE, true).apply();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private static void openMarket(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /** Initialises the shared Universal Image Loader (memory + disk cache) once. */
    public static synchronized void initAUIL(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) return;

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(8 * 1024 * 1024))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader.init(config);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Current time on the server clock (SetupTask stores the offset). An offset of a year or
     * more means the server sent no time, so the device clock is used.
     */
    private static long now() {
        long offset = AppConfig.TIME_DIFFERENCE;
        if (Math.abs(offset) >= 365L * 24 * 60 * 60 * 1000) offset = 0;
        return System.currentTimeMillis() + offset;
    }

    private static Date parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.KOREA);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.KOREA).format(date);
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.US);
    }

    /** {area code, middle, last} of a 10 or 11 digit number, or null. */
    private static String[] splitMobile(String mobile) {
        if (mobile == null) return null;
        String digits = mobile.replaceAll("\\D", "");
        if (digits.length() == 11) {
            return new String[]{digits.substring(0, 3), digits.substring(3, 7), digits.substring(7)};
        } else if (digits.length() == 10) {
            return new String[]{digits.substring(0, 3), digits.substring(3, 6), digits.substring(6)};
        }
        return null;
    }
}
