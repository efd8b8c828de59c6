/*
 * Base class for sign-in flows: a subclass calls signIn with its service URL, and WebserviceProxy
 * reports back through the three callback methods here. The login and password wait in fields
 * until the answer arrives, so one manager handles one sign-in at a time; a second signIn before
 * the first answer overwrites them.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.melvarex.model.GenericConst;
import com.melvarex.utils.WebserviceProxy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a login and password to a sign-in service and hands its answer to the subclass and to the
 * form waiting for it, if any. A reply carrying an error code counts as a refusal.
 */
public abstract class SignInManager implements WebserviceProxy.WebserviceProxyCallback {

    /**
     * What the sign-in form hears back; called on the main thread.
     */
    public interface SignInResultListener {
        void onSignInAccepted();

        /**
         * @param message the service's words, or null when it gave none
         */
        void onSignInRefused(String message);

        void onSignInServiceUnreachable();
    }

    protected final Context context;
    private SignInResultListener signInResultListener;
    private String login;
    private String password;

    SignInManager(Context context) {
        // The application context is kept, so a pending request does not hold the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public void setSignInResultListener(SignInResultListener listener) {
        // Passing null removes the listener. The subclass is still informed, but no form is told.
        signInResultListener = listener;
    }

    protected void signIn(String url, String login, String password) {
        this.login = login;
        this.password = password;
        Map<String, String> params = new HashMap<>();
        params.put(GenericConst.LOGIN, login);
        params.put(GenericConst.PASSWORD, password);
        new WebserviceProxy.WebserviceProxyBuilder(context, url)
                .withParameters(params)
                .responseCallback(this)
                .build().callWebservice();
    }

    protected abstract void onSignInAccepted(String login, String password, JSONObject reply);

    /**
     * The service said no to this login (not called when it could not be reached).
     */
    protected abstract void onSignInRefused(String login);

    @Override
    public void onJSONObjectReturned(WebserviceProxy.WebserviceResult result) {
        // optInt gives 0 when the key is missing, so a reply without an error code is accepted.
        // Any non-zero code takes the same path as a service error.
        if (result.responseJsonObject.optInt(GenericConst.ERROR_CODE) != 0) {
            onServiceError(result);
            return;
        }
        // The subclass runs first, so whatever it stores from the reply is in place before the
        // form is told.
        onSignInAccepted(login, password, result.responseJsonObject);
        if (signInResultListener != null) signInResultListener.onSignInAccepted();
    }

    @Override
    public void onServiceError(WebserviceProxy.WebserviceResult result) {
        onSignInRefused(login);
        // A missing message key gives "", which the listener receives as null.
        String message = result.responseJsonObject == null
                ? null : result.responseJsonObject.optString(GenericConst.ERROR_MESSAGE);
        if (signInResultListener != null) {
            signInResultListener.onSignInRefused(TextUtils.isEmpty(message) ? null : message);
        }
    }

    @Override
    public void onNetworkError(WebserviceProxy.WebserviceResult result) {
        // The subclass is not told, because a network failure is not a refusal of the login.
        if (signInResultListener != null) signInResultListener.onSignInServiceUnreachable();
    }
}
