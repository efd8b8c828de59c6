/*
 * Hosts a ContentsListFragment for one container id, which may be a rubric or a category. The id
 * and an optional colour string come from the launching Intent on first creation and from the
 * saved state afterwards. setUpToolbar resolves the id first as a rubric, then as a category, to
 * set the title, the title colour and a tinted back arrow. It also records whether the container
 * is a category, which selects the screen name logged in onResume. That log is skipped after an
 * orientation change.
 */
package com.melvarex.controllers;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Activity embedding ContentsListFragment and displaying all the issues from a magazine container
 */
public class ContentsListActivity extends FragmentActivity {
	
	private String selectedContainerId;
	/**
	 * Holds a decimal integer as text, parsed with Integer.valueOf. For example, "-65536" gives
	 * 0xFFFF0000, which is opaque red.
	 */
	private String color;
	/**
	 * Set only when the id is not a rubric but matches a category. It decides between the
	 * CATEGORIE and RUBRIQUE screen names.
	 */
	private boolean isCategory = false;
	private boolean rotated = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contents_list_activity);
		
		// On a fresh start the values come from the Intent; on recreation they come from the
		// Bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			selectedContainerId = intent.getStringExtra(ContentsListFragment.CONTAINER_ID_PARAM);
			color = intent.getStringExtra(ContentsListFragment.CONTAINER_COLOR);
		}
		else {
			selectedContainerId = savedInstanceState.getString(ContentsListFragment.CONTAINER_ID_PARAM);
			color = savedInstanceState.getString(ContentsListFragment.CONTAINER_COLOR);
		}

		setUpToolbar();
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// This runs on every onCreate, including recreation, so a new fragment built from the same
		// id and colour replaces any restored one.
		Fragment contentsListFragment = ContentsListFragment.newInstance(selectedContainerId, color);
		ft.replace(R.id.main_fragment_container, contentsListFragment);
		ft.commitAllowingStateLoss();
	}
	
	private void setUpToolbar() {
		final Toolbar toolbar = findViewById(R.id.tool_bar);
		
		// Colour precedence: a non-empty colour string wins, then the container's own colour
		// unless it is -1. Otherwise the toolbar keeps its default title colour and icon.
		IssueRubric issueRubric = GenericMagDataHolder.getSharedInstance().getRubricById(selectedContainerId);
		
		if (!issueRubric.isNil()) {
			toolbar.setTitle(issueRubric.getRubricName());
			if (this.color != null && !this.color.isEmpty()) {
				// Integer.valueOf throws NumberFormatException for text that is not a decimal
				// integer.
				toolbar.setTitleTextColor(Integer.valueOf(this.color));
				Drawable arrowicon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white);
				if (arrowicon != null) {
					arrowicon.setColorFilter(Integer.valueOf(this.color), PorterDuff.Mode.SRC_IN);
					toolbar.setNavigationIcon(arrowicon);
				}
			} else if (issueRubric.getColor() != -1) {
				toolbar.setTitleTextColor(issueRubric.getColor());
				Drawable arrowicon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white);
				if (arrowicon != null) {
					arrowicon.setColorFilter(issueRubric.getColor(), PorterDuff.Mode.SRC_IN);
					toolbar.setNavigationIcon(arrowicon);
				}
			}
		}

		else {
			// Only reached when the id is not a rubric. If it is not a category either, the title
			// is left unset.
			IssueCategory issueCategory = GenericMagDataHolder.getSharedInstance().getCategoryById(selectedContainerId);

			if (!issueCategory.isNil()) {
				isCategory = true;
				toolbar.setTitle(issueCategory.getCategoryName());
				if (this.color != null && !this.color.isEmpty()) {
					toolbar.setTitleTextColor(Integer.valueOf(this.color));
					Drawable arrowicon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white);
					if (arrowicon != null) {
						arrowicon.setColorFilter(Integer.valueOf(this.color), PorterDuff.Mode.SRC_IN);
						toolbar.setNavigationIcon(arrowicon);
					}
				} else if (issueCategory.getColor() != -1) {
					toolbar.setTitleTextColor(issueCategory.getColor());
					Drawable arrowicon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white);
					if (arrowicon != null) {
						arrowicon.setColorFilter(issueCategory.getColor(), PorterDuff.Mode.SRC_IN);
						toolbar.setNavigationIcon(arrowicon);
					}
				}
			}
		}
		// The back arrow closes the activity whichever branch ran above.
		toolbar.setNavigationOnClickListener(view -> finish());
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putString(ContentsListFragment.CONTAINER_ID_PARAM, this.selectedContainerId);
		outState.putString(ContentsListFragment.CONTAINER_COLOR, this.color);
		// Compared in onRestoreInstanceState against the orientation of the recreated activity.
		outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This is only called when there is saved state, so on a fresh start rotated stays false
		// and the screen is logged.
		rotated = savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A container that matched neither a rubric nor a category leaves isCategory false and is
		// logged as RUBRIQUE.
		if (!rotated) {
			if (isCategory)
				AnalyticsManager.getAnalyticsManagerInstance().addScreen("CATEGORIE",
						selectedContainerId, null);
			else
				AnalyticsManager.getAnalyticsManagerInstance().addScreen("RUBRIQUE",
						selectedContainerId, null);
		}
		rotated = false;
	}
}
