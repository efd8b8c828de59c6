/*
 * Holds a container preview's look and the ids it shows. The id list is synchronized and is only
 * ever extended by copied batches or cleared, so each single add or clear is atomic.
 */
package com.melvarex.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common part of the rubric and category previews: the displayed issue ids and the container's
 * look, copied from the rubric or category once its content is known.
 */
abstract class ContainerPreviewEntry extends OverviewEntry {

    public int issueCount;
    /**
     * Colour int; -1 (opaque white) means no colour.
     */
    public int color = -1;
    public int backgroundColor = -1;
    public String titleFontName;
    public String iconUrl;

    private final List<String> displayedContentIds = Collections.synchronizedList(new ArrayList<>());

    /**
     * Copies the ids: callers pass a view of the container's live list.
     */
    public void addDisplayedContentIds(List<String> contentIds) {
        // Appends without removing duplicates: adding ["a"] twice leaves ["a", "a"].
        displayedContentIds.addAll(new ArrayList<>(contentIds));
    }

    public void clearDisplayedContentIds() {
        displayedContentIds.clear();
    }

    public List<String> getDisplayedContentIds() {
        // Returns the synchronized list itself. Iterating it needs synchronized (list) so the loop
        // does not race with addDisplayedContentIds or clearDisplayedContentIds.
        return displayedContentIds;
    }
}
