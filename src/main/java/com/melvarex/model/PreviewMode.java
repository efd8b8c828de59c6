/*
 * Maps the stored ordinal of the preview setting to a constant.
 */
package com.melvarex.model;

/**
 * How an unowned issue is previewed (params.previewMode, an ordinal): NONE, the default pages, or
 * a timed preview.
 */
public enum PreviewMode {
    NONE, PAGES, DURATION;

    /**
     * An ordinal out of range gives NONE; never throws.
     */
    public static PreviewMode byOrdinal(int ordinal) {
        PreviewMode[] values = values();
        // Example: ordinal 2 gives DURATION, while 3 or -1 falls back to NONE instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (ordinal < 0 || ordinal >= values.length) {
            return NONE;
        }
        return values[ordinal];
    }
}
