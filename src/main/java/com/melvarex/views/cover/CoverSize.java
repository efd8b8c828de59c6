/*
 * Maps each cover size class to the sp text size that CoverLayerView.setCoverSize applies to the
 * layer's label and buttons, rising from 11 to 16 sp.
 */
package com.melvarex.views.cover;

/**
 * Size class of a cover, which sets the text size of its download layer: covers in lists are
 * SMALL, the issue details header is MEDIUM and the home screen's main cover is LARGE.
 */
public enum CoverSize {
    SMALL(11),
    MEDIUM(13),
    LARGE(16);

    /** Text size of the layer's labels and buttons, in sp. */
    final int textSizeSp;

    CoverSize(int textSizeSp) {
        this.textSizeSp = textSizeSp;
    }
}
