/*
 * Signs in with a login and password against the corporate sign-in URL and reacts to the reply
 * through the two overrides. An accepted login is stored as the signed-in account. The data chain
 * is relaunched only when that login was not already the stored one, and an unlock event is posted
 * either way, flagged as a restoration for the stored login. A refused login signs out only when
 * it matches the stored account.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.melvarex.events.UnlockContentEvent;
import com.melvarex.model.AppParameters;
import com.melvarex.model.CorporateData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Signs in to the corporate (kiosk) account service (AppParameters.LOGIN_TO_CORPORATE_URL). An
 * accepted sign-in is kept as the signed-in account, the data chain is told and run again (its
 * requests then carry the account's token), and content is unlocked. A refusal of the stored
 * account's login signs it out.
 */
public class CorporateLoginManager extends SignInManager {

    public CorporateLoginManager(Context context) {
        super(context);
    }

    public void connectToCorporate(String login, String password) {
        signIn(AppParameters.LOGIN_TO_CORPORATE_URL, login, password);
    }

    @Override
    protected void onSignInAccepted(String login, String password, JSONObject reply) {
        CorporateData corporateData = SecureDataHandler.getSecureDataHandler().getCorporateData();
        // Checked before the account is replaced, since afterwards the login would always match.
        boolean restoringSession = isStoredAccount(corporateData, login);
        corporateData.setSignedInCorporateAccount(CorporateData.CorporateAccount.fromSignInReply(login, password, reply));
        if (!restoringSession) {
            relaunchDataChain();
        }
        EventBus.getDefault().post(new UnlockContentEvent(restoringSession));
    }

    @Override
    protected void onSignInRefused(String login) {
        CorporateData corporateData = SecureDataHandler.getSecureDataHandler().getCorporateData();
        // A refusal for another login leaves the stored account alone and posts nothing.
        if (isStoredAccount(corporateData, login)) {
            corporateData.setSignedInCorporateAccount(CorporateData.CorporateAccount.signedOut());
            EventBus.getDefault().post(new UnlockContentEvent(true));
        }
    }

    /**
     * The chain is told the login changed (so it does not auto-connect over it), then run again
     * so its data follow the new account.
     */
    private void relaunchDataChain() {
        WorkerFragment.getWorkerFragment().relaunchDataChainAfterCorporateLogin();
    }

    private static boolean isStoredAccount(CorporateData corporateData, String login) {
        CorporateData.CorporateAccount account = corporateData.getSignedInCorporateAccount();
        // Needs both a signed-in state and an equal login; TextUtils.equals also counts two nulls
        // as equal.
        return account.isAccountSignedIn() && TextUtils.equals(account.getCorporateLogin(), login);
    }
}
