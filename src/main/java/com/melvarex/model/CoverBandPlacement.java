package com.melvarex.model;

import java.util.Locale;

/**
 * Where a cover's band is placed (params.coverBandPlacement).
 */
public enum CoverBandPlacement {
    NONE, TOP, BOTTOM;

    /**
     * Matches a constant name, ignoring case. Null, "" or an unknown name gives NONE; never throws.
     */
    public static CoverBandPlacement fromString(String name) {
        if (name == null) {
            return NONE;
        }
        String upperName = name.trim().toUpperCase(Locale.US);
        for (CoverBandPlacement value : values()) {
            if (value.name().equals(upperName)) {
                return value;
            }
        }
        return NONE;
    }
}
