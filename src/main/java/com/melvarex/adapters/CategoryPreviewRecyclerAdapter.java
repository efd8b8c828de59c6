/*
 * Gives a category preview the shared cover list with its optional shortcut tile; it adds nothing
 * to its parent.
 */
package com.melvarex.adapters;

import com.melvarex.views.cover.IssueCoverView;

import java.util.List;

/**
 * Cover list of a CategoryPreviewView (see {@link CoverPreviewRecyclerAdapter}).
 */
public class CategoryPreviewRecyclerAdapter extends CoverPreviewRecyclerAdapter {

    /**
     * The list is kept by reference by the parent, so the caller refills this same list and
     * notifies.
     */
    public CategoryPreviewRecyclerAdapter(List<IssueCoverView.IssueCoverViewAdapter> issueCoverViewAdaptersList) {
        super(issueCoverViewAdaptersList);
    }
}
