/*
 * Holds every app-wide setting as a mutable public static field, so any class reads and writes
 * them directly without an instance. Nothing here locks, copies or persists values: a write is
 * seen by later reads in the same process and is gone after a restart. Enum settings start at NONE
 * where the enum has one, so NONE reads as unset; DEFAULT_SUBSCRIPTION_REDIRECTION starts at
 * EDITOR instead.
 */
package com.melvarex.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide settings. FetchDataJSONParser writes them from the app-data reply (keys in the
 * "params" node); the three consent flags and PUSH_DISABLED are set at startup and by the settings
 * screens. The values before the first parse are the parser's own defaults for absent keys.
 */
public class AppParameters {

    /**
     * Every string setting starts as "" rather than null, so reads need no null check until
     * something assigns null.
     */
    public static String ABOUT_VIEW_DESCRIPTION = "";
    public static String ABOUT_VIEW_LOGO_URL = "";
    public static String ABOUT_VIEW_SIGNATURE_URL = "";
    /**
     * This flag, DATA_TRACKING_ACTIVATED and ERROR_REPORTING_ACTIVATED all start true, so they
     * stay on until some code turns them off.
     */
    public static boolean ANALYTICS_GATHERING_ACTIVATED = true;
    public static String APP_STORE_PAGE_URL = "";
    public static String ATI_LOG = "";
    public static String ATI_LOG_SSL = "";
    public static String ATI_SITE_ID = "";
    public static String CHECK_CONTENT_UPDATE_URL = "";
    public static boolean CLOSE_LOGIN_VIEW_AFTER_SIGN_IN = false;
    public static String CONSENT_FOR_ANALYTICS = "";
    public static String CONSENT_FOR_ERROR_REPORTING = "";
    public static String CONSENT_FOR_TRACKING = "";
    public static String CONSENT_POPUP_TEXT = "";
    /**
     * Starts false, unlike the three activation flags, which start true.
     */
    public static boolean CONSENT_TRACKING_ENABLED = false;
    public static String CONTENT_SEARCH_ENGINE_URL = "";
    /**
     * Starts at NONE, which fromString also returns for null, blank or unknown names.
     */
    public static CorporateAutoConnect CORPORATE_AUTO_CONNECT_STRATEGY = CorporateAutoConnect.NONE;
    public static String CORPORATE_PASSWORD_CHANGE_URL = "";
    public static String CORPORATE_SIGN_IN_PAGE_DESCRIPTION = "";
    public static String CORPORATE_SIGN_IN_PAGE_TITLE = "";
    public static String CORPORATE_WEB_LOGIN_INTERCEPTED_URL = "";
    public static String CORPORATE_WEB_LOGIN_URL = "";
    public static CoverBandPlacement COVER_BAND_PLACEMENT_STRATEGY = CoverBandPlacement.NONE;
    public static boolean DATA_TRACKING_ACTIVATED = true;
    /**
     * Starts at 0 seconds until the parser writes a value.
     */
    public static int DEFAULT_PREVIEW_DURATION_IN_SECONDS = 0;
    /**
     * A shared mutable list: code that keeps this reference sees later changes made through it. It
     * does not see a new list later assigned to the field.
     */
    public static List<Integer> DEFAULT_PREVIEW_PAGES = new ArrayList<>();
    /**
     * The one enum setting whose default is not NONE.
     */
    public static SubscriptionType DEFAULT_SUBSCRIPTION_REDIRECTION = SubscriptionType.EDITOR;
    public static String EDITOR_PASSWORD_CHANGE_URL = "";
    public static boolean EDITOR_SUBSCRIPTION_ENABLED = false;
    public static String EDITOR_SUBSCRIPTION_PAGE_DESCRIPTION = "";
    public static String EDITOR_SUBSCRIPTION_PAGE_TITLE = "";
    public static String EDITOR_SUBSCRIPTION_URL = "";
    public static String EDITOR_WEB_LOGIN_BUTTON_TEXT = "";
    public static String EDITOR_WEB_LOGIN_URL = "";
    public static String EMPTY_SUBSCRIPTION_MESSAGE = "";
    public static boolean ERROR_REPORTING_ACTIVATED = true;
    public static String FCAD_INTERSTITIAL_ID = "";
    public static String FCAD_SERVER_URL = "";
    public static boolean FEEDBACK_POPUP_ENABLED = true;
    public static String FETCH_CONTENT_URL = "";
    public static String FETCH_RUBRIC_LIST_URL = "";
    public static String GOOGLE_BILLING_URL = "";
    public static String GOOGLE_PURCHASE_RESTORE_URL = "";
    public static boolean IGNORE_REGISTERED_PURCHASES = false;
    public static boolean IS_APPLICATION_A_CORPORATE = false;
    public static boolean IS_APPLICATION_FREE = false;
    public static boolean IS_CORPORATE_PRIVATE_LIBRARY_ENABLED = false;
    public static boolean IS_FREE_DEVICE = false;
    public static boolean IS_MOZZO_READER_DEVICE = false;
    public static boolean IS_SIGNATURE_VISIBLE = false;
    public static boolean IS_TEST_DEVICE = false;
    public static LandingScreenDisplayMode LANDING_SCREEN_DISPLAY_MODE = LandingScreenDisplayMode.NONE;
    public static boolean LANDING_SCREEN_SKIPPABLE = true;
    public static String LANDING_SCREEN_URL = "";
    public static String LOGIN_TO_CORPORATE_BY_PROFILE_URL = "";
    public static String LOGIN_TO_CORPORATE_URL = "";
    public static String LOGIN_TO_EDITOR_URL = "";
    public static String MONITORING_URL = "";
    public static String MOZZO_STORE_URL = "";
    public static String NOTIFY_SPARE_ACTIVATION_URL = "";
    /**
     * The same shared-list rule applies: keep reading the field rather than caching the list if
     * reassignment must be seen.
     */
    public static List<String> OVERVIEW_ENTRIES = new ArrayList<>();
    public static String PREVIEW_IMAGES_BASE_URL = "";
    public static PreviewMode PREVIEW_MODE = PreviewMode.NONE;
    public static boolean PUSH_DISABLED = false;
    /**
     * Color.WHITE is the opaque white int 0xFFFFFFFF, which is -1 as a signed int.
     */
    public static int READER_BACKGROUND_COLOR = Color.WHITE;
    /**
     * Starts at 3 until the parser writes a value.
     */
    public static int READER_USAGE_COUNT_THRESHOLD = 3;
    /**
     * 86400 * 1000 = 86,400,000 ms, one day. The product is computed in int and fits, since int
     * holds up to about 2.1 billion.
     */
    public static int READER_USAGE_MIN_TIME_INTERVAL = 86400 * 1000;
    public static boolean REFLOW_TEXT_TO_SPEECH_AVAILABLE = true;
    /**
     * Starts at 0 seconds, like DEFAULT_PREVIEW_DURATION_IN_SECONDS.
     */
    public static int REFRESH_DATA_FREQ_IN_SECONDS = 0;
    public static String REGISTER_TO_PUSH_URL = "";
    public static String SAS_BASE_URL = "";
    public static boolean SAS_HIDDEN_FOR_SUBSCRIBERS = false;
    /**
     * A long, unlike the other numeric ids here, and starts at 0L.
     */
    public static long SAS_INTERSTITIAL_FORMAT_ID = 0L;
    public static int SAS_INTERSTITIAL_PAGE_COUNT = 0;
    public static String SAS_INTERSTITIAL_PAGE_ID = "";
    public static int SAS_SITE_ID = 0;
    public static SearchMode SEARCH_MODE = SearchMode.NONE;
    public static String SHARE_APP_URL = "";
    /**
     * Also a shared mutable list, with the same rule as DEFAULT_PREVIEW_PAGES.
     */
    public static List<String> SPARE_APPLIANCE_CODES = new ArrayList<>();
    public static String SPLASHSCREEN_BACKGROUND_URL = "";
    public static String SPLASHSCREEN_LOGO_URL = "";
    public static String SPLASHSCREEN_SIGNATURE_LOGO_URL = "";
    public static String SUBSCRIPTION_USAGE_INFO = "";
    public static String SUPPORT_SERVICE_EMAIL = "";
    public static TagMode TAG_MODE = TagMode.NONE;

    /**
     * The private constructor blocks instances; the class is only a namespace for static state.
     */
    private AppParameters() {
    }
}
