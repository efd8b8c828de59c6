/*
 * Routes a tap on an issue cover by ownership and local state. An owned issue goes to
 * ReadIssueAction, a download already started for it, or a new download. Any other issue becomes
 * an OPEN_ISSUE_VIEW UIAction performed by UIActionManager.
 */
package com.melvarex.actions;

import android.content.Context;

import com.melvarex.helpers.DownloadManager;
import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.model.Issue;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

/**
 * Handles a tap on an issue cover in a list: an owned issue is read when on the device, else
 * downloaded; any other issue opens its details, where it can be previewed or bought.
 */
public class OnIssueAction {

    private final Context context;

    public OnIssueAction(Context context) {
        this.context = context;
    }

    /**
     * @param issue       The tapped issue.
     * @param containerId The rubric or category id of the list the cover is in.
     * @param color       The list colour as a decimal int string, or null.
     */
    public void actionPerformedOnCover(Issue issue, String containerId, String color) {
        // A null or nil issue is ignored, so a tap on a placeholder cover does nothing.
        if (issue == null || issue.isNil()) return;

        // Ownership is checked before anything else. A non-owned issue never reaches the reader or
        // the downloader from here.
        if (SecureDataHandler.getSecureDataHandler().isIssueOwned(issue)) {
            DownloadManager downloadManager = DownloadManager.getDownloadManager();
            // A copy on the device always wins, even if a download for the issue is still listed.
            if (LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue)) {
                new ReadIssueAction(context).execute(issue);
            } else if (issue.equals(downloadManager.getCurrentlyDownloadingIssue())) {
                // A stopped download goes on; a running one is left alone.
                if (!downloadManager.isDownloadRunning()) downloadManager.continueDownloadForIssue(issue);
            } else if (!downloadManager.isIssueInDownloadQueue(issue)) {
                // Reached only when the issue is neither current nor queued, so a second tap on a
                // queued issue does nothing. All parts are marked before execute, which only
                // downloads marked parts.
                issue.addPartToBeDownloaded(Issue.PartToDownload.ALL);
                DownloadIssueAction.execute(context, issue);
            }
            return;
        }

        // The details screen finds the issue again through its contentId parameter.
        UIAction detailsAction = new UIAction(UIAction.UIActionType.OPEN_ISSUE_VIEW);
        detailsAction.addParameter("contentId", issue.contentId);
        // Only category ids are passed. A rubric id matches no category, gives a nil lookup, and
        // is left out.
        if (containerId != null && !GenericMagDataHolder.getSharedInstance().getCategoryById(containerId).isNil()) {
            detailsAction.addParameter("categoryId", containerId);
        }
        // The colour string is passed through as given.
        if (color != null) detailsAction.addParameter("color", color);
        UIActionManager.performUIAction(context, detailsAction);
    }
}
