/*
 * Maps a configuration string onto one of three strategies, with NONE catching anything
 * unrecognized.
 */
package com.melvarex.model;

import java.util.Locale;

/**
 * Corporate auto-connection strategy (params.corporateAutoConnection). NONE leaves the stored setting alone.
 */
public enum CorporateAutoConnect {
    DISABLED, ENABLED, NONE;

    /**
     * Matches a constant name, ignoring case. Null, "" or an unknown name gives NONE; never throws.
     */
    public static CorporateAutoConnect fromString(String name) {
        if (name == null) {
            return NONE;
        }
        // Trimming and Locale.US upper-casing make " disabled " match DISABLED on any device. A
        // default-locale upper-case could turn the i into a dotted capital and miss.
        String upperName = name.trim().toUpperCase(Locale.US);
        for (CorporateAutoConnect value : values()) {
            if (value.name().equals(upperName)) {
                return value;
            }
        }
        return NONE;
    }
}
