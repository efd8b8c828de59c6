/*
 * Shows an issue's table of contents. The issue found by the content id in the arguments goes to
 * the shared table-of-contents helper. When loading finishes, the helper's theme list is flattened
 * into header and article rows. A progress indicator covers the load, and an offline message
 * appears only when nothing came back and the network is unreachable. Screen analytics are sent on
 * resume, except on the resume after an orientation change, detected by comparing the orientation
 * saved in the state bundle with the current one.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.helpers.IssueTableContentsHelper;
import com.melvarex.model.Issue;
import com.melvarex.model.IssueTableOfContentsTheme;
import com.melvarex.utils.Utils;
import com.melvarex.views.cover.IssueTableContentsItemView;
import com.melvarex.views.cover.IssueTableContentsView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment displaying the table of contents of an issue.
 */
public class TableOfContentsFragment extends Fragment {

    /**
     * Argument key for the content id: newInstance writes it and onViewCreated reads it.
     */
    private static final String SELECTED_ISSUE = "selectedIssue";

    private IssueTableContentsHelper issueTableContentsHelper;
    private IssueTableContentsView issueTableContentsView;

    private String contentId;
    /**
     * True only between a restore that saw a different orientation and the next onResume, which
     * clears it.
     */
    private boolean rotated = false;

    public static TableOfContentsFragment newInstance(final String contentId) {
        final TableOfContentsFragment fragment = new TableOfContentsFragment();
        final Bundle args = new Bundle();
        args.putString(SELECTED_ISSUE, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        issueTableContentsView = (IssueTableContentsView) inflater.inflate(R.layout.issue_table_contents_layout, container, false);
        return issueTableContentsView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = requireArguments();
        // A missing argument falls back to the empty string.
        contentId = args.getString(SELECTED_ISSUE, "");
        final Issue selectedIssue = GenericMagDataHolder.getSharedInstance().getIssueByContentId(contentId);

        // get the issueTableContentsHelper instance
        issueTableContentsHelper = IssueTableContentsHelper.getIssueTableContentsHelper();
        issueTableContentsView.setProgressVisible(true);
        // The callback receives a string; an empty one means no content came back.
        issueTableContentsHelper.loadTableOfContentsForIssue(selectedIssue, stringModel -> {
            issueTableContentsView.setProgressVisible(false);
            // With empty content and the network available, the progress is hidden and nothing
            // else is shown.
            if (Utils.isEmptyString(stringModel)) {
                if (!Utils.isNetworkReachable(issueTableContentsView.getContext())) {
                    issueTableContentsView.showOfflineMessage();
                }
            }else {
                refreshAdapters();
            }
        });
        
    }


    @Override
    public void onResume() {
        super.onResume();
        // Skips the screen report after a rotation, so turning the device is not counted as a new
        // view; the flag is cleared either way.
        if (!rotated){
            final Issue selectedIssue = GenericMagDataHolder.getSharedInstance().getIssueByContentId(contentId);
            if (selectedIssue != null) {
                // Reports the publisher id when it is present and non-empty, otherwise the content
                // id.
                if (selectedIssue.idForPublisher != null && !Utils.isEmptyString(selectedIssue.idForPublisher)) {
                    AnalyticsManager.getAnalyticsManagerInstance().addScreen("SOMMAIRE", selectedIssue.idForPublisher, null);
                } else {
                    AnalyticsManager.getAnalyticsManagerInstance().addScreen("SOMMAIRE", selectedIssue.contentId, null);
                }
            }
        }
        rotated= false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the orientation so the restore step can tell a rotation from other kinds of
        // recreation.
        outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // onViewStateRestored runs before onResume, so the flag is ready when onResume checks it;
        // a null bundle on first creation gives false.
        rotated = savedInstanceState != null && savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation;
    }



    private void refreshAdapters() {
        final List<IssueTableContentsItemView.IssueTableContentsItemViewAdapter> adapters = new ArrayList<>();
        for (final IssueTableOfContentsTheme issueTableContentsTheme : issueTableContentsHelper.getIssueTableOfContentsThemeList()) {
            // Default themes add no header, so their articles appear directly; e.g. a default
            // theme with two articles, then theme X with one, yields article, article, header X,
            // article.
            if (!issueTableContentsTheme.isDefaultTheme()) {
                final IssueTableContentsItemView.IssueTableContentsItemViewAdapter themeAdapter = new IssueTableContentsItemView.IssueTableContentsItemViewAdapter();
                themeAdapter.isHeader = true;
                themeAdapter.theme = issueTableContentsTheme.themeTitle;

                adapters.add(themeAdapter);
            }

            for (final IssueTableOfContentsTheme.ArticleEntry articleEntry : issueTableContentsTheme.getArticlesList()) {
                final IssueTableContentsItemView.IssueTableContentsItemViewAdapter articleAdapter = new IssueTableContentsItemView.IssueTableContentsItemViewAdapter();
                articleAdapter.isHeader = false;
                articleAdapter.title = articleEntry.title;

                articleAdapter.description = articleEntry.description;

                adapters.add(articleAdapter);
            }
        }

        issueTableContentsView.fillListViewWithAdapters(adapters);
    }

}
