/*
 * Parses the tag filter mode into AND, OR or NONE, with NONE for anything that does not match.
 */
package com.melvarex.model;

import java.util.Locale;

/**
 * How selected tags filter issues (params.tagMode): OR keeps an issue with any tag, AND one with all, NONE keeps every issue.
 */
public enum TagMode {
    AND, OR, NONE;

    /**
     * Matches a constant name, ignoring case. Null, "" or an unknown name gives NONE; never throws.
     */
    public static TagMode fromString(String name) {
        if (name == null) {
            return NONE;
        }
        // Example: " and " becomes AND; "both" gives NONE, which keeps every issue.
        String upperName = name.trim().toUpperCase(Locale.US);
        for (TagMode value : values()) {
            if (value.name().equals(upperName)) {
                return value;
            }
        }
        return NONE;
    }
}
