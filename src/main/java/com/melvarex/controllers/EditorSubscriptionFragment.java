/*
 * Fills the shared sign-in form with the editor subscription page texts and sends the credentials
 * through an EditorSubscriptionManager, which reports back to the form's result callbacks.
 */
package com.melvarex.controllers;

import com.melvarex.helpers.EditorSubscriptionManager;
import com.melvarex.model.AppParameters;

/**
 * Sign-in form of the editor's (print) subscription service.
 */
public class EditorSubscriptionFragment extends SignInFormFragment {

    private EditorSubscriptionManager editorSubscriptionManager;

    public EditorSubscriptionFragment() {
    }

    @Override
    protected String getPageTitle() {
        return AppParameters.EDITOR_SUBSCRIPTION_PAGE_TITLE;
    }

    @Override
    protected String getPageDescription() {
        return AppParameters.EDITOR_SUBSCRIPTION_PAGE_DESCRIPTION;
    }

    /**
     * Each attempt builds a fresh manager and keeps it in the field; this form is registered as
     * listener before the login call so the answer is delivered here.
     */
    @Override
    protected void signIn(String login, String password) {
        editorSubscriptionManager = new EditorSubscriptionManager(requireContext());
        editorSubscriptionManager.setSignInResultListener(this);
        editorSubscriptionManager.loginToEditorSubscription(login, password);
    }
}
