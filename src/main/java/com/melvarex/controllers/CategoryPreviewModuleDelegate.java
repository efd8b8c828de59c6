/*
 * Drives one category preview strip: it picks which issues to show, optionally filtered by the
 * selected tags, and keeps their covers current. configureCategoryPreviewView must run first to
 * set the entry and view that refreshCovers, handleDownloadEvent and the click callback reuse.
 * refreshIssueList refills issueList on every configure or refresh, and cover indexes in the view
 * map to positions in that list. A click on the plus button, or on the slot after the last cover,
 * opens the full category screen through a UIAction.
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
import com.melvarex.model.CategoryPreviewEntry;
import com.melvarex.model.Issue;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.TagMode;
import com.melvarex.views.cover.IssueCoverView;
import com.melvarex.views.overview.CategoryPreviewView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapping a Context gives getString and getBaseContext to the configure and click code.
 */
public class CategoryPreviewModuleDelegate extends ContextWrapper {

    private CategoryPreviewView categoryPreviewView;

    private final GenericMagDataHolder genericMagDataHolder;

    private CategoryPreviewEntry categoryPreviewEntry;

    private final List<Issue> issueList;

    /**
     * Filter tags, with an empty list meaning unfiltered; CatalogFragment passes in its own
     * current list.
     */
    private List<String> selectedTag;

    public void setSelectedTag(List<String> selectedTag) {
        this.selectedTag = selectedTag;
    }

    public CategoryPreviewModuleDelegate(Context base) {
        super(base);

        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        issueList = new ArrayList<>();

        selectedTag = new ArrayList<String>();
    }

    public void configureCategoryPreviewView(CategoryPreviewEntry categoryPreviewEntry,
                                          CategoryPreviewView categoryPreviewView, boolean isFirstModule) {

        this.categoryPreviewEntry = categoryPreviewEntry;
        this.categoryPreviewView = categoryPreviewView;


        int issueDisplayRange = refreshIssueList();

        CategoryPreviewView.CategoryPreviewViewAdapter categoryPreviewViewAdapter = new CategoryPreviewView.CategoryPreviewViewAdapter();

        // The plus shortcut appears only when unfiltered and the category holds more issues than
        // the strip shows; for example, issueCount 12 with range 5 shows it, while any selected
        // tag hides it.
        categoryPreviewViewAdapter.isShortcutViewShown = categoryPreviewEntry.issueCount > issueDisplayRange && selectedTag.size() == 0;

        categoryPreviewViewAdapter.title = categoryPreviewEntry.title;
        categoryPreviewViewAdapter.iconUrl = categoryPreviewEntry.iconUrl;

        categoryPreviewViewAdapter.mainColor = categoryPreviewEntry.color;
        categoryPreviewViewAdapter.backgroundColor = categoryPreviewEntry.backgroundColor;
        categoryPreviewViewAdapter.titleFontName = categoryPreviewEntry.titleFontName;

        categoryPreviewViewAdapter.accessibilityDescription = getString(R.string.access_category_description, categoryPreviewEntry.title);

        for(Issue issue: issueList) {
            IssueCoverView.IssueCoverViewAdapter adapter = generateIssueCoverViewAdapter(issue);
            categoryPreviewViewAdapter.addCoverViewAdapter(adapter);
        }

        categoryPreviewView.setHorizontalCoverListCallback(horizontalCoverListCallback);

        categoryPreviewView.fillViewWithData(categoryPreviewViewAdapter);

        // Only the first module on a screen gets this content description; CatalogFragment always
        // passes false.
        if(isFirstModule) {
            categoryPreviewView.setContentDescription(getString(R.string.first_category_preview_view));
        }
    }

    /**
     * Refills issueList and returns the display range. With tags selected it scans all content ids
     * of the category and keeps non-nil issues by TAG_MODE: OR keeps issues having any selected
     * tag, AND those having all of them, and any other mode keeps every non-nil issue; the range
     * is then the number kept. For example, tags [a, b] and an issue tagged [a] are kept under OR
     * and dropped under AND.
     */
    private int refreshIssueList() {

        TagMode tagsMode = AppParameters.TAG_MODE;

        if(!issueList.isEmpty()) {
            issueList.clear();
        }

        int issueDisplayRange = 0;

        if(selectedTag.size() > 0) {
            // Filtering reads the category's full content list, not the displayed ids, so matching
            // issues beyond the overview range can appear.
            IssueCategory category = genericMagDataHolder.getCategoryById(categoryPreviewEntry.identifier);
            List<String> contentIds = category.getContentIds();

            for(int issueIndex = 0; issueIndex < contentIds.size(); issueIndex++) {
                Issue issue = genericMagDataHolder.getIssueByContentId(contentIds.get(issueIndex));

                if(!issue.isNil()) {

                    if(tagsMode == TagMode.OR) {

                        boolean containOne = false;
                        for (String s : selectedTag) {
                            if (issue.getTags().contains(s)) {
                                containOne = true;
                                break;
                            }
                        }

                        if (containOne) {
                            issueList.add(issue);
                        }

                    }
                    else if(tagsMode == TagMode.AND) {
                        if(issue.getTags().containsAll(selectedTag)) {
                            issueList.add(issue);
                        }
                    }
                    else {
                        issueList.add(issue);
                    }
                }
            }

            issueDisplayRange = issueList.size();
        }
        else {
            IssueCategory issueCategory = genericMagDataHolder.getCategoryById(categoryPreviewEntry.identifier);
            issueDisplayRange = issueCategory.getOverviewIssueDisplayRange();

            // Stops at whichever is smaller, the displayed id count or the range, and skips nil
            // issues, so the list can end up shorter than the returned range.
            for (int issueIndex=0; issueIndex < categoryPreviewEntry.getDisplayedContentIds().size() && issueIndex < issueDisplayRange; issueIndex++) {
                Issue issue = genericMagDataHolder.getIssueByContentId(categoryPreviewEntry.getDisplayedContentIds().get(issueIndex));
                if(!issue.isNil()) {
                    issueList.add(issue);
                }
            }
        }

        return issueDisplayRange;
    }

    public void handleDownloadEvent(IssueDownloadEvent downloadEvent) {
        // The entry is null until configureCategoryPreviewView has run, so events arriving earlier
        // are dropped.
        if (categoryPreviewEntry == null) {
            return;
        }

        // The index is looked up in issueList, which tags and nil issues make differ from the
        // displayed ids.
        int issueIndex = issueList.indexOf(genericMagDataHolder.getIssueByContentId(downloadEvent.getIssueContentId()));


        // indexOf compares with equals and gives -1 when the downloaded issue is not in this
        // strip, in which case the event is ignored.
        if (!issueList.isEmpty() && issueIndex >= 0) {

            IssueCoverView.IssueCoverViewAdapter adapter =
                    generateIssueCoverViewAdapter(issueList.get(issueIndex));
            // The stored adapter is updated first, so the refreshed state is there whichever of
            // the two branches below runs.
            categoryPreviewView.updateViewAdapterAtIndex(adapter, issueIndex);
            IssueCoverView coverView = categoryPreviewView.getCoverViewAtIndex(issueIndex);

            if (coverView == null) {
                // Cover view not available: refresh it by index instead.
                categoryPreviewView.refreshCoverAtIndex(issueIndex);
            } else {
                // The visitor applies the download state directly to the visible cover.
                DownloadEventVisitor visitor = new DownloadEventVisitor(downloadEvent);
                visitor.visit(coverView);
            }
        }
    }

    /**
     * Must follow configureCategoryPreviewView, which sets the view and entry. It overwrites
     * existing cover adapters in place; issueList may hold fewer than issueDisplayRange issues
     * when some are not loaded.
     */
    public void refreshCovers() {
        // Example: a range of 5 with 3 loaded issues replaces adapters 0 to 2 and leaves those at
        // 3 and 4 as they were.
        int issueDisplayRange = refreshIssueList();

        CategoryPreviewView.CategoryPreviewViewAdapter adapter = categoryPreviewView.getHorizontalCoverListAdapter();

        for(int issueIndex=0; issueIndex < issueDisplayRange && issueIndex < issueList.size(); issueIndex++) {
            IssueCoverView.IssueCoverViewAdapter issueCoverViewAdapter =
                    generateIssueCoverViewAdapter(issueList.get(issueIndex));
            adapter.getCoverViewAdaptersList().set(issueIndex, issueCoverViewAdapter);
        }

        categoryPreviewView.fillViewWithData(adapter);
    }


    /**
     * Every cover's triangle takes the entry color, including the -1 no-color value.
     */
    private IssueCoverView.IssueCoverViewAdapter generateIssueCoverViewAdapter(Issue issue) {
        IssueCoverView.IssueCoverViewAdapter adapter =
                new IssueBinderVisitor(issue).getFullAdapterForCoverThumb();

        adapter.triangleViewAdapter.triangleColor = categoryPreviewEntry.color;
        return adapter;
    }

    private final CategoryPreviewView.HorizontalCoverListCallback horizontalCoverListCallback = new CategoryPreviewView.HorizontalCoverListCallback() {
        @Override
        public void onPlusButtonClicked() {
            openCategoryScreen();
        }

        @Override
        public void onItemClickedAtIndex(int coverIndex, String mainColor) {

            // Index equal to issueList.size() is the slot after the last cover and acts like the
            // plus button; with 4 covers, index 4 opens the category.
            if(coverIndex == issueList.size()) {
                openCategoryScreen();
            }
            else {
                Issue issue = issueList.get(coverIndex);

                // The category id is passed as the container of the tapped issue along with the
                // color supplied by the view.
                OnIssueAction action = new OnIssueAction(getBaseContext());
                action.actionPerformedOnCover(issue,
                        categoryPreviewEntry.identifier, mainColor);
            }

        }

        private void openCategoryScreen() {
            UIAction uiAction = new UIAction(UIAction.UIActionType.OPEN_RUBRIC_VIEW);
            uiAction.addParameter("containerId", categoryPreviewEntry.identifier);

            // -1 means no color, so the parameter is omitted and only real colors are sent as
            // decimal strings.
            if(categoryPreviewEntry.color != -1) {
                uiAction.addParameter("color", String.valueOf(categoryPreviewEntry.color));
            }

            UIActionManager.performUIAction(getBaseContext(), uiAction);
        }
    };
}
