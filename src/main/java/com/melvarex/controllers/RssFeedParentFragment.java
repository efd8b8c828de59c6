/*
 * Hosts a view pager with one page per RSS feed from the shared GenericMagDataHolder, and opens on
 * the feed whose title was requested. The title comes from newInstance arguments or, after
 * recreation, from saved state, both under TITLE_KEY. onViewCreated first loads the feed list,
 * then fills the tab titles, then builds the pager. Each page is a RssFeedListFragment created on
 * demand for that position's feed title.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvarex.adapters.ViewPagerFragmentAdapter;
import com.melvarex.model.RssFeed;
import com.melvarex.views.rss.RssFeedParentLayout;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

public class RssFeedParentFragment extends Fragment {

    /**
     * One key is shared by the arguments bundle and the saved-state bundle, so both paths are read
     * the same way.
     */
    private static final String TITLE_KEY = "title";
    private RssFeedParentLayout rssFeedParentLayout;
    private String selectedRssFeedTitle;
    private List<RssFeed> rssFeedList;

    public static RssFeedParentFragment newInstance(String selectedRssFeedTitle) {
        RssFeedParentFragment fragment = new RssFeedParentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, selectedRssFeedTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty; onViewCreated replaces it with the holder's list before anything reads it.
        rssFeedList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rssFeedParentLayout = (RssFeedParentLayout) inflater.inflate(R.layout.rss_feed_parent_layout, container, false);
        return rssFeedParentLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the selected title so that a recreated fragment opens on the same feed, not on the
        // one first passed in.
        outState.putString(TITLE_KEY, selectedRssFeedTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rssFeedList = GenericMagDataHolder.getSharedInstance().getRssFeedList();
        // Saved state takes precedence over the original arguments.
        if (savedInstanceState != null) {
            selectedRssFeedTitle = savedInstanceState.getString(TITLE_KEY);
        } else {
            selectedRssFeedTitle = requireArguments().getString(TITLE_KEY);
        }
        final List<String> rssFeedTitles = new ArrayList<>();
        for (RssFeed rssFeed : rssFeedList) {
            rssFeedTitles.add(rssFeed.getTitle());
        }

        rssFeedParentLayout.fillViewWithData(rssFeedTitles);

        setUpViewPager();
    }

    private void setUpViewPager() {
        // The child fragment manager keeps the page fragments owned by this fragment.
        final ViewPagerFragmentAdapter viewPagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager());
        // The delegate reads rssFeedList when a page is requested, so it builds pages from the
        // list loaded in onViewCreated.
        viewPagerAdapter.setViewPagerFragmentDelegate(position -> RssFeedListFragment.newInstance(rssFeedList.get(position).getTitle()));
        // Stays 0 when no title matches, for example a null or unknown title. The loop does not
        // break, so with duplicate titles the last match wins.
        int selectedRssFeedPosition = 0;
        for (int i = 0; i < rssFeedList.size(); i++) {
            final RssFeed rssFeed = rssFeedList.get(i);
            viewPagerAdapter.addFragmentTitle(rssFeed.getTitle());
            if (TextUtils.equals(rssFeed.getTitle(), selectedRssFeedTitle)) {
                selectedRssFeedPosition = i;
            }
        }
        rssFeedParentLayout.getViewPager().setAdapter(viewPagerAdapter);
        // The adapter is set before the position, so the pager already has pages when the current
        // item is chosen.
        rssFeedParentLayout.getViewPager().setCurrentItem(selectedRssFeedPosition);
    }
}
