/*
 * Parses the default subscribe redirection into a constant; unlike most of these parsers it falls
 * back to EDITOR rather than NONE.
 */
package com.melvarex.model;

import java.util.Locale;

/**
 * Where a subscribe request leads by default (params.defaultSubscriptionRedirection).
 */
public enum SubscriptionType {
    NONE, EDITOR, STORE;

    /**
     * Matches a constant name, ignoring case. Null, "" or an unknown name gives EDITOR; never throws.
     */
    public static SubscriptionType fromString(String name) {
        if (name == null) {
            return EDITOR;
        }
        // Example: "store" becomes STORE, while "" or "shop" gives EDITOR, so NONE is reached only
        // by naming it.
        String upperName = name.trim().toUpperCase(Locale.US);
        for (SubscriptionType value : values()) {
            if (value.name().equals(upperName)) {
                return value;
            }
        }
        return EDITOR;
    }
}
