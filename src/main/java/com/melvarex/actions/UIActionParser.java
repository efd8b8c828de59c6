/*
 * Reads an action string in one pass: parseUIAction finds the action prefix, splits the rest at
 * the first "?" into a name and a query, and looks the name up in ACTION_TYPES. It then walks the
 * query pairs, decoding each with decode, renaming keys through KEY_ALIASES and converting colours
 * through toDecimalColor. Both lookup maps are filled once in the static block and only read
 * afterwards, so parsing keeps no state between calls.
 */
package com.melvarex.actions;

import android.graphics.Color;

import com.melvarex.model.GenericConst;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns the app data's action strings into UIActions. Format:
 * {@code mozzo://<actionName>?<key>=<value>&...}, values percent-encoded ("+" stays a plus; a "#"
 * of a colour may be written as is). The action name is matched ignoring case (a WebView may lower-case it) and a
 * trailing "/" is ignored. "", null, a string without "mozzo://" or an unknown name gives a NONE
 * action; this never returns null and never throws.
 *
 * <pre>
 * action name             UIActionType               parameters read (UIAction keys)
 * openStoreSubscription   OPEN_STORE_SUBSCRIPTION    rubricId, display_available_subs
 * openEditorSubscription  OPEN_EDITOR_SUBSCRIPTION   -
 * openCorporateSignIn     OPEN_CORPORATE_SIGN_IN     -
 * openSearch              OPEN_SEARCH_VIEW           -
 * openWebPageExternally   OPEN_WEB_PAGE_EXTERNALLY   action_url, protection_algorithm
 * openWebPageInternally   OPEN_WEB_PAGE_INTERNALLY   action_url, action_identifier, fullscreen_fragment (title),
 *                                                    protection_algorithm
 * openSettings            OPEN_SETTINGS_VIEW         -
 * contactSupport          CONTACT_SUPPORT            -
 * openConsent             OPEN_CONSENT_VIEW          -
 * openCredits             OPEN_CREDITS_VIEW          fullscreen_fragment (title)
 * openIssue               OPEN_ISSUE_VIEW            contentId, categoryId, color, action_json
 * openRubric              OPEN_RUBRIC_VIEW           containerId, color
 * openCatalog             OPEN_CATALOG_VIEW          title, overview_entries_identifier
 * openBookmarks           OPEN_BOOKMARKS_VIEW        -
 * openApplication         OPEN_APPLICATION           action_store_url
 * sendMail                SEND_MAIL                  to
 * resetData               RESET_DATA                 -
 * purchaseArticle         PURCHASE_ARTICLE           articleId, productId
 * openAudioPlayer         OPEN_AUDIO_PLAYER          title, action_url
 * skip                    SKIP                       - (the landing page's close link)
 * </pre>
 * Query keys are stored as given, except these short forms: url → action_url, storeUrl →
 * action_store_url, identifier → action_identifier, json → action_json, protectionAlgorithm →
 * protection_algorithm, displayAvailableSubs → display_available_subs, entriesIdentifier →
 * overview_entries_identifier; for openWebPageInternally and openCredits, title →
 * fullscreen_fragment. A "color" value ("#RRGGBB", "#AARRGGBB", a colour name or a decimal int) is
 * stored as a decimal int string ("#FF0000" → "-65536"); an unreadable colour is left out.
 * Example: {@code mozzo://openRubric?containerId=rub_vins&color=%23A0204A}.
 */
public class UIActionParser {

    /**
     * Keys are lower-case names only, because the lookup lower-cases the name first; a new action
     * must be added here in lower case or it will never match.
     */
    private static final Map<String, UIAction.UIActionType> ACTION_TYPES = new HashMap<>();
    /**
     * Lookups here are case-sensitive: "storeUrl" is renamed, "storeurl" is stored as given.
     */
    private static final Map<String, String> KEY_ALIASES = new HashMap<>();

    static {
        ACTION_TYPES.put("openstoresubscription", UIAction.UIActionType.OPEN_STORE_SUBSCRIPTION);
        ACTION_TYPES.put("openeditorsubscription", UIAction.UIActionType.OPEN_EDITOR_SUBSCRIPTION);
        ACTION_TYPES.put("opencorporatesignin", UIAction.UIActionType.OPEN_CORPORATE_SIGN_IN);
        ACTION_TYPES.put("opensearch", UIAction.UIActionType.OPEN_SEARCH_VIEW);
        ACTION_TYPES.put("openwebpageexternally", UIAction.UIActionType.OPEN_WEB_PAGE_EXTERNALLY);
        ACTION_TYPES.put("openwebpageinternally", UIAction.UIActionType.OPEN_WEB_PAGE_INTERNALLY);
        ACTION_TYPES.put("opensettings", UIAction.UIActionType.OPEN_SETTINGS_VIEW);
        ACTION_TYPES.put("contactsupport", UIAction.UIActionType.CONTACT_SUPPORT);
        ACTION_TYPES.put("openconsent", UIAction.UIActionType.OPEN_CONSENT_VIEW);
        ACTION_TYPES.put("opencredits", UIAction.UIActionType.OPEN_CREDITS_VIEW);
        ACTION_TYPES.put("openissue", UIAction.UIActionType.OPEN_ISSUE_VIEW);
        ACTION_TYPES.put("openrubric", UIAction.UIActionType.OPEN_RUBRIC_VIEW);
        ACTION_TYPES.put("opencatalog", UIAction.UIActionType.OPEN_CATALOG_VIEW);
        ACTION_TYPES.put("openbookmarks", UIAction.UIActionType.OPEN_BOOKMARKS_VIEW);
        ACTION_TYPES.put("openapplication", UIAction.UIActionType.OPEN_APPLICATION);
        ACTION_TYPES.put("sendmail", UIAction.UIActionType.SEND_MAIL);
        ACTION_TYPES.put("resetdata", UIAction.UIActionType.RESET_DATA);
        ACTION_TYPES.put("purchasearticle", UIAction.UIActionType.PURCHASE_ARTICLE);
        ACTION_TYPES.put("openaudioplayer", UIAction.UIActionType.OPEN_AUDIO_PLAYER);
        ACTION_TYPES.put("skip", UIAction.UIActionType.SKIP);

        KEY_ALIASES.put("url", GenericConst.ACTION_PARAM_URL);
        KEY_ALIASES.put("storeUrl", GenericConst.ACTION_PARAM_STORE_URL);
        KEY_ALIASES.put("identifier", GenericConst.ACTION_PARAM_IDENTIFIER);
        KEY_ALIASES.put("json", GenericConst.ACTION_PARAM_JSON);
        KEY_ALIASES.put(GenericConst.PROTECTION_ALGORITHM, GenericConst.ACTION_PARAM_PROTECTION_NAME);
        KEY_ALIASES.put("displayAvailableSubs", GenericConst.DISPLAY_AVAILABLE_SUBS);
        KEY_ALIASES.put("entriesIdentifier", GenericConst.ACTION_OVERVIEW_ENTRIES_IDENTIFIER);
    }

    private UIActionParser() {
    }

    public static UIAction parseUIAction(String actionString) {
        if (actionString == null) {
            return new UIAction(UIAction.UIActionType.NONE);
        }
        // The prefix may appear anywhere, so any text before it is skipped; only its first
        // occurrence counts.
        int prefixIndex = actionString.indexOf(GenericConst.ACTION_PREFIX);
        if (prefixIndex < 0) {
            return new UIAction(UIAction.UIActionType.NONE);
        }
        String body = actionString.substring(prefixIndex + GenericConst.ACTION_PREFIX.length());
        // Only the first "?" splits name from query, so a later "?" stays inside the query and its
        // values.
        int queryIndex = body.indexOf('?');
        String name = queryIndex < 0 ? body : body.substring(0, queryIndex);
        String query = queryIndex < 0 ? "" : body.substring(queryIndex + 1);
        // Every trailing slash goes, e.g. "openSearch//" becomes "openSearch".
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }

        // Locale.US keeps the lower-casing locale-independent: under a Turkish locale "openIssue"
        // would lower-case its "I" to a dotless i and never match.
        UIAction.UIActionType type = ACTION_TYPES.get(name.toLowerCase(Locale.US));
        UIAction action = new UIAction(type);
        // An unknown name returns at once, so its query is never read and the action carries no
        // parameters.
        if (type == null) {
            return action;
        }

        // Computed once per call because the title rename below depends only on the action type.
        boolean titleIsScreenTitle = type == UIAction.UIActionType.OPEN_WEB_PAGE_INTERNALLY
                || type == UIAction.UIActionType.OPEN_CREDITS_VIEW;
        // An empty query splits into one empty string, and "a&&b" gives an empty piece between;
        // both are skipped by the check below, and String.split also drops trailing empty pieces.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first "=" splits, so "json=a=b" keeps "a=b" as its value; a pair with no
            // "=" is stored with an empty value.
            int equalsIndex = pair.indexOf('=');
            // The key is decoded before the alias lookup, so a percent-encoded "url" is still
            // renamed.
            String key = decode(equalsIndex < 0 ? pair : pair.substring(0, equalsIndex));
            String value = equalsIndex < 0 ? "" : decode(pair.substring(equalsIndex + 1));
            // Aliases win over the title rule; a key matched by neither is stored exactly as
            // decoded.
            if (KEY_ALIASES.containsKey(key)) {
                key = KEY_ALIASES.get(key);
            } else if (titleIsScreenTitle && GenericConst.TITLE.equals(key)) {
                key = GenericConst.FULLSCREEN_FRAGMENT_TITLE;
            }
            // Checked after renaming, so the colour rule applies to whatever key ends up as
            // GenericConst.COLOR.
            if (GenericConst.COLOR.equals(key)) {
                value = toDecimalColor(value);
                if (value == null) {
                    // An unreadable colour skips the whole pair, so the action gets no colour
                    // parameter at all rather than an empty one.
                    continue;
                }
            }
            action.addParameter(key, value);
        }
        return action;
    }

    /**
     * A "#" colour or colour name as a decimal int string; a decimal int is kept; null if neither.
     */
    private static String toDecimalColor(String value) {
        // Returns before parsing, so an empty value never reaches Color.parseColor.
        if (value.isEmpty()) {
            return null;
        }
        try {
            // Tried first so that a plain number keeps its value: "255" stays "255" and is never
            // read as a colour.
            return String.valueOf(Integer.parseInt(value));
        } catch (NumberFormatException notDecimal) {
            try {
                // A name such as "red" or "#FF0000" becomes its ARGB int, here "-65536"; a hex
                // value without "#" is read as a name and usually fails.
                return String.valueOf(Color.parseColor(value));
            } catch (IllegalArgumentException | IndexOutOfBoundsException notAColor) {
                return null;
            }
        }
    }

    /**
     * A "%" sequence that is not valid is kept as written.
     */
    private static String decode(String text) {
        try {
            // URLDecoder would turn "+" into a space; escaping it first keeps "a+b" as "a+b",
            // while a "#" is left as written.
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed sequence such as a trailing "%" makes URLDecoder throw, and then the
            // whole undecoded text is kept; UTF-8 is always available, so the other exception does
            // not arise.
            return text;
        }
    }
}
