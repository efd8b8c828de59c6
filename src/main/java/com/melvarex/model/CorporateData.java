/*
 * Holds the corporate auto-connect flag and the current corporate account, and round-trips both
 * through JSON for storage. The setters turn a null account into a signed-out one and call the
 * registered listener after each change so the holder can persist the new state. Setting the
 * account always notifies, even for an equal account, while auto-connect notifies only when the
 * value flips. Changes made before a listener is registered go unreported. CorporateAccount is
 * immutable and decides issue access from the ids of its sign-in reply.
 */
package com.melvarex.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The corporate (kiosk) account data kept by SecureDataHandler: the auto-connect setting and the
 * signed-in account, if any. Every change is handed to the change listener, which stores it.
 */
public class CorporateData {

    /**
     * Called synchronously, on the thread that made the change, after the field is already
     * updated.
     */
    public interface CorporateDataChangeListener {
        void onCorporateDataChanged();
    }

    private boolean autoConnectEnabled;
    private CorporateAccount signedInCorporateAccount;
    /**
     * Null until set. Only one listener is kept, and a second registration replaces the first.
     */
    private CorporateDataChangeListener changeListener;

    /**
     * Construction never notifies, because no listener can be registered yet.
     */
    public CorporateData(boolean autoConnectEnabled, CorporateAccount signedInCorporateAccount) {
        this.autoConnectEnabled = autoConnectEnabled;
        this.signedInCorporateAccount = signedInCorporateAccount == null
                ? CorporateAccount.signedOut() : signedInCorporateAccount;
    }

    public static CorporateData fromJSON(JSONObject json) {
        JSONObject account = json.optJSONObject("account");
        // A missing "autoConnect" key means enabled, and a missing or non-object "account" gives a
        // signed-out account.
        return new CorporateData(json.optBoolean("autoConnect", true),
                account == null ? CorporateAccount.signedOut() : CorporateAccount.fromJSON(account));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("autoConnect", autoConnectEnabled);
        // The account is never null (constructor and setter replace null), so this call cannot
        // fail on a missing account.
        json.put("account", signedInCorporateAccount.toJSON());
        return json;
    }

    public void setCorporateDataChangeListener(CorporateDataChangeListener listener) {
        changeListener = listener;
    }

    /**
     * The signed-in account, or a signed-out one; never null.
     */
    public CorporateAccount getSignedInCorporateAccount() {
        return signedInCorporateAccount;
    }

    public void setSignedInCorporateAccount(CorporateAccount account) {
        signedInCorporateAccount = account == null ? CorporateAccount.signedOut() : account;
        // Notifies on every call, with no equality check, unlike setAutoConnectEnabled.
        notifyChanged();
    }

    public boolean isAutoConnectEnabled() {
        return autoConnectEnabled;
    }

    public void setAutoConnectEnabled(boolean autoConnectEnabled) {
        // Returns early when the value is unchanged, so the listener fires only on a real flip.
        if (this.autoConnectEnabled == autoConnectEnabled) return;
        this.autoConnectEnabled = autoConnectEnabled;
        notifyChanged();
    }

    private void notifyChanged() {
        if (changeListener != null) changeListener.onCorporateDataChanged();
    }

    /**
     * A corporate account: its login and password, the token the kiosk service gave it, and what
     * that service said it delivers (rubric ids and content ids of its sign-in reply).
     */
    public static class CorporateAccount {
        private final String login;
        private final String password;
        private final String token;
        private final boolean signedIn;
        private final List<String> rubricIds;
        private final List<String> contentIds;

        public CorporateAccount(String login, String password, String token, boolean signedIn,
                                List<String> rubricIds, List<String> contentIds) {
            this.login = login == null ? "" : login;
            this.password = password == null ? "" : password;
            this.token = token == null ? "" : token;
            // A signed-in account needs a non-empty login: signedIn true with a login of "" or
            // null still gives a signed-out account.
            this.signedIn = signedIn && !TextUtils.isEmpty(login);
            // The lists are stored as passed, not copied, and are not null-checked; grantsAccessTo
            // reads them directly.
            this.rubricIds = rubricIds;
            this.contentIds = contentIds;
        }

        public static CorporateAccount signedOut() {
            // Collections.emptyList is immutable and shared, so a signed-out account grants
            // nothing.
            return new CorporateAccount("", "", "", false, Collections.emptyList(), Collections.emptyList());
        }

        /**
         * A signed-in account from an accepted sign-in and the service's reply.
         */
        public static CorporateAccount fromSignInReply(String login, String password, JSONObject reply) {
            // An absent token becomes "" through optString, and readIds drops empty id entries.
            return new CorporateAccount(login, password, reply.optString(GenericConst.TOKEN), true,
                    EditorSubscription.readIds(reply, GenericConst.RUBRIC_IDS),
                    EditorSubscription.readIds(reply, GenericConst.CONTENT_IDS));
        }

        static CorporateAccount fromJSON(JSONObject json) {
            // A missing "signedIn" key reads as false, so a stored record without it loads signed
            // out.
            return new CorporateAccount(json.optString(GenericConst.LOGIN), json.optString(GenericConst.PASSWORD),
                    json.optString(GenericConst.TOKEN), json.optBoolean("signedIn"),
                    EditorSubscription.readIds(json, GenericConst.RUBRIC_IDS),
                    EditorSubscription.readIds(json, GenericConst.CONTENT_IDS));
        }

        JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(GenericConst.LOGIN, login);
            json.put(GenericConst.PASSWORD, password);
            json.put(GenericConst.TOKEN, token);
            json.put("signedIn", signedIn);
            // The id lists are written as JSON arrays that readIds reads back in fromJSON.
            json.put(GenericConst.RUBRIC_IDS, new JSONArray(rubricIds));
            json.put(GenericConst.CONTENT_IDS, new JSONArray(contentIds));
            return json;
        }

        public String getCorporateLogin() {
            return login;
        }

        public String getCorporatePassword() {
            return password;
        }

        public String getCorporateToken() {
            return token;
        }

        public boolean isAccountSignedIn() {
            return signedIn;
        }

        /**
         * True only for a signed-in account whose reply named the issue or its rubric.
         */
        public boolean grantsAccessTo(String contentId, String rubricId) {
            // Example: with contentIds ["c1"] and rubricIds ["r9"], ("c2", "r9") is true through
            // the rubric, ("", "r1") is false, and an empty id never matches.
            if (!signedIn) return false;
            return (!TextUtils.isEmpty(contentId) && contentIds.contains(contentId))
                    || (!TextUtils.isEmpty(rubricId) && rubricIds.contains(rubricId));
        }
    }
}
