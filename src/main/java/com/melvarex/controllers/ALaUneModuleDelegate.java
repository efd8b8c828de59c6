/*
 * Drives one "à la une" cover module. configureALaUneView stores the entry and view, installs the
 * click callback and calls refreshALaUne. refreshALaUne looks up the Issue by the entry's
 * contentId in the shared GenericMagDataHolder and binds a freshly built adapter to the view.
 * handleDownloadEvent updates the cover layer only for download events of that issue.
 * configureALaUneView must run first, because the other methods read aLaUneEntry and aLaUneView.
 */
package com.melvarex.controllers;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.helpers.DownloadEventVisitor;
import com.melvarex.helpers.IssueBinderVisitor;
import com.melvarex.helpers.TriangleViewBinder;
import com.melvarex.model.ALaUneEntry;
import com.melvarex.model.Issue;
import com.melvarex.views.overview.ALaUneView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

public class ALaUneModuleDelegate extends ContextWrapper {

    private final GenericMagDataHolder genericMagDataHolder;

    private ALaUneEntry aLaUneEntry;
    private Issue aLaUneIssue;

    private ALaUneView aLaUneView;
    private ALaUneView.ALaUneViewAdapter aLaUneViewAdapter;
    /**
     * Reads aLaUneIssue when the click happens, so it targets whichever issue the last
     * refreshALaUne looked up. The colour travels as the decimal string of the parsed int:
     * "#FF0000" parses to 0xFFFF0000 and is passed as "-65536".
     */
    private final ALaUneView.ALaUneViewCallback aLaUneViewCallback = () -> {
        UIAction action = new UIAction(UIAction.UIActionType.OPEN_ISSUE_VIEW);
        action.addParameter("contentId", aLaUneIssue.contentId);
        if (aLaUneEntry.color != null && !aLaUneEntry.color.isEmpty()) {
            action.addParameter("color", String.valueOf(Color.parseColor(aLaUneEntry.color)));
        }
        UIActionManager.performUIAction(getBaseContext(), action);
    };

    public ALaUneModuleDelegate(Context context) {
        super(context);
        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        aLaUneIssue = new Issue();
    }

    public void configureALaUneView(ALaUneEntry aLaUneEntry, ALaUneView aLaUneView) {
        this.aLaUneEntry = aLaUneEntry;
        this.aLaUneView = aLaUneView;

        this.aLaUneView.setALaUneViewCallback(aLaUneViewCallback);

        refreshALaUne();
    }

    public void refreshALaUne() {
        // The issue is looked up again on every refresh, so changes in the shared holder are
        // picked up, and the adapter below is rebuilt from scratch rather than patched.
        aLaUneIssue = genericMagDataHolder.getIssueByContentId(aLaUneEntry.contentId);

        aLaUneViewAdapter = new ALaUneView.ALaUneViewAdapter();
        aLaUneViewAdapter.rubricName = aLaUneEntry.title;
        aLaUneViewAdapter.coverUrl = aLaUneIssue.coverHDURL;
        aLaUneViewAdapter.placeHolderUrl = aLaUneIssue.coverURL;
        aLaUneViewAdapter.coverSpareUrl = aLaUneIssue.coverHDSpareURL;
        aLaUneViewAdapter.coverTimestamp = aLaUneIssue.coverTimestamp;
        aLaUneViewAdapter.coverLayerViewAdapter = new IssueBinderVisitor(aLaUneIssue).getAdapterForCoverLayerView();
        aLaUneViewAdapter.color = aLaUneEntry.color;

        TriangleViewBinder triangleViewBinder = new TriangleViewBinder();
        aLaUneViewAdapter.triangleViewAdapter = triangleViewBinder.getTriangleViewAdapterForIssue(aLaUneIssue);
        // Only a non-empty colour overrides the triangle colour chosen by TriangleViewBinder.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (aLaUneEntry.color != null && !aLaUneEntry.color.isEmpty()) {
            aLaUneViewAdapter.triangleViewAdapter.triangleColor = Color.parseColor(aLaUneEntry.color);
        }

        aLaUneViewAdapter.coverName = aLaUneIssue.issueName;

        aLaUneViewAdapter.accessibilityDescription = getString(R.string.access_a_la_une_description, aLaUneEntry.title, aLaUneIssue.issueName);

        aLaUneView.bindAdapterToView(aLaUneViewAdapter);
    }

    public void handleDownloadEvent(IssueDownloadEvent issueDownloadEvent) {
        // TextUtils.equals compares by content and treats two nulls as equal; events for any other
        // issue stop here.
        if (!TextUtils.equals(issueDownloadEvent.getIssueContentId(), aLaUneIssue.contentId)) {
            return;
        }

        DownloadEventVisitor downloadEventVisitor = new DownloadEventVisitor(issueDownloadEvent);
        downloadEventVisitor.visit(aLaUneView.getCoverLayerView());

        // Replaces the stored adapter's cover layer data with one built from the issue's current
        // state. The view is not rebound here, because the visitor above already updated the cover
        // layer view directly.
        aLaUneViewAdapter.coverLayerViewAdapter = new IssueBinderVisitor(aLaUneIssue).getAdapterForCoverLayerView();
    }
}
