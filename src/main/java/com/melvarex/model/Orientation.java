/*
 * Parses the orientation string of an RSS module into one of three constants and defaults to
 * VERTICAL.
 */
package com.melvarex.model;

import java.util.Locale;

/**
 * Layout of an RSS overview module (overview rss "orientation"). Anything but HORIZONTAL shows the vertical list.
 */
public enum Orientation {
    HORIZONTAL, VERTICAL, NONE;

    /**
     * Matches a constant name, ignoring case. Null, "" or an unknown name gives VERTICAL; never throws.
     */
    public static Orientation parseName(String name) {
        if (name == null) {
            return VERTICAL;
        }
        // Example: " horizontal " becomes HORIZONTAL and matches; "sideways" matches nothing and
        // falls through to VERTICAL, and so does "" after trimming.
        String upperName = name.trim().toUpperCase(Locale.US);
        for (Orientation value : values()) {
            if (value.name().equals(upperName)) {
                return value;
            }
        }
        return VERTICAL;
    }
}
