/*
 * Sends the typed keywords to the search engine and shows the issues found as covers. The request
 * goes through WebserviceProxy with this activity as callback. Every outcome ends in showResults
 * on the UI thread, which hides the progress, replaces the found issues and shows a message when
 * the list is empty. foundIssues is the list the grid's indices refer to, so a tap at index i
 * opens foundIssues.get(i).
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvarex.JSONParsers.FetchContentJSONParser;
import com.melvarex.actions.OnIssueAction;
import com.melvarex.helpers.IssueBinderVisitor;
import com.melvarex.model.AppParameters;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;
import com.melvarex.model.IssueRubric;
import com.melvarex.utils.WebserviceProxy;
import com.melvarex.views.ContentsGridView;
import com.melvarex.views.cover.IssueCoverView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search screen: the keywords typed are sent to the app data's search engine
 * (AppParameters.CONTENT_SEARCH_ENGINE_URL); the issues found show as covers, and a tap on one
 * opens it. An empty field sends nothing.
 */
public class SearchActivity extends AppCompatActivity implements WebserviceProxy.WebserviceProxyCallback {

    /**
     * Tags this activity's search request in the proxy.
     */
    private static final int SEARCH_TASK_CODE = 417;

    private EditText searchEditText;
    private TextView messageTextView;
    private ContentsGridView contentsGridView;
    /**
     * Holds the issues behind the grid's covers, in the same order; only showResults changes it.
     */
    private final List<Issue> foundIssues = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(v -> finish());

        searchEditText = findViewById(R.id.search_edit_text);
        messageTextView = findViewById(R.id.search_message_text_view);
        searchEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // IME_NULL covers the Enter key of a hardware keyboard, which sends no search action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        findViewById(R.id.search_button).setOnClickListener(v -> search(searchEditText.getText().toString()));

        contentsGridView = new ContentsGridView(this);
        contentsGridView.setContentsListViewCallback(contentsListViewCallback);
        FrameLayout resultsContainer = findViewById(R.id.search_results_container);
        // Added at index 0 so the grid is drawn beneath the container's other children.
        resultsContainer.addView(contentsGridView, 0,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void search(String text) {
        String keywords = text.trim();
        // Input made only of spaces counts as empty and sends nothing, leaving the previous
        // results shown.
        if (keywords.isEmpty()) {
            return;
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put(GenericConst.KEYWORDS, keywords);
        // The old message is hidden and the progress shown until an answer comes back through one
        // of the three callbacks.
        messageTextView.setVisibility(View.GONE);
        contentsGridView.setProgressShown(true);
        new WebserviceProxy.WebserviceProxyBuilder(getApplicationContext(), AppParameters.CONTENT_SEARCH_ENGINE_URL)
                .withParameters(parameters)
                .responseCallback(this)
                .withTaskCode(SEARCH_TASK_CODE)
                .build()
                .callWebservice();
    }

    @Override
    public void onJSONObjectReturned(WebserviceProxy.WebserviceResult result) {
        List<Issue> issues = new ArrayList<>();
        try {
            // The issues found join the app's issues, so that opening one finds it.
            JSONObject reply = result.responseJsonObject;
            FetchContentJSONParser.parseIssuesList(reply);
            JSONArray issuesArray = reply.optJSONArray(GenericConst.ISSUES);
            GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
            for (int index = 0; issuesArray != null && index < issuesArray.length(); index++) {
                String contentId = issuesArray.getJSONObject(index).optString(GenericConst.CONTENT_ID);
                Issue issue = holder.getIssueByContentId(contentId);
                // Issues the holder reports as nil are skipped, so the grid shows only issues it
                // can open.
                if (!issue.isNil()) {
                    issues.add(issue);
                }
            }
        } catch (JSONException e) {
            // A malformed entry drops every result found so far, so the screen shows the no-result
            // message.
            issues.clear();
        }
        // runOnUiThread moves the display onto the UI thread, whatever thread the proxy calls back
        // on.
        runOnUiThread(() -> showResults(issues, R.string.search_no_result));
    }

    @Override
    public void onServiceError(WebserviceProxy.WebserviceResult result) {
        // Service and network failures both end in an empty grid with the error message.
        runOnUiThread(() -> showResults(new ArrayList<>(), R.string.search_error));
    }

    @Override
    public void onNetworkError(WebserviceProxy.WebserviceResult result) {
        runOnUiThread(() -> showResults(new ArrayList<>(), R.string.search_error));
    }

    private void showResults(List<Issue> issues, int emptyMessageId) {
        // An answer that arrives after the screen is closed is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        contentsGridView.setProgressShown(false);
        foundIssues.clear();
        foundIssues.addAll(issues);
        List<IssueCoverView.IssueCoverViewAdapter> adapters = new ArrayList<>();
        for (Issue issue : issues) {
            adapters.add(new IssueBinderVisitor(issue).getFullAdapterForCoverThumb());
        }
        contentsGridView.refreshAllAdaptersWithData(adapters);
        // The message text is always set, but it is visible only when the list is empty.
        messageTextView.setText(emptyMessageId);
        messageTextView.setVisibility(issues.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private final ContentsGridView.ContentsListViewCallback contentsListViewCallback = new ContentsGridView.ContentsListViewCallback() {
        @Override
        public void onItemClickedAtIndex(int index) {
            if (index < 0 || index >= foundIssues.size()) {
                return;
            }
            Issue issue = foundIssues.get(index);
            // The issue's rubric supplies the id and the color, and the color is passed as its
            // decimal string.
            IssueRubric rubric = GenericMagDataHolder.getSharedInstance().getRubricForContentId(issue.contentId);
            new OnIssueAction(SearchActivity.this)
                    .actionPerformedOnCover(issue, rubric.getRubricId(), String.valueOf(rubric.getColor()));
        }

        @Override
        public void onScrollBottomReached() {
        }
    };
}
