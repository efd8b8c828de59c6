/*
 * Shows one issue by placing an IssueDetailsFragment in the main container. The fragment gets a
 * content id, action JSON, category id and color, read from the launching Intent or, after
 * recreation, from saved state. The floating button acts as back. Each resume logs a
 * "FICHE_EDITION" analytics screen for the issue, except a resume that follows an orientation
 * change. A rotation is detected by comparing the orientation saved in onSaveInstanceState with
 * the current one in onRestoreInstanceState.
 */
package com.melvarex.controllers;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.model.Issue;
import com.melvarex.utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

public class IssueDetailsActivity extends AppCompatActivity {
    private String selectedContentId;
    private String extraParams;
    private String categoryId;
    private String color;
    private boolean rotated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_details_activity);
        // Null saved state means a fresh launch, so the Intent extras are read. After recreation,
        // the values saved in onSaveInstanceState are used under the same keys.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            selectedContentId = intent.getStringExtra("contentId");
            extraParams = intent.getStringExtra("action_json");
            categoryId = intent.getStringExtra("categoryId");
            color = intent.getStringExtra("color");
        } else {
            selectedContentId = savedInstanceState.getString("contentId");
            extraParams = savedInstanceState.getString("action_json");
            categoryId = savedInstanceState.getString("categoryId");
            color = savedInstanceState.getString("color");
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> onBackPressed());

        // A new fragment is built on every onCreate, including after recreation, and it replaces
        // whatever the container holds.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_container, IssueDetailsFragment.newInstance(selectedContentId, extraParams, categoryId, color));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("contentId", selectedContentId);
        outState.putString("action_json", extraParams);
        outState.putString("categoryId", categoryId);
        outState.putString("color", color);
        // Saved only so onRestoreInstanceState can tell whether the recreation came from a
        // rotation.
        outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onStart and before onResume, so onResume sees the flag. For example, saved
        // portrait with current landscape gives true.
        rotated = savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!rotated) {
            Issue issue = GenericMagDataHolder.getSharedInstance().getIssueByContentId(selectedContentId);
            // Nothing is logged when the data holder has no issue for this content id.
            if (null != issue) {
                // The publisher id is preferred as the screen identifier, and contentId is sent
                // when it is null or empty.
                if (null == issue.idForPublisher || Utils.isEmptyString(issue.idForPublisher)) {
                    AnalyticsManager.getAnalyticsManagerInstance().addScreen("FICHE_EDITION", issue.contentId, null);
                } else {
                    AnalyticsManager.getAnalyticsManagerInstance().addScreen("FICHE_EDITION", issue.idForPublisher, null);
                }
            }
        }

        // Cleared so that later resumes without recreation, such as returning from another screen,
        // log again.
        rotated = false;
    }
}
