package com.melvarex.controllers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.melvarex.helpers.WorkerFragment;
import com.melvarex.model.Issue;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  Class managing the loading of the issues in a ContentsGridView
 *  and storing them in an iterable list to provide content operations
 *
 */
public class ContentsListLoader extends ContextWrapper {
	
	/**
	 * Holds only the leading run of contentIds whose issues are already downloaded, in contentIds
	 * order.
	 */
	private final List<Issue>         issueList  = new ArrayList<>();
	private List<String>              contentIds = new ArrayList<>();
	private final GenericMagDataHolder genericMagDataHolder;
	
	public ContentsListLoader(Context context, String containerId) {
		super(context);
		this.genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
		
		IssueRubric rubric = genericMagDataHolder.getRubricById(containerId);
		if (!rubric.isNil()) {
			// contentIds stays empty when the container is neither a rubric nor a category, so
			// nothing is ever loaded.
			contentIds = rubric.getContentIds();
		} else {
			IssueCategory category = genericMagDataHolder.getCategoryById(containerId);
			if (!category.isNil()) {
				contentIds = category.getContentIds();
			}
		}
	}
	
	public List<Issue> getIssueList() {
		return issueList;
	}
	
	/**
	 * Compare the issues displayed in the view to the number of issues per page
	 * and downloads more content if the first page is not complete
	 * Needs to be called on view onResume so the proper number of issues is displayed
	 * to fill the space when the user rotates the screen
	 * @return boolean indicating if the fragment must display a progress bar or not
	 */
	public boolean completeFirstPageIfNeeded(){
		// Uses the page size of the current orientation.
		if (issueList.size() < getIssueCountPerPage()) {
			return loadMoreContentIfAvailable();
		}
		return false;
	}
	
	//region LOAD PREVIOUS ISSUES

	/**
	 * Compare the issues displayed in the view to the total number of content ids
	 * and downloads more content depending on the average number of rows per page
	 * @return boolean indicating if the fragment must display a progress bar or not
	 */
	public boolean loadMoreContentIfAvailable() {
		// LOAD MORE
		if (issueList.size() < contentIds.size()) {
			// Because issueList is a prefix of contentIds, a smaller size means at least one id
			// still lacks an issue.
			List<String> fetchRequestIds = getContentIdsForFetchRequest();
			WorkerFragment workerFragment = WorkerFragment.getWorkerFragment();
			workerFragment.fetchIssueJSONForContentIds(fetchRequestIds);
			return true;
		}
		return false;
	}

	/**
	 * According to the number of magazines displayed in the view and the number of rows per page
	 * determine which magazine content ids needs to be sent to the service
	 * to make sure the view has the proper number of magazines currently displayed
	 * AND
	 * to make sure that next page content will be filled when the user scroll down
	 * @return List of magazine content ids
	 */
	private List<String> getContentIdsForFetchRequest() {
		// Stays 0 only if every id already has an issue, which loadMoreContentIfAvailable rules
		// out when issueList is up to date.
		int fetchRequestStartIndex = 0;
		
		//Trouver l'id du premier content non DL
		for (int i = 0; i < contentIds.size(); i++) {
			final String id = contentIds.get(i);
			final Issue iss = genericMagDataHolder.getIssueByContentId(id);
			if (iss.isNil()) {
				fetchRequestStartIndex = i;
				break;
			}
		}

		int issuesPerPage      = getIssueCountPerPage();
		// number_of_columns_for_issues must be positive, because zero makes this modulo throw
		// ArithmeticException.
		int startIndexRemainder = fetchRequestStartIndex % issuesPerPage;
		
		int fetchRequestEndIndex;
		
		//Complète la page en cours, sinon demande une page entière
		if (startIndexRemainder > 0) {
			// Example with 18 per page and the first missing issue at 20: the remainder is 2, so
			// the end is 20 + 16 = 36, which completes the second page. Starting at 36, the next
			// request ends at 54.
			fetchRequestEndIndex = fetchRequestStartIndex + (issuesPerPage - startIndexRemainder);
		} else {
			fetchRequestEndIndex = fetchRequestStartIndex + issuesPerPage;
		}
		
		//Ne pas déborder de la liste de numéros
		fetchRequestEndIndex = Math.min(fetchRequestEndIndex, contentIds.size());
		
		// The cap keeps the last request within contentIds. subList returns a view backed by
		// contentIds, not a copy.
		return contentIds.subList(fetchRequestStartIndex, fetchRequestEndIndex);
	}

	/**
	 * Retrieves the number of issues displayed per page
	 */
	private int getIssueCountPerPage() {
		int issuesPerPage;
		
		// Six rows in portrait and four in landscape, e.g. 3 columns give 18 or 12 issues per
		// page.
		issuesPerPage = getResources().getInteger(R.integer.number_of_columns_for_issues) * 6;
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape) {
			issuesPerPage = getResources().getInteger(R.integer.number_of_columns_for_issues) * 4;
		}
		return issuesPerPage;
	}

	/**
	 * Based on the order and values of content ids in content id list
	 * and already downloaded magazines matching the content ids in content id list
	 * the load next issues function fills the issues list
	 */
	public void updateIssueList() {
		if (!issueList.isEmpty()) {
			issueList.clear();
		}
		for (String contentId : contentIds) {
			Issue iss = genericMagDataHolder.getIssueByContentId(contentId);
			// Stops at the first issue not yet downloaded, so later downloaded issues stay hidden
			// until the gap is filled.
			if (iss.isNil()) {
				break;
			}

			issueList.add(iss);
		}
	}
	//endregion
}
