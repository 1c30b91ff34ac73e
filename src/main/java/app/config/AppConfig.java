/*
 * Holds process-wide settings as static fields: fixed app identifiers, a login token, image base
 * URLs, list state, device location, per-action cost values and shared lookup lists. The static
 * initializer calls initializeConfigToDefault once when the class loads, and other code may call
 * it again to reset the session-dependent fields. ReportDialog reads LAST_POPUP_MSG to prefill its
 * input, and WorkItem prefixes photo names with WORK_IMG_URL.
 */
package app.config;

import app.talk2.TalkTypeList;

import listing.ItemList;

import app.category.model.CategoryList;

import app.expresspay.ExpressPayInfoList;

public class AppConfig {

    public static final String APP = "jobboard";
    public static final String URL = "https://app.jobboard.example/";
    public static final String COOKIE_URL = ".jobboard.example";

    // 앱 정보
    public static final int APPVERSION = 35;

    /**
     * Left unassigned here; the static block sets it to an empty string before any other code can
     * read it.
     */
    public static String TOKEN;

    // 이미지 Base URL
    public static String PROFILE_IMG_URL;
    public static String ATTACH_IMG_URL;
    public static String PORTFOLIO_IMG_URL;
    public static String CHAT_IMG_URL;
    public static String MULTI_CHAT_IMG_URL;
    public static String WORK_IMG_URL;
    public static String TALK_IMG_URL;

    public static String USER_LIST_ORDER = "";
    public static int USER_LIST_CNT = 0;
    public static String LAST_POPUP_MSG;

    public static long TIME_DIFFERENCE = 0;

    // 위치 정보
    public static double latitude = -1;
    public static double longitude = -1;

    // Dotori Config
    public static int MESSAGE_SAME_TYPE_DOTORI = 10;
    public static int MESSAGE_DIFF_TYPE_DOTORI = 10;
    public static int MESSAGE_ADULT_COMPANY_DOTORI = 20;
    public static int CONTACT_PAID_DOTORI = 10;
    public static int CONTACT_PAID_ADULT_COMPANY_DOTORI = 20;
    public static int RECOMMEND_WRITE_DOTORI = 10;
    public static int RECOMMEND_WRITE_ADULT_COMPANY_DOTORI = 20;

    // 리스트
    public static TalkTypeList talkTypeArrayList;
    public static CategoryList categoryArrayList;
    public static ItemList areaArrayList;
    public static ExpressPayInfoList expressPayInfoArrayList;

    public static int CATEGORIES_MAX_SIZE = 3;

    static {
        initializeConfigToDefault();
    }

    /**
     * Resets the token, image URLs, list order and count, popup message and two of the four lists;
     * categoryArrayList, areaArrayList, location, TIME_DIFFERENCE and the cost values keep their
     * current values.
     */
    public static void initializeConfigToDefault() {
        TOKEN = "";
        PROFILE_IMG_URL = "";
        ATTACH_IMG_URL = "";
        PORTFOLIO_IMG_URL = "";
        CHAT_IMG_URL = "";
        MULTI_CHAT_IMG_URL = "";
        WORK_IMG_URL = "";
        TALK_IMG_URL = "";

        USER_LIST_ORDER = "";
        USER_LIST_CNT = 0;

        LAST_POPUP_MSG = "";

        talkTypeArrayList = null;
        expressPayInfoArrayList = null;
    }

}
