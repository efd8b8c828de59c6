/*
 * Immutable record of an editor sign-in: login, password, connection flag, and the rubric and
 * content ids the service granted, serialized to and from JSON for storage. fromSignInReply and
 * fromJSON both pull ids through readIds, which CorporateData.CorporateAccount also calls. A
 * session is nil exactly when it is not connected, so callers can treat a disconnected session as
 * absent.
 */
package com.melvarex.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The editor subscription session kept by SecureDataHandler: the login and password the editor's
 * service accepted, and what that service said the subscription delivers (rubric ids and content
 * ids of its sign-in reply). Disconnected (nil) when no sign-in was accepted.
 */
public class EditorSubscription implements NullObject {

    private final String login;
    private final String password;
    private final boolean connected;
    private final List<String> rubricIds;
    private final List<String> contentIds;

    public EditorSubscription(String login, String password, boolean connected, List<String> rubricIds,
                              List<String> contentIds) {
        this.login = login == null ? "" : login;
        this.password = password == null ? "" : password;
        // Connected needs a non-empty login: connected true with login "" gives a disconnected
        // session.
        this.connected = connected && !TextUtils.isEmpty(login);
        // Both lists are copied, so later changes to the caller's lists do not reach the session.
        // Both must be non-null, since new ArrayList<>(null) throws NullPointerException.
        this.rubricIds = new ArrayList<>(rubricIds);
        this.contentIds = new ArrayList<>(contentIds);
    }

    public static EditorSubscription disconnected() {
        return new EditorSubscription("", "", false, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * A connected session from an accepted sign-in and the service's reply.
     */
    public static EditorSubscription fromSignInReply(String login, String password, JSONObject reply) {
        return new EditorSubscription(login, password, true, readIds(reply, GenericConst.RUBRIC_IDS),
                readIds(reply, GenericConst.CONTENT_IDS));
    }

    public static EditorSubscription fromJSON(JSONObject json) {
        return new EditorSubscription(json.optString(GenericConst.LOGIN), json.optString(GenericConst.PASSWORD),
                json.optBoolean("connected"), readIds(json, GenericConst.RUBRIC_IDS),
                readIds(json, GenericConst.CONTENT_IDS));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(GenericConst.LOGIN, login);
        json.put(GenericConst.PASSWORD, password);
        json.put("connected", connected);
        json.put(GenericConst.RUBRIC_IDS, new JSONArray(rubricIds));
        json.put(GenericConst.CONTENT_IDS, new JSONArray(contentIds));
        return json;
    }

    /**
     * A null object, or a key that is missing or not an array, gives an empty list, never null.
     * Empty entries are dropped and other values are read as strings, so ["r1", "", 7] gives
     * ["r1", "7"].
     */
    static List<String> readIds(JSONObject json, String key) {
        List<String> ids = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) return ids;
        for (int i = 0; i < array.length(); i++) {
            String id = array.optString(i);
            if (!TextUtils.isEmpty(id)) ids.add(id);
        }
        return ids;
    }

    public String getEditorSubscriptionLogin() {
        return login;
    }

    public String getEditorSubscriptionPassword() {
        return password;
    }

    public boolean isConnectedToEditor() {
        return connected;
    }

    @Override
    public boolean isNil() {
        // Nil is tied to the connected flag, which already requires a non-empty login.
        return !connected;
    }

    /**
     * True only for a connected session whose reply named the issue or its rubric.
     */
    public boolean grantsAccessTo(String contentId, String rubricId) {
        // Example: with rubricIds ["r2"] and contentIds ["c5"], ("c5", "") is true, ("c6", "r2")
        // is true through the rubric, and ("", "") is false.
        if (!connected) return false;
        return (!TextUtils.isEmpty(contentId) && contentIds.contains(contentId))
                || (!TextUtils.isEmpty(rubricId) && rubricIds.contains(rubricId));
    }
}
