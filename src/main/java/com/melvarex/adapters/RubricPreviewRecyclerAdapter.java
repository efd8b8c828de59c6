package com.melvarex.adapters;

import com.melvarex.views.cover.IssueCoverView;

import java.util.List;

/**
 * Cover list of a RubricPreviewView (see {@link CoverPreviewRecyclerAdapter}).
 */
public class RubricPreviewRecyclerAdapter extends CoverPreviewRecyclerAdapter {

    public RubricPreviewRecyclerAdapter(List<IssueCoverView.IssueCoverViewAdapter> issueCoverViewAdaptersList) {
        super(issueCoverViewAdaptersList);
    }
}
