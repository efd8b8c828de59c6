/*
 * Shows one feed's articles and keeps them current. onCreate resolves the feed URL from the title
 * argument, reads the matching module's settings and registers on the EventBus. onViewCreated
 * starts the load, and a RssFeedLoadedEvent tagged with this feed's URL rebuilds the tiles from
 * the helper's article list. An UnlockContentEvent rebuilds the tiles and reopens an open article
 * so it picks up its new access. The tile list is shared with the adapter by reference.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarex.adapters.RssFeedListHorizontalAdapter;
import com.melvarex.events.RssFeedLoadedEvent;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.helpers.RssFeedHelper;
import com.melvarex.helpers.RssFeedItemHelper;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.RssFeed;
import com.melvarex.model.RssFeedEntry;
import com.melvarex.model.RssFeedItem;
import com.melvarex.utils.RecyclerItemClickListener;
import com.melvarex.utils.Utils;
import com.melvarex.views.rss.RssFeedItemViewAdapter;
import com.melvarex.views.widget.EqualSpacingItemDecoration;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Articles of one feed of GenericMagDataHolder.getRssFeedList(), as a vertical list of tiles. The
 * tag name, protection and preview setting are those of the home screen's RSS module showing that
 * feed, if any (else "category", no protection, no preview). A tap opens the article with the
 * modules' rule: free preview or an accessible article opens, else the locked dialog.
 */
public class RssFeedListFragment extends Fragment {
    private static final String TITLE_KEY = "title";

    private RssFeedHelper rssFeedHelper;
    private RssFeedItemHelper rssFeedItemHelper;
    private RssArticleHandler rssArticleHandler;
    private String feedUrl;
    private boolean articleFreePreviewAvailable;
    /**
     * The adapter holds this very list, so it is cleared and refilled in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private final List<RssFeedItemViewAdapter> rssFeedItemViewAdapterList = new ArrayList<>();
    private RssFeedListHorizontalAdapter adapter;

    public static RssFeedListFragment newInstance(String rssFeedTitle) {
        RssFeedListFragment fragment = new RssFeedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, rssFeedTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rssFeedHelper = new RssFeedHelper(requireActivity());
        rssFeedItemHelper = new RssFeedItemHelper(requireActivity());
        rssArticleHandler = new RssArticleHandler(requireActivity());
        // When no feed has that title, feedUrl stays null; findRssFeedEntry then returns null and
        // the defaults stay.
        String title = requireArguments().getString(TITLE_KEY);
        for (RssFeed rssFeed : GenericMagDataHolder.getSharedInstance().getRssFeedList()) {
            if (TextUtils.equals(rssFeed.getTitle(), title)) {
                feedUrl = rssFeed.getFeedUrl();
                break;
            }
        }
        // The module's preview flag, protection type and tag name apply only when a home screen
        // module shows this feed.
        RssFeedEntry rssFeedEntry = findRssFeedEntry(feedUrl);
        if (rssFeedEntry != null) {
            articleFreePreviewAvailable = rssFeedEntry.articleFreePreviewAvailable;
            rssArticleHandler.setProtectionAlgoType(rssFeedEntry.protectionAlgoType);
            rssFeedHelper.setRssTagName(rssFeedEntry.tagName);
        }
        // Registered in onCreate and unregistered in onDestroy, so events also arrive while no
        // view exists; refreshRssArticlesAdapters copes through its adapter null check.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(0, Utils.convertDpToPx(requireContext(), 10)));
        adapter = new RssFeedListHorizontalAdapter(rssFeedItemViewAdapterList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), onRecycledItemClickListener));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts once the view and its adapter exist, so the completion event has a list
        // to refresh.
        rssFeedHelper.loadRssFeed(feedUrl);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRssFeedLoaded(RssFeedLoadedEvent event) {
        // Loads of other feeds post the same event type. Only the event tagged with this feed's
        // URL is taken, and with no URL none is.
        if (!Utils.isEmptyString(feedUrl) && TextUtils.equals(feedUrl, event.getTag())) {
            refreshRssArticlesAdapters();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockContentEvent(UnlockContentEvent event) {
        // Tiles are rebuilt because access may have changed. An open article is reopened through
        // processSelectedRssArticle, which dismisses the old dialog and re-checks its protection.
        refreshRssArticlesAdapters();
        if (rssArticleHandler.isArticleDisplayed()) {
            rssArticleHandler.processSelectedRssArticle(rssArticleHandler.getRssFeedItem());
        }
    }

    /**
     * Rebuilds every tile from the helper's current article list; an empty list empties the
     * screen.
     */
    private void refreshRssArticlesAdapters() {
        rssFeedItemViewAdapterList.clear();
        for (RssFeedItem rssFeedItem : rssFeedHelper.getRssArticleList()) {
            rssFeedItemViewAdapterList.add(rssFeedItemHelper.getRssFeedItemViewAdapter(rssFeedItem));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private final RecyclerItemClickListener.OnRecycledItemClickListener onRecycledItemClickListener = new RecyclerItemClickListener.OnRecycledItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            List<RssFeedItem> rssArticleList = rssFeedHelper.getRssArticleList();
            if (position < 0 || position >= rssArticleList.size()) {
                return;
            }
            RssFeedItem rssFeedItem = rssArticleList.get(position);
            // With free preview every article opens, as a preview when it is not accessible.
            // Without it, only accessible articles open, and the rest show the locked dialog for
            // their permission.
            if (articleFreePreviewAvailable || rssFeedItemHelper.isRssFeedItemAccessible(rssFeedItem.accessPermission)) {
                rssArticleHandler.processSelectedRssArticle(rssFeedItem);
            } else {
                rssFeedItemHelper.showContentLockedDialog(rssFeedItem.accessPermission);
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {
        }
    };

    /**
     * @return the RSS module showing that feed, null when none does
     */
    private static RssFeedEntry findRssFeedEntry(String feedUrl) {
        for (OverviewEntry entry : GenericMagDataHolder.getSharedInstance().getOverviewEntries()) {
            if (entry instanceof RssFeedEntry && !Utils.isEmptyString(feedUrl)
                    && ((RssFeedEntry) entry).feedUrls != null && ((RssFeedEntry) entry).feedUrls.contains(feedUrl)) {
                return (RssFeedEntry) entry;
            }
        }
        return null;
    }
}
