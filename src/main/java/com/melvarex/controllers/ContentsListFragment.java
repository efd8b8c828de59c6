/*
 * Shows a grid of issue covers for one rubric or category. The issues come from a
 * ContentsListLoader, whose list holds the issues already loaded, in content-id order, up to the
 * first one not yet loaded. When the view is created and on every DataLoadedEvent, the fragment
 * rebuilds one cover adapter per issue and hands the list to the grid. onResume and reaching the
 * bottom of the scroll ask the loader for more, showing progress until the next DataLoadedEvent.
 * The fragment stays on the EventBus from onCreate to onDestroy. An UnlockContentEvent refreshes
 * every cover, and an IssueDownloadEvent updates the cover of the issue it names.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvarex.actions.OnIssueAction;
import com.melvarex.events.DataLoadedEvent;
import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.helpers.DownloadEventVisitor;
import com.melvarex.helpers.IssueBinderVisitor;
import com.melvarex.model.Issue;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;
import com.melvarex.views.ContentsGridView;
import com.melvarex.views.cover.IssueCoverView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment displaying ContentsGridView setting up its adapters and uploading issues when they arrive
 */
public class ContentsListFragment extends Fragment {

	/**
	 * These are the argument keys, also used by ContentsListActivity as Intent extra and
	 * saved-state keys.
	 */
	public static final String CONTAINER_ID_PARAM     = "containerId";
	public static final String CONTAINER_COLOR = "color";
	
	private ContentsGridView             contentsGridView;
	private ContentsListLoader           contentsListLoader;
	/**
	 * Rebuilt from scratch by generateAdapters, so adapter i always matches issue i in the
	 * loader's list.
	 */
	private List<IssueCoverView.IssueCoverViewAdapter> issueCoverViewAdaptersList;
	private       String                 containerId;
	private String color;
	
	public static ContentsListFragment newInstance(String containerId, String color) {
		ContentsListFragment fragment = new ContentsListFragment();

		Bundle args = new Bundle();
		args.putString(CONTAINER_ID_PARAM, containerId);
		args.putString(CONTAINER_COLOR, color);

		fragment.setArguments(args);
		return fragment;
	}
	
	public ContentsListFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subscription lasts until the unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		containerId = requireArguments().getString(CONTAINER_ID_PARAM);
		color = requireArguments().getString(CONTAINER_COLOR);
		
		issueCoverViewAdaptersList = new ArrayList<>();
		// The loader resolves the container's content ids once, here.
		contentsListLoader = new ContentsListLoader(requireContext(), containerId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentsGridView = new ContentsGridView(requireContext());
        contentsGridView.setContentsListViewCallback(contentsListViewCallback);
        return contentsGridView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Issues already present in the shared data holder are shown at once, before any fetch.
		contentsListLoader.updateIssueList();
		fillAdaptersWithData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// For example, after rotating to portrait the page may hold more covers than are loaded. A
		// true result means a fetch started, so progress is shown until onDataLoaded hides it.
		if(contentsListLoader.completeFirstPageIfNeeded()){
			contentsGridView.setProgressShown(true);
		}
	}
	
	/**
	 * MAIN_ORDERED queues delivery on the main thread, so grid updates happen there.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDataLoaded(DataLoadedEvent event) {
		contentsGridView.setProgressShown(false);
		contentsListLoader.updateIssueList();
		fillAdaptersWithData();
	}
	
	private void fillAdaptersWithData() {
		generateAdapters();
		// The full list is passed each time, not only the newly loaded issues.
		contentsGridView.appendAdaptersWithData(issueCoverViewAdaptersList);
	}

	private void generateAdapters() {
		if (!issueCoverViewAdaptersList.isEmpty()) {
			issueCoverViewAdaptersList.clear();
		}

		for(Issue iss : contentsListLoader.getIssueList()) {
			issueCoverViewAdaptersList.add(generateIssueCoverViewAdapter(iss));
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUnlockContentEventReceived(UnlockContentEvent event) {
		refreshAdaptersWithData();
	}

	private void refreshAdaptersWithData() {
		generateAdapters();
		contentsGridView.refreshAllAdaptersWithData(issueCoverViewAdaptersList);
	}
	
	/**
	 * Index lookup runs on a background thread; all view work is posted back to the grid.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onIssueDownloadEventReceived(IssueDownloadEvent event) {
		// Get matching issueRubric
		int indexOfIssue;
		
		IssueRubric rubric = GenericMagDataHolder.getSharedInstance().getRubricById(containerId);
		if (!rubric.isNil()) {
			indexOfIssue = rubric.getIssueIndexByContentId(contentsListLoader.getIssueList(), event.getIssueContentId());
		} else {
			IssueCategory issueCategory = GenericMagDataHolder.getSharedInstance().getCategoryById(containerId);
			if (!issueCategory.isNil()) {
				indexOfIssue = issueCategory.getIssueIndexByContentId(contentsListLoader.getIssueList(), event.getIssueContentId());
			} else {
				// A container that is neither a rubric nor a category lists no issue.
				indexOfIssue = -1;
			}
		}
		
		// A negative index means the issue is not among the loaded issues of this container, so no
		// cover changes.
		if (indexOfIssue < 0) {
			return;
		}
		
		// The adapter is rebuilt so the cover reflects the issue's current state before the
		// download event is applied.
		contentsGridView.post(() -> {
			IssueCoverView.IssueCoverViewAdapter adapter = generateIssueCoverViewAdapter(contentsListLoader.getIssueList().get(indexOfIssue));
			contentsGridView.updateViewAdapterAtIndex(adapter, indexOfIssue);
			IssueCoverView coverView  = contentsGridView.getCoverViewAtIndex(indexOfIssue);
			
			// A null cover means none is currently available at that index, so the grid is asked
			// to redraw that position instead. Otherwise the visitor applies the download state to
			// the existing cover.
			if (coverView == null) {
				contentsGridView.refreshCoverAtIndex(indexOfIssue);
			} else {
				DownloadEventVisitor visitor = new DownloadEventVisitor(event);
				visitor.visit(coverView);
			}
		});
		
	}

	private IssueCoverView.IssueCoverViewAdapter generateIssueCoverViewAdapter(final Issue contentItem) {
		final IssueBinderVisitor contentBinderVisitor = new IssueBinderVisitor(contentItem);
		IssueCoverView.IssueCoverViewAdapter coverViewAdapter = contentBinderVisitor.getFullAdapterForCoverThumb();
		IssueRubric rubric = GenericMagDataHolder.getSharedInstance().getRubricById(containerId);
		// Triangle colour follows the same precedence as the toolbar. For example, "-16776961"
		// gives 0xFF0000FF, which is blue. If nothing matches, the colour set by the visitor
		// stays.
		if (this.color != null && !this.color.isEmpty()) {
			coverViewAdapter.triangleViewAdapter.triangleColor = Integer.valueOf(this.color);
		} else if (rubric != null && !rubric.isNil()) {
			coverViewAdapter.triangleViewAdapter.triangleColor = rubric.getColor();
		} else {
			IssueCategory category = GenericMagDataHolder.getSharedInstance().getCategoryById(containerId);
			if(category != null && !category.isNil()) {
				coverViewAdapter.triangleViewAdapter.triangleColor = category.getColor();
			}
		}
		return coverViewAdapter;
	}

	//region CALLBACKS

	private final ContentsGridView.ContentsListViewCallback contentsListViewCallback = new ContentsGridView.ContentsListViewCallback() {
		@Override
		public void onItemClickedAtIndex(int index) {
			// Indexes past the loaded issues are ignored.
			if (index >= contentsListLoader.getIssueList().size()) { return ;}
			Issue issue = contentsListLoader.getIssueList().get(index);
			new OnIssueAction(requireActivity()).actionPerformedOnCover(issue, containerId, color);
		}
		
		@Override
		public void onScrollBottomReached() {
			// A true result means a fetch was started, so the progress indicator stays until the
			// next DataLoadedEvent.
			if (contentsListLoader.loadMoreContentIfAvailable()) {
				contentsGridView.setProgressShown(true);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Matches the register in onCreate, so events stop once the fragment is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	//endregion
}
