/*
 * Fills a rubric preview module with issue covers from the shared GenericMagDataHolder, either
 * filtered by the selected tags or limited to the rubric's overview display range.
 * refreshIssueList rebuilds the shared issueList, and both configuration and refreshCovers depend
 * on it; the click callback and download handler index into the same list, so positions match the
 * covers shown. configureRubricPreviewView must run first, because it stores the entry and view
 * that the other methods read. Cover clicks open an issue action, and the plus button or the
 * trailing extra cell opens the full rubric screen.
 */
package com.melvarex.controllers;

import android.content.Context;
import android.content.ContextWrapper;

import com.melvarex.actions.OnIssueAction;
import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.helpers.DownloadEventVisitor;
import com.melvarex.helpers.IssueBinderVisitor;
import com.melvarex.model.AppParameters;
import com.melvarex.model.Issue;
import com.melvarex.model.RubricPreviewEntry;
import com.melvarex.model.TagMode;
import com.melvarex.views.cover.IssueCoverView;
import com.melvarex.views.overview.RubricPreviewView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

public class RubricPreviewModuleDelegate extends ContextWrapper {

    private RubricPreviewEntry rubricPreviewEntry;
    private RubricPreviewView rubricPreviewView;
    private final GenericMagDataHolder genericMagDataHolder;

    /**
     * Rebuilt in place by refreshIssueList, so its positions always match the most recently built
     * covers.
     */
    private final List<Issue> issueList = new ArrayList<>();
    /**
     * An empty list means no tag filter; any entries switch refreshIssueList to the tag-filtered
     * path.
     */
    private List<String> selectedTag = new ArrayList<>();

    public RubricPreviewModuleDelegate(final Context baseContext) {
        super(baseContext);
        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
    }

    /**
     * Takes effect at the next configure or refreshCovers call, not immediately.
     */
    public void setSelectedTag(List<String> selectedTag) {
        this.selectedTag = selectedTag;
    }

    public void configureRubricPreviewView(final RubricPreviewEntry rubricPreviewEntry, final RubricPreviewView rubricPreviewView, boolean firstCover) {
        this.rubricPreviewEntry = rubricPreviewEntry;
        this.rubricPreviewView = rubricPreviewView;
        // Fetch useful issues & shortcut-button mode
        final int rubricCoverCount = refreshIssueList();
        // Adapter building
        final RubricPreviewView.RubricPreviewViewAdapter rubricPreviewViewAdapter = new RubricPreviewView.RubricPreviewViewAdapter();
        // The shortcut shows only when the rubric has more issues than the covers displayed and no
        // tag is selected. Example: issueCount 12 with a display range of 5 shows it; with tags
        // selected it is always hidden.
        rubricPreviewViewAdapter.isShortcutViewShown = rubricPreviewEntry.issueCount > rubricCoverCount && selectedTag.size() == 0;
        rubricPreviewViewAdapter.title = rubricPreviewEntry.title;
        rubricPreviewViewAdapter.iconUrl = rubricPreviewEntry.iconUrl;
        rubricPreviewViewAdapter.mainColor = rubricPreviewEntry.color;
        rubricPreviewViewAdapter.backgroundColor = rubricPreviewEntry.backgroundColor;
        rubricPreviewViewAdapter.titleFontName = rubricPreviewEntry.titleFontName;
        rubricPreviewViewAdapter.accessibilityDescription = getString(R.string.access_rubric_description, rubricPreviewEntry.title);
        for (Issue issue : issueList) {
            rubricPreviewViewAdapter.addCoverViewAdapter(generateIssueCoverViewAdapter(issue));
        }
        // View setup
        rubricPreviewView.setHorizontalCoverListCallback(horizontalCoverListCallback);
        rubricPreviewView.fillViewWithData(rubricPreviewViewAdapter);
        // Anchoring, after fillViewWithData, which sets the module's own description
        if (firstCover) {
            rubricPreviewView.setContentDescription(getString(R.string.first_rubric_preview_view));
        }
    }

    private final RubricPreviewView.HorizontalCoverListCallback horizontalCoverListCallback = new RubricPreviewView.HorizontalCoverListCallback() {
        @Override
        public void onPlusButtonClicked() {
            openRubricScreen();
        }

        @Override
        public void onItemClickedAtIndex(int index, final String color) {
            // An index equal to the list size is the cell after the last cover and opens the
            // rubric. For example, with 3 issues, index 3 opens the rubric and indexes 0 to 2 open
            // issues.
            if (index == issueList.size()) {
                openRubricScreen();
            } else {
                final Issue issue = issueList.get(index);
                new OnIssueAction(getBaseContext()).actionPerformedOnCover(issue, rubricPreviewEntry.identifier, color);
            }
        }

        private void openRubricScreen() {
            final UIAction action = new UIAction(UIAction.UIActionType.OPEN_RUBRIC_VIEW);
            action.addParameter("containerId", rubricPreviewEntry.identifier);
            // A color of -1 is left out of the parameters.
            if (rubricPreviewEntry.color != -1) {
                action.addParameter("color", String.valueOf(rubricPreviewEntry.color));
            }
            UIActionManager.performUIAction(getBaseContext(), action);
        }
    };

    private int refreshIssueList() {
        final TagMode tagMode = AppParameters.TAG_MODE;
        if (!issueList.isEmpty()) {
            issueList.clear();
        }
        final int rubricCoverCount;
        // With tags selected, every content id of the rubric is checked. OR keeps an issue
        // carrying any selected tag, AND keeps one carrying all of them, and any other mode keeps
        // every non-nil issue. Example: selected [a, b] and issue tags [a] are kept under OR and
        // dropped under AND.
        if (selectedTag.size() > 0) {
            List<String> contentIds = genericMagDataHolder.getRubricById(rubricPreviewEntry.identifier).getContentIds();
            for (int i = 0; i < contentIds.size(); i++) {
                final Issue issue = genericMagDataHolder.getIssueByContentId(contentIds.get(i));
                if (issue.isNil()) {
                    continue;
                }
                if (tagMode == TagMode.OR) {
                    boolean isOk = false;
                    for (String tag : selectedTag) {
                        if (issue.getTags().contains(tag)) {
                            isOk = true;
                            break;
                        }
                    }
                    if (isOk) {
                        issueList.add(issue);
                    }
                } else if (tagMode == TagMode.AND) {
                    if (issue.getTags().containsAll(selectedTag)) {
                        issueList.add(issue);
                    }
                } else {
                    issueList.add(issue);
                }
            }
            // In filtered mode the count equals the number of matches, so there is no
            // display-range cap.
            rubricCoverCount = issueList.size();
        } else {
            // Unfiltered mode caps the covers at the rubric's display range, before nil issues are
            // skipped.
            rubricCoverCount = genericMagDataHolder.getRubricById(rubricPreviewEntry.identifier).getOverviewIssueDisplayRange();
            // The loop stops at whichever runs out first, ids or range. For example, a range of 5
            // with 3 ids runs 3 times, and nil issues make issueList shorter than the count
            // returned.
            for (int i = 0; i < rubricPreviewEntry.getDisplayedContentIds().size() && i < rubricCoverCount; i++) {
                final String contentId = rubricPreviewEntry.getDisplayedContentIds().get(i);
                final Issue issue = genericMagDataHolder.getIssueByContentId(contentId);
                if (!issue.isNil()) {
                    issueList.add(issue);
                }
            }
        }
        return rubricCoverCount;
    }

    public void handleDownloadEvent(final IssueDownloadEvent event) {
        // Events before configuration are ignored, since there is no list or view yet.
        if (rubricPreviewEntry == null) {
            return;
        }
        // indexOf matches the holder's issue against the list using Issue.equals; an issue not
        // shown gives -1 and is ignored.
        final int issuePosition = issueList.indexOf(genericMagDataHolder.getIssueByContentId(event.getIssueContentId()));
        if (issueList.isEmpty() || issuePosition < 0) {
            return;
        }
        // Refresh adapter view
        final Issue issue = issueList.get(issuePosition);
        rubricPreviewView.updateViewAdapterAtIndex(generateIssueCoverViewAdapter(issue), issuePosition);
        // Send download event to cover view
        final IssueCoverView coverView = rubricPreviewView.getCoverViewAtIndex(issuePosition);
        // When no cover view exists at that position, the view refreshes the index; otherwise the
        // event is passed straight to the cover.
        if (coverView == null) {
            rubricPreviewView.refreshCoverAtIndex(issuePosition);
        } else {
            new DownloadEventVisitor(event).visit(coverView);
        }
    }

    public void refreshCovers() {
        final int rubricCoverCount = refreshIssueList();
        final RubricPreviewView.RubricPreviewViewAdapter rubricPreviewViewAdapter = rubricPreviewView.getHorizontalCoverListAdapter();
        // the display range may exceed the number of issues actually found
        for (int i = 0; i < rubricCoverCount && i < issueList.size(); i++) {
            rubricPreviewViewAdapter.getCoverViewAdaptersList().set(i, generateIssueCoverViewAdapter(issueList.get(i)));
        }
        rubricPreviewView.fillViewWithData(rubricPreviewViewAdapter);
    }

    private IssueCoverView.IssueCoverViewAdapter generateIssueCoverViewAdapter(Issue issue) {
        final IssueBinderVisitor visitor = new IssueBinderVisitor(issue);
        IssueCoverView.IssueCoverViewAdapter adapter = visitor.getFullAdapterForCoverThumb();
        // Every cover's triangle uses the rubric color in place of whatever the visitor set.
        adapter.triangleViewAdapter.triangleColor = rubricPreviewEntry.color;
        return adapter;
    }

}
