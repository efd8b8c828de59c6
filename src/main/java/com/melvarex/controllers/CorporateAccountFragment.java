/*
 * Fills the shared sign-in form with the corporate page texts and sends the credentials through a
 * CorporateLoginManager, which reports its answer to the form's result callbacks.
 */
package com.melvarex.controllers;

import com.melvarex.helpers.CorporateLoginManager;
import com.melvarex.model.AppParameters;

/**
 * Sign-in form of the corporate (kiosk) account service.
 */
public class CorporateAccountFragment extends SignInFormFragment {

    private CorporateLoginManager corporateLoginManager;

    public CorporateAccountFragment() {
    }

    @Override
    protected String getPageTitle() {
        return AppParameters.CORPORATE_SIGN_IN_PAGE_TITLE;
    }

    @Override
    protected String getPageDescription() {
        return AppParameters.CORPORATE_SIGN_IN_PAGE_DESCRIPTION;
    }

    /**
     * Each attempt builds a new manager and keeps it in the field; the listener is set before
     * connecting so the answer reaches this form.
     */
    @Override
    protected void signIn(String login, String password) {
        corporateLoginManager = new CorporateLoginManager(requireContext());
        corporateLoginManager.setSignInResultListener(this);
        corporateLoginManager.connectToCorporate(login, password);
    }
}
