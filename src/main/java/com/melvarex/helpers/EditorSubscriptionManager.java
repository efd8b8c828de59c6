/*
 * Signs in through SignInManager to the editor's URL and handles the outcome in the two overrides.
 * Both compare the login with the active subscription that is stored. An accepted sign-in always
 * replaces the stored subscription and posts an unlock event, flagged as a restore when the login
 * matched. A refusal acts only when the login matches, replacing the subscription with a
 * disconnected one.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.melvarex.events.UnlockContentEvent;
import com.melvarex.model.AppParameters;
import com.melvarex.model.EditorSubscription;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Signs in to the editor's subscription service (AppParameters.LOGIN_TO_EDITOR_URL). An accepted
 * sign-in is kept as the editor session and unlocks content; a refusal of the stored session's
 * login ends that session.
 */
public class EditorSubscriptionManager extends SignInManager {

    public EditorSubscriptionManager(Context context) {
        super(context);
    }

    public void loginToEditorSubscription(String login, String password) {
        signIn(AppParameters.LOGIN_TO_EDITOR_URL, login, password);
    }

    @Override
    protected void onSignInAccepted(String login, String password, JSONObject reply) {
        SecureDataHandler secureDataHandler = SecureDataHandler.getSecureDataHandler();
        // The stored session signing in again at start-up replays an unlock; any other is fresh.
        boolean restoringSession = isStoredSession(secureDataHandler, login);
        // The stored subscription is compared above before it is replaced here; swapping the two
        // steps would make every sign-in look like a restored session.
        secureDataHandler.setActiveEditorSubscription(EditorSubscription.fromSignInReply(login, password, reply));
        EventBus.getDefault().post(new UnlockContentEvent(restoringSession));
    }

    @Override
    protected void onSignInRefused(String login) {
        SecureDataHandler secureDataHandler = SecureDataHandler.getSecureDataHandler();
        // A refused login that is not the stored session changes nothing and posts no event.
        if (isStoredSession(secureDataHandler, login)) {
            secureDataHandler.setActiveEditorSubscription(EditorSubscription.disconnected());
            EventBus.getDefault().post(new UnlockContentEvent(true));
        }
    }

    private static boolean isStoredSession(SecureDataHandler secureDataHandler, String login) {
        EditorSubscription stored = secureDataHandler.getActiveEditorSubscription();
        // A disconnected stored subscription never matches, whatever its login.
        return stored.isConnectedToEditor() && TextUtils.equals(stored.getEditorSubscriptionLogin(), login);
    }
}
