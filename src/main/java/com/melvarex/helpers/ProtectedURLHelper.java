/*
 * Returns the link unchanged whatever protection type is passed, and its private constructor keeps
 * the class from being instantiated.
 */
package com.melvarex.helpers;

import com.melvarex.model.ProtectionAlgoType;

/**
 * Builds the link to open for a web page that may be protected. NONE is the only protection type
 * the app knows, so a link is opened as it is.
 */
public class ProtectedURLHelper {

    private ProtectedURLHelper() {
    }

    public static String buildProtectedWebLink(String url, ProtectionAlgoType protectionAlgoType) {
        return url;
    }
}
