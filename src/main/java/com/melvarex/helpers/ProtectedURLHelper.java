package com.melvarex.helpers;

import android.net.Uri;

import com.melvarex.model.CorporateData;
import com.melvarex.model.GenericConst;
import com.melvarex.model.ProtectionAlgoType;
import com.melvarex.utils.Utils;

/**
 * Builds the link to open for a web page that may be protected. A link of the no-protection type
 * is left as it is. A protected link gets only what the app holds for it: the token of the
 * signed-in corporate account, when there is one. No key or signature is made up here.
 */
public class ProtectedURLHelper {

    private ProtectedURLHelper() {
    }

    public static String buildProtectedWebLink(String url, ProtectionAlgoType protectionAlgoType) {
        // parseName(null) gives the no-protection default.
        if (Utils.isEmptyString(url) || protectionAlgoType == null
                || protectionAlgoType == ProtectionAlgoType.parseName(null)) {
            return url;
        }
        CorporateData.CorporateAccount account =
                SecureDataHandler.getSecureDataHandler().getCorporateData().getSignedInCorporateAccount();
        if (account.isAccountSignedIn() && !Utils.isEmptyString(account.getCorporateToken())) {
            return Uri.parse(url).buildUpon()
                    .appendQueryParameter(GenericConst.KIOSK_USER_TOKEN, account.getCorporateToken())
                    .build().toString();
        }
        return url;
    }
}
