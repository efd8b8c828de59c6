/*
 * Parses the search setting into WEB or NONE, so only a string that matches WEB turns search on.
 */
package com.melvarex.model;

import java.util.Locale;

/**
 * Search offered on the home screen (params.searchMode): WEB shows the search button.
 */
public enum SearchMode {
    WEB, NONE;

    /**
     * Matches a constant name, ignoring case. Null, "" or an unknown name gives NONE; never throws.
     */
    public static SearchMode fromString(String name) {
        if (name == null) {
            return NONE;
        }
        // Example: "web" and " Web " both become WEB; "site" gives NONE.
        String upperName = name.trim().toUpperCase(Locale.US);
        for (SearchMode value : values()) {
            if (value.name().equals(upperName)) {
                return value;
            }
        }
        return NONE;
    }
}
