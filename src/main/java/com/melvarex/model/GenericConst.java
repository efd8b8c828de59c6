/*
 * Gathers the string keys, tags, intent action names, date and time patterns and numeric codes
 * shared by the model and UI classes, so that every writer and reader of a JSON field, extra or
 * preference uses one spelling. The only value computed at run time is the server root, which is
 * read once during class initialization. The fetch URL is then built from that root by
 * concatenation. Every other field is a compile-time constant, which Java inlines into the classes
 * that use it, so a changed value only reaches those classes when they are recompiled.
 */
package com.melvarex.model;

/**
 * Shared keys, tags and values.
 */
public class GenericConst {

    /**
     * The square root of two to nine decimals: the long-to-short side ratio of ISO A sheets, e.g.
     * 297 mm / 210 mm ≈ 1.414.
     */
    public static final double ISO_A4_RATIO = 1.414213562;
    /**
     * (1 + √5) / 2 to ten decimals: multiplying a width of 100 by it gives a height of about
     * 161.8.
     */
    public static final double GOLDEN_RATIO = 1.6180339887;

    /**
     * IssueRubric falls back to this count when its JSON range is missing or not positive, then
     * caps it at the rubric's issue count: 12 with 5 issues gives 5.
     */
    public static final int ISSUES_COUNT_ON_RUBRIC_PREVIEW = 12;

    /**
     * Written as GenericConst.prod because a bare reference to a field declared further down does
     * not compile. prod is a compile-time constant string, so its value is already in place here
     * and the declaration order does not matter. The system property "kiosk.server" (a server
     * root ending in a slash, e.g. the stand-in server of stubs/) takes its place when set.
     */
    private static final String SERVER_NAME = System.getProperty("kiosk.server", GenericConst.prod);

    /**
     * The root ends with a slash because FETCH_APPLICATION_DATA_URL appends its path to it with no
     * separator.
     */
    private static final String prod = "https://api.example/api57/";
    private static final String preprod = "https://preprod-api.example/api57/";

    /**
     * The value of each of these keys equals its name, so a dump of a bundle or map shows the
     * constant name directly.
     */
    public static final String CONTENT_DATE = "CONTENT_DATE";
    public static final String CURRENT_PAGE = "CURRENT_PAGE";

    //debug/std
    public static final String DEBUG_ENVIRONMENT = "DEBUG";

    //url
    public static final String FETCH_APPLICATION_DATA_URL = SERVER_NAME + "fetchApplicationData";

    //content
    public static final String HAS_INDEXES = "HAS_INDEXES";
    /**
     * These flag keys have upper-case values, while REFLOW_ZOOM_FACTOR below uses lower case, so
     * the two styles are not interchangeable when a key is looked up.
     */
    public static final String HAS_TABLE_OF_CONTENTS = "HAS_TABLE_OF_CONTENTS";
    public static final String HAS_REFLOW = "HAS_REFLOW";
    /**
     * This entry and the two folder names are plain path parts with no separators, so callers must
     * join them to an issue directory themselves.
     */
    public static final String INDEXES_FILE_NAME = "indexes.idx";
    public static final String REFLOW_FOLDER = "reflow";
    public static final String ENRICHMENT_FOLDER = "enrichment";
    public static final String REFLOW_ZOOM_FACTOR = "reflow_zoom_factor";

    //params
    public static final String ID_FOR_PUBLISHER = "ID_FOR_PUBLISHER";
    /**
     * Holds the name under which a decryption key is passed, not a key itself.
     */
    public static final String PDF_DECRYPTION_KEY = "PDF_DECRYPTION_KEY";
    public static final String ISSUE_DIR_PATH = "ISSUE_DIR_PATH";
    /**
     * The value drops the REFLOW_ prefix of the name, as READER_SEARCH_ENABLED drops READER_, so a
     * search for the constant name in stored data finds nothing.
     */
    public static final String REFLOW_LAST_SELECTED_PAGE = "LAST_SELECTED_PAGE";
    public static final String ISSUE_PRICE = "ISSUE_PRICE";
    public static final String START_PAGE = "START_PAGE";
    public static final String ISSUE_ROOT_DIR = "ISSUE_ROOT_DIR";
    public static final String READER_SEARCH_ENABLED = "SEARCH_ENABLED";
    /**
     * Unlike its neighbours this is a full address, not a parameter name, and it does not follow
     * the kiosk.server property.
     */
    public static final String REFLOW_GALLEY_URL = "http://reflow.launchgallery.example";
    public static final String PAGED_SEARCH_KEYWORDS = "PAGED_SEARCH_KEYWORDS";
    public static final String PAGED_SEARCH_LOOKUP_PAGES = "PAGED_SEARCH_LOOKUP_PAGES";
    public static final String DOCUMENT_NAME = "DOCUMENT_NAME";
    public static final String PLAY_MODE = "PLAY_MODE";
    public static final String READING_DIRECTION = "READING_DIRECTION";

    // Date formats
    public static final String RSS_DATE_FORMAT_1 = "EEE, dd MMM yyyy kk:mm:ss Z";
    /**
     * XXX reads an offset written as +02:00 or Z, while the pattern above uses Z for a +0200 style
     * offset and kk for hours counted 1 to 24, so a given string parses under only one of them.
     */
    public static final String RSS_DATE_FORMAT_2 = "yyyy-MM-dd'T'HH:mm:ssXXX";

    /**
     * Date only, with no time or zone, so the parsed value falls at midnight in the parser's time
     * zone.
     */
    public static final String SOURCE_DATE_FORMAT = "yyyy-MM-dd";

    // Time format
    public static final String TIME_FORMAT_IN_HOURS = "HH:mm:ss";
    /**
     * When a length is formatted as a UTC time, 3725 seconds gives 01:02:05 with the pattern above
     * but 02:05 with this one, because mm is minutes within the hour and the hour is dropped.
     */
    public static final String TIME_FORMAT_IN_MINUTES = "mm:ss";

    // Data flags
    public static final String SYSTEM_PREFS = "system_prefs";
    /**
     * Changing any value in this group changes the key every user writes and reads, so data
     * already stored under the old string is no longer found.
     */
    public static final String IS_MOZZO_READER_PREF_NAME = "mozzo_reader";
    public static final String IS_FREE_APP_PREF_NAME = "is_free_app";
    public static final String ISSUE_READ_COUNT_PREF_NAME = "issue_read_count";
    public static final String LAST_ISSUE_READ_TIMESTAMP_PREF_NAME = "last_issue_read_timestamp";
    public static final String SPLASH_SCREEN_BACKGROUND_URL_PREF_NAME = "splash_bk_url";
    public static final String SPLASH_SCREEN_LOGO_URL_PREF_NAME = "splash_logo_url";
    public static final String SPLASH_SCREEN_SIGNATURE_LOGO_URL_PREF_NAME = "splash_signature_logo_url";
    public static final String USER_FEEDBACK_SENT_PREF_NAME = "user_feedback_sent";
    public static final String VERSION_CODE_PREF_NAME = "version_code";

    // Media URLs and Extras
    public static final String AUDIO_MEDIA_URL = "audio_url";
    /**
     * These extra names mix snake_case and camelCase, so each must be copied exactly as written.
     */
    public static final String MEDIA_IMAGE_URL = "image_url";
    public static final String MEDIA_POSITION = "media_position";
    public static final String MEDIA_LENGTH = "media_length";
    public static final String SUB_TITLE = "sub_title";
    public static final String FORMER_PRODUCT_ID = "formerProductId";
    public static final String FORMER_PURCHASE_TOKEN = "formerPurchaseToken";

    // Periodicity values
    public static final String PERIODICITY_ONE_WEEK = "d7";
    /**
     * The names pair each code with its span: d7 with one week, m1, m3 and m6 with one, three and
     * six months, y1 with one year.
     */
    public static final String PERIODICITY_ONE_MONTH = "m1";
    public static final String PERIODICITY_THREE_MONTHS = "m3";
    public static final String PERIODICITY_SIX_MONTHS = "m6";
    public static final String PERIODICITY_ONE_YEAR = "y1";

    // Action consts
    public static final String ACTION_MAIL_TO = "to";
    public static final String ARTICLE_URL = "articleUrl";
    public static final String FILE_URL = "fileUrl";
    public static final String ACTION_RVF_SEARCH = "rvfSearch";
    public static final String ACTION_MCI_SEARCH = "mciSearch";
    public static final String ITEM_ID = "itemId";
    public static final String SEARCH_ID = "searchId";
    public static final String SEARCH_MODE = "searchMode";
    /**
     * The three mode values are upper-case words carried under the SEARCH_MODE key.
     */
    public static final String SEARCH_MODE_OR = "OR";
    public static final String SEARCH_MODE_AND = "AND";
    public static final String SEARCH_MODE_EQUAL = "EQUAL";

    // Audio infos
    public static final String AUDIO_SPEED = "audio_speed";

    // Audio actions
    public static final String ACTION_AUDIO_PLAY = "com.groupemarieclaire.cuisinevinfrance.audioplayer.ACTION_PLAY";
    /**
     * Android matches intent actions by exact string, so a receiver registered for one of these
     * audio actions gets only intents sent with that same string.
     */
    public static final String ACTION_AUDIO_PAUSE = "com.groupemarieclaire.cuisinevinfrance.audioplayer.ACTION_PAUSE";
    public static final String ACTION_AUDIO_STOP = "com.groupemarieclaire.cuisinevinfrance.audioplayer.ACTION_STOP";
    public static final String ACTION_AUDIO_FORWARD = "com.groupemarieclaire.cuisinevinfrance.audioplayer.ACTION_FORWARD";
    public static final String ACTION_AUDIO_REWIND = "com.groupemarieclaire.cuisinevinfrance.audioplayer.ACTION_REWIND";
    public static final String ACTION_AUDIO_SET_POSITION = "com.groupemarieclaire.cuisinevinfrance.audioplayer.ACTION_SET_POSITION";
    /**
     * Its last segment has no ACTION_ prefix, unlike its siblings, so it cannot be formed by
     * adding ACTION_ to a verb.
     */
    public static final String ACTION_PLAY_NEW_AUDIO = "com.groupemarieclaire.cuisinevinfrance.audioplayer.PLAY_NEW_AUDIO";
    public static final String ACTION_AUDIO_SET_SPEED = "com.groupemarieclaire.cuisinevinfrance.audioplayer.ACTION_SET_SPEED";

    // TTS actions
    public static final String ACTION_TTS_PLAY = "com.groupemarieclaire.cuisinevinfrance.tts.ACTION_PLAY";
    /**
     * These share their last segments with the audio actions but differ in the middle segment, so
     * an audio filter never matches a speech action or the reverse.
     */
    public static final String ACTION_TTS_PAUSE = "com.groupemarieclaire.cuisinevinfrance.tts.ACTION_PAUSE";
    public static final String ACTION_TTS_STOP = "com.groupemarieclaire.cuisinevinfrance.tts.ACTION_STOP";

    // Audio/video statuses
    public static final String MEDIA_STATUS = "status";

    // Intent categories
    public static final String CATEGORY_ACTION = "com.groupemarieclaire.cuisinevinfrance.category.ACTION";
    /**
     * Categories share the same package-style prefix and are matched as exact strings, like the
     * actions.
     */
    public static final String CATEGORY_PODCAST = "com.groupemarieclaire.cuisinevinfrance.category.PODCAST";
    public static final String CATEGORY_TTS = "com.groupemarieclaire.cuisinevinfrance.category.TTS";

    //ISSUE Download
    public static final String ACTION_START_DOWNLOAD = "com.groupemarieclaire.cuisinevinfrance.action.START_DOWNLOAD";
    /**
     * The four download actions differ only in their verb, and CATEGORY_DOWNLOAD groups them.
     */
    public static final String ACTION_STOP_DOWNLOAD = "com.groupemarieclaire.cuisinevinfrance.action.STOP_DOWNLOAD";
    public static final String ACTION_CANCEL_DOWNLOAD = "com.groupemarieclaire.cuisinevinfrance.action.CANCEL_DOWNLOAD";
    public static final String ACTION_RESUME_DOWNLOAD = "com.groupemarieclaire.cuisinevinfrance.action.RESUME_DOWNLOAD";
    public static final String CATEGORY_DOWNLOAD = "com.groupemarieclaire.cuisinevinfrance.category.DOWNLOAD";

    // Article read
    public static final String ACTION_READ = "com.groupemarieclaire.cuisinevinfrance.action.READ";

    // In App Billing
    public static final String IN_APP_HISTORY = "inAppsHistory";
    public static final String SUBS_HISTORY = "subsHistory";
    public static final String IN_APP_PRODUCTS = "products";
    /**
     * The value is iconURL, with URL in upper case, unlike the camelCase of its neighbours;
     * IssueRubric reads a rubric's icon address under this key.
     */
    public static final String ICON_URL = "iconURL";
    public static final String RUBRICS = "rubrics";
    public static final String SUBSCRIPTIONS = "subscriptions";
    public static final String PRODUCT_ID = "productId";
    public static final String PRODUCT_TYPE = "productType";
    public static final String PERIODICITY = "periodicity";
    public static final String LOCALE = "locale";
    /**
     * IssueRubric passes the string found under this key to Color.parseColor.
     */
    public static final String COLOR = "color";
    public static final String FILTERED_KEYWORDS = "filteredKeywords";

    //Newsletter params
    public static final String CATEGORY_ID = "categoryId";
    public static final String ARTICLE_ID = "articleId";
    public static final String COMPILATION_TYPE = "compilationType";

    // Billing abstract fields
    public static final int BILLING_ERROR_DEFAULT = 1;
    /**
     * These billing codes are plain ints, so they are compared by value.
     */
    public static final int BILLING_ERROR_ALREADY_OWNED = 7;
    public static final int BILLING_NETWORK_ERROR = 11;

    /**
     * The two purchase types have distinct values, 1 and 2.
     */
    public static final int PURCHASE_TYPE_IN_APP = 1;
    public static final int PURCHASE_TYPE_SUBSCRIPTION = 2;

    //General
    public static final String ACTION_PREFIX = "mozzo://";
    /**
     * A URI scheme together with its separator, so a full action address is this prefix followed
     * directly by the action part.
     */
    public static final String ACTION = "action";
    public static final String INTENT_CATEGORY = "intent_category";
    public static final String CONTEXT = "context";

    //Intent params
    public static final String ACTION_PARAM_URL = "action_url";
    public static final String ACTION_PARAM_STORE_URL = "action_store_url";
    public static final String ACTION_PARAM_JSON = "action_json";
    public static final String ACTION_PARAM_IDENTIFIER = "action_identifier";
    /**
     * The value is snake_case, while PROTECTION_ALGORITHM further down holds the same words in
     * camelCase, so the two keys are not interchangeable.
     */
    public static final String ACTION_PARAM_PROTECTION_NAME = "protection_algorithm";
    public static final String ACTION_OVERVIEW_ENTRIES_IDENTIFIER = "overview_entries_identifier";

    /**
     * Network parameters
     */
    public static final String APP_ID_PARAM = "appId";
    public static final String REGISTRATION_ID_PARAM = "regId";
    public static final String VERSION = "version";
    public static final String TOKEN = "token";
    /**
     * The value keeps the mixed case uuId exactly as written.
     */
    public static final String UUID = "uuId";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String RANDOM = "random";
    public static final String PROFILES = "profiles";
    /**
     * A value sent with a key such as DEVICE_TYPE, not a key itself, hence upper case.
     */
    public static final String ANDROID = "ANDROID";
    public static final String VISIBLE = "visible";
    public static final String PROTECTION_ALGORITHM = "protectionAlgorithm";
    /**
     * IssueRubric reads this key and OFFERED_ISSUES as arrays of content id strings, skipping both
     * when absent or JSON null.
     */
    public static final String ISSUES = "issues";
    public static final String OFFERED_ISSUES = "offeredIssues";
    public static final String CONTAINER_ID = "containerId";
    public static final String XML_FILES = "xmlFiles";
    public static final String KIOSK_USER_TOKEN = "kioskUserToken";
    public static final String AUTO_RENEWING = "autoRenewing";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String ORDER_ID = "orderId";
    public static final String RUBRIC_IDS = "rubricIds";
    public static final String CONTENT_NAME = "contentName";
    public static final String CONTENT_IDS = "contentIds";
    /**
     * IssueRubric reads this key as an int, where 0 stands for missing.
     */
    public static final String ISSUE_DISPLAY_RANGE = "issueDisplayRange";
    public static final String USER_ID = "userId";
    public static final String RUBRIC_ID = "rubricId";
    /**
     * IssueRubric stores the string under this key as the rubric name.
     */
    public static final String TITLE = "title";
    public static final String KEYWORDS = "keywords";
    public static final String SORT_BY = "sortBy";
    /**
     * Values for the SORT_BY key, not keys.
     */
    public static final String SORT_BY_DATE = "date";
    public static final String SORT_BY_PERTINENCE = "pertinence";
    public static final String OFFSET = "offset";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String CORPORATE_PROFILE = "profile";
    /**
     * Every tag in this run and the reader run below is a distinct string, so a lookup by one tag
     * cannot return a fragment added under another.
     */
    public static final String EXTRACTS_FRAGMENT_TAG = "extracts_fragment";
    public static final String CATALOG_FRAGMENT_TAG = "catalog_fragment";
    public static final String MC_SEARCH_FRAGMENT_TAG = "mc_search_web_fragment";
    public static final String SETTINGS_FRAGMENT_TAG = "settings_fragment";
    public static final String WEB_FRAGMENT_TAG = "web_fragment";
    /**
     * A flag name placed among the tags; its value has no _fragment suffix.
     */
    public static final String DISPLAY_AVAILABLE_SUBS = "display_available_subs";
    public static final String PERSISTENT_DIALOG_TAG = "persistent_dialog_tag";
    /**
     * Despite the TITLE in its name, this holds a tag-style value.
     */
    public static final String FULLSCREEN_FRAGMENT_TITLE = "fullscreen_fragment";
    public static final String LANDING_SCREEN_FRAGMENT_TAG = "landing_screen_fragment";
    public static final String USER_FEEDBACK_FRAGMENT_TAG = "user_feedback_fragment";
    public static final String BOOKMARKS_FRAGMENT_TAG = "bookmarks_fragment";
    public static final String STORE_SUBSCRIPTION_AVAILABLE_FRAGMENT_TAG = "store_subscription_available_fragment";
    public static final String STORE_SUBSCRIPTION_OWNED_FRAGMENT_TAG = "store_subscription_owned_fragment";
    public static final String EDITOR_SUBSCRIPTION_FRAGMENT_TAG = "editor_subscription_fragment";
    /**
     * The value has no _fragment suffix and differs from the key HAS_TABLE_OF_CONTENTS.
     */
    public static final String ISSUE_TABLE_OF_CONTENTS_FRAGMENT_TAG = "table_of_contents";
    public static final String CORPORATE_CONNECTION_FRAGMENT_TAG = "corporate_connection_fragment";
    public static final String REFLOW_GALLERY_FRAGMENT_TAG = "reflow_gallery_fragment";
    public static final String PODCAST_FRAGMENT_TAG = "podcast_fragment";
    public static final String WORK_FRAGMENT_TAG = "work_fragment";
    public static final String ABOUT_FRAGMENT_TAG = "about_fragment";
    public static final String SEARCH_OPTIONS_FRAGMENT_TAG = "search_options_fragment";
    public static final String SEARCH_DETAIL_FRAGMENT_TAG = "search_detail_fragment";
    public static final String CONSENT_FRAGMENT_TAG = "consent_fragment";
    public static final String USER_CONSENT_POPUP_FRAGMENT_TAG = "user_consent_popup_fragment";
    public static final String BUY_POPUP_FRAGMENT_TAG = "buy_popup_fragment";
    public static final String DOWNLOAD_FRAGMENT_TAG = "download_fragment";
    /**
     * A camelCase extra placed among the snake_case tags.
     */
    public static final String SIBLING_ISSUE_DISPLAYED_FROM = "siblingIssueDisplayedFrom";

    // reader fragments
    public final static String READER_TABLE_OF_CONTENTS_FRAGMENT_TAG = "reader_table_of_contents_fragment";
    /**
     * The reader_ prefix keeps these tags apart from main-screen ones such as bookmarks_fragment.
     */
    public final static String READER_BOOKMARKS_FRAGMENT_TAG = "reader_bookmarks_fragment";
    public final static String READER_RAILWAY_FRAGMENT_TAG = "reader_railway_fragment";
    public final static String READER_MENU_FRAGMENT_TAG = "reader_menu_fragment";
    public final static String READER_SEARCH_LIST_FRAGMENT_TAG = "reader_search_list_fragment";

    // extra params
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String MESSAGE = "message";
    public static final String READER_MODE = "readerMode";
    public static final String CATEGORY_IDS = "categoryIds";
    public static final String CONTENT_ID = "contentId";
    public static final String SOFTWARE_VERSION_NUMBER = "5.7";
    public static final String OS = "os";
    public static final String SCREEN_RESOLUTION = "screenResolution";
    /**
     * The value is the singular contentTs, although the name is plural.
     */
    public static final String CONTENTS_TS = "contentTs";
    public static final String CURRENT_TS = "currentTs";
    public static final String TRACKING_CONSENT = "trackingConsent";
    /**
     * IssueRubric reads the background color and the title font of a rubric under these two keys.
     */
    public static final String MODULE_BACKGROUND_COLOR = "moduleBackgroundColor";
    public static final String MODULE_TITLE_FONT = "moduleTitleFont";
    public static final String FEED_URL = "feedUrl";

    /**
     * These two values are plain field names that carry no pattern; dates go through one of the
     * formats above.
     */
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";

    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * A String.format pattern with a single %s: "Title.ttf" gives "fonts/Title.ttf", a path
     * relative to the assets root.
     */
    public static final String FONTS_ASSET_PATH = "fonts/%s";
}
