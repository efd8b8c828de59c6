/*
 * A typed user action that carries its data as a map of String parameters. Code that builds it
 * adds parameters, and UIActionManager reads the type and values when performing it.
 */
package com.melvarex.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Something the user can trigger: a type and String parameters (colours as decimal int strings,
 * flags as "true"). UIActionManager performs it; UIActionParser builds it from the app data's
 * "mozzo://" strings. Instances held by entries are shared and changed in place by callers.
 */
public class UIAction {

    /**
     * Never null: the constructor maps null to NONE.
     */
    private final UIActionType actionType;
    /**
     * HashMap keeps no order of keys. Because instances are shared and changed in place, a
     * parameter added by one caller is seen by every holder of the action.
     */
    private final Map<String, String> parameters = new HashMap<>();

    /**
     * A null type gives a no-op action.
     */
    public UIAction(UIActionType actionType) {
        // Example: new UIAction(null).getActionType() returns NONE, so code switching on the type
        // needs no null case.
        this.actionType = actionType == null ? UIActionType.NONE : actionType;
    }

    /**
     * Replaces any value already stored under the key; the value may be null.
     */
    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public UIActionType getActionType() {
        return actionType;
    }

    /**
     * Null when absent.
     */
    public String getParameterValue(String key) {
        // A key stored with a null value also returns null, so the two cases cannot be told apart
        // here.
        return parameters.get(key);
    }

    /**
     * Parsers map action strings onto these constants, and UIActionManager branches on them.
     */
    public enum UIActionType {
        CONTACT_SUPPORT, OPEN_APPLICATION, OPEN_AUDIO_PLAYER, OPEN_BOOKMARKS_VIEW, OPEN_CATALOG_VIEW, OPEN_CONSENT_VIEW,
        OPEN_CORPORATE_SIGN_IN, OPEN_CREDITS_VIEW, OPEN_EDITOR_SUBSCRIPTION, OPEN_ISSUE_VIEW, OPEN_RUBRIC_VIEW,
        OPEN_SEARCH_VIEW, OPEN_SETTINGS_VIEW, OPEN_STORE_SUBSCRIPTION, OPEN_WEB_PAGE_EXTERNALLY,
        OPEN_WEB_PAGE_INTERNALLY, PURCHASE_ARTICLE, RESET_DATA, SEND_MAIL, SKIP,
        /**
         * Does nothing: what an empty or unknown action string gives.
         */
        NONE
    }
}
