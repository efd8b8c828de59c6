/*
 * Queues an owned issue's marked parts with the shared DownloadManager.
 */
package com.melvarex.actions;

import android.content.Context;

import com.melvarex.helpers.DownloadManager;
import com.melvarex.model.Issue;

/**
 * Starts the download of an issue whose parts were marked with
 * {@link Issue#addPartToBeDownloaded(Issue.PartToDownload)}. Callers decide first that the issue
 * may be downloaded (it is owned, or it is a supplement of an owned issue); progress comes back as
 * {@link com.melvarex.events.IssueDownloadEvent}s.
 */
public class DownloadIssueAction {

    /**
     * Static use only.
     */
    private DownloadIssueAction() {
    }

    public static void execute(Context context, Issue issue) {
        DownloadManager.getDownloadManager().downloadIssue(issue);
    }
}
