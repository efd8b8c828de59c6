/*
 * Parses the protection setting of a web link; with a single constant, every input, matched or
 * not, ends as NONE.
 */
package com.melvarex.model;

import java.util.Locale;

/**
 * How a web link is protected before it is opened ("protectionAlgorithm"). parseName accepts what toString() gives.
 */
public enum ProtectionAlgoType {
    NONE;

    /**
     * Matches a constant name, ignoring case. Null, "" or an unknown name gives NONE; never throws.
     */
    public static ProtectionAlgoType parseName(String name) {
        if (name == null) {
            return NONE;
        }
        // Case and surrounding spaces are ignored, so " none " matches the constant name.
        String upperName = name.trim().toUpperCase(Locale.US);
        for (ProtectionAlgoType value : values()) {
            if (value.name().equals(upperName)) {
                return value;
            }
        }
        return NONE;
    }
}
