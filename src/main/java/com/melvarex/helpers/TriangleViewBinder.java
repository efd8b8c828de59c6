/*
 * Builds a TriangleViewAdapter whose only data-driven value is whether the issue is stored on the
 * device. Direction and colour are fixed here.
 */
package com.melvarex.helpers;

import com.melvarex.model.Issue;
import com.melvarex.views.widget.TriangleView;

/**
 * Builds the corner badge of a cover: shown when the issue is on the device.
 */
public class TriangleViewBinder {

    public TriangleViewBinder() {
    }

    public TriangleView.TriangleViewAdapter getTriangleViewAdapterForIssue(Issue issue) {
        TriangleView.TriangleViewAdapter adapter = new TriangleView.TriangleViewAdapter();
        // A nil issue is never looked up in storage and always gets no badge.
        adapter.triangleViewEnabled = !issue.isNil()
                && LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue);
        adapter.rotatedToLeft = false;
        // -1 means "no colour": callers put the rubric or entry colour.
        adapter.triangleColor = -1;
        return adapter;
    }
}
