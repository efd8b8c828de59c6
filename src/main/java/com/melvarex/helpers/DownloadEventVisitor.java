/*
 * Applies one download event to the views of a cover. A CoverLayerView only takes the state and
 * progress the event maps to. An IssueCoverView with an adapter, once the download has ended, gets
 * its adapter's download fields reset and its badge recomputed from storage, and is then redrawn
 * as a whole. getShownState is the one place that decides whether a state still counts as a
 * download, and both visit methods go through it.
 */
package com.melvarex.helpers;

import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.events.IssueDownloadEvent.DownloadState;
import com.melvarex.model.Issue;
import com.melvarex.views.cover.CoverLayerView;
import com.melvarex.views.cover.IssueCoverView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

/**
 * Shows the state and progress of an {@link IssueDownloadEvent} on a cover already bound to the
 * event's issue. A download that ended (completed, failed, cancelled) leaves no download shown; a
 * completed one also shows the issue as being on the device.
 */
public class DownloadEventVisitor {

    private final IssueDownloadEvent event;

    public DownloadEventVisitor(IssueDownloadEvent event) {
        this.event = event;
    }

    public void visit(CoverLayerView coverLayerView) {
        if (coverLayerView == null) return;
        coverLayerView.updateDownloadState(getShownState(), event.getProgress());
    }

    public void visit(IssueCoverView issueCoverView) {
        if (issueCoverView == null) return;
        IssueCoverView.IssueCoverViewAdapter adapter = issueCoverView.getIssueCoverViewAdapter();
        // With no adapter, or while the download is queued, running or stopped, only the layer
        // view is updated; the event's state and progress are all it needs.
        if (adapter == null || getShownState() != null) {
            visit(issueCoverView.getCoverLayerView());
            return;
        }
        // The download ended: the whole cover is redrawn, its badge telling whether it is now on
        // the device.
        adapter.coverLayerViewAdapter.downloadState = null;
        adapter.coverLayerViewAdapter.downloadProgress = 0;
        Issue issue = GenericMagDataHolder.getSharedInstance().getIssueByContentId(event.getIssueContentId());
        // A nil issue never shows the badge. Otherwise the badge shows only if the storage lists
        // the issue and its folder exists, so a failed or cancelled download ends with no badge.
        adapter.triangleViewAdapter.triangleViewEnabled = !issue.isNil()
                && LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue);
        issueCoverView.fillViewWithData(adapter);
    }

    /** The state a cover shows: none once the download ended. */
    private DownloadState getShownState() {
        // Example: COMPLETED, FAILED and CANCELLED reach the default branch and give null, which
        // visit(IssueCoverView) reads as an ended download.
        switch (event.getDownloadState()) {
            case QUEUED:
            case RUNNING:
            case STOPPED:
                return event.getDownloadState();
            default:
                return null;
        }
    }
}
