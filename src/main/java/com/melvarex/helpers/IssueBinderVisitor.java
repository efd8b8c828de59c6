/*
 * Each adapter is derived from the DownloadManager singleton. The current issue shows RUNNING or
 * STOPPED, depending on whether a task exists, together with the manager's progress. A queued
 * issue shows QUEUED with no progress, and any other issue shows no download. The full thumb
 * adapter adds the cover data, lock and price, then nests the layer adapter and a triangle
 * adapter.
 */
package com.melvarex.helpers;

import com.melvarex.events.IssueDownloadEvent.DownloadState;
import com.melvarex.model.Issue;
import com.melvarex.views.cover.CoverLayerView;
import com.melvarex.views.cover.IssueCoverView;

/**
 * Builds the view adapters of an issue's cover from its current state: ownership (lock and price)
 * from the {@link SecureDataHandler}, the device copy from the {@link LocalStorageManager} and the
 * download from the {@link DownloadManager}. Each call gives a fresh adapter.
 */
public class IssueBinderVisitor {

    private final Issue issue;

    public IssueBinderVisitor(Issue issue) {
        this.issue = issue;
    }

    public CoverLayerView.CoverLayerViewAdapter getAdapterForCoverLayerView() {
        CoverLayerView.CoverLayerViewAdapter adapter = new CoverLayerView.CoverLayerViewAdapter();
        // A nil issue keeps the adapter's defaults, with no download shown.
        if (issue.isNil()) return adapter;
        DownloadManager downloadManager = DownloadManager.getDownloadManager();
        // The manager is read through separate calls, each taking its lock, so a download that
        // changes state between them can give a mixed reading.
        if (issue.equals(downloadManager.getCurrentlyDownloadingIssue())) {
            adapter.downloadState = downloadManager.isDownloadRunning() ? DownloadState.RUNNING : DownloadState.STOPPED;
            adapter.downloadProgress = downloadManager.getCurrentDownloadProgress();
        } else if (downloadManager.isIssueInDownloadQueue(issue)) {
            adapter.downloadState = DownloadState.QUEUED;
        }
        return adapter;
    }

    public IssueCoverView.IssueCoverViewAdapter getFullAdapterForCoverThumb() {
        IssueCoverView.IssueCoverViewAdapter adapter = new IssueCoverView.IssueCoverViewAdapter();
        adapter.coverUrl = issue.coverURL;
        adapter.coverSpareUrl = issue.coverSpareURL;
        adapter.coverTimestamp = issue.coverTimestamp;
        adapter.contentDescription = issue.issueName;
        // A nil issue keeps the default lock and price; the secure data handler is not asked about
        // it.
        if (!issue.isNil()) {
            SecureDataHandler secureDataHandler = SecureDataHandler.getSecureDataHandler();
            boolean owned = secureDataHandler.isIssueOwned(issue);
            adapter.isLocked = !owned;
            // The price of an issue on sale, once known; nothing for an owned or unsold issue.
            adapter.price = owned || issue.isNotPurchasable ? null : secureDataHandler.getPriceForProductId(issue.productId);
        }
        adapter.coverLayerViewAdapter = getAdapterForCoverLayerView();
        adapter.triangleViewAdapter = new TriangleViewBinder().getTriangleViewAdapterForIssue(issue);
        return adapter;
    }
}
