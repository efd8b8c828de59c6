/*
 * Turns the landing screen setting string into one of three constants and falls back to NONE for
 * anything that does not match.
 */
package com.melvarex.model;

import java.util.Locale;

/**
 * When the landing screen shows (params.landingScreenDisplayMode): NONE never, ONCE on the first start, ALWAYS on every start.
 */
public enum LandingScreenDisplayMode {
    NONE, ONCE, ALWAYS;

    /**
     * Matches a constant name, ignoring case. Null, "" or an unknown name gives NONE; never throws.
     */
    public static LandingScreenDisplayMode fromString(String name) {
        if (name == null) {
            return NONE;
        }
        // Trimming and upper-casing let " once " and "Always" match; Locale.US keeps letters such
        // as i from changing under a Turkish default locale.
        String upperName = name.trim().toUpperCase(Locale.US);
        for (LandingScreenDisplayMode value : values()) {
            if (value.name().equals(upperName)) {
                return value;
            }
        }
        return NONE;
    }
}
