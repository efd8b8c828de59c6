/*
 * Each instance drives one horizontal RSS feed module: it binds an RssFeedEntry to an RssFeedView,
 * starts loading the entry's first feed URL, and rebuilds the view's item adapters when a matching
 * load event arrives. The constructor wraps the view's context, and the three helpers are built
 * from that context. configureRSSFeedView must run before any click reaches the callback, because
 * it sets rssFeedEntry and registers the callback. Clicks are checked against the entry's
 * free-preview flag and the item's permission, and then either open the article or show a lock
 * dialog.
 */
package com.melvarex.controllers;

import android.content.ContextWrapper;
import android.text.TextUtils;

import com.melvarex.events.RssFeedLoadedEvent;
import com.melvarex.helpers.RssFeedHelper;
import com.melvarex.helpers.RssFeedItemHelper;
import com.melvarex.model.RssFeedEntry;
import com.melvarex.model.RssFeedItem;
import com.melvarex.views.overview.RssFeedView;
import com.melvarex.views.rss.RssFeedItemViewAdapter;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

public class RssFeedModuleDelegate extends ContextWrapper {

    private RssFeedView rssFeedView;
    private RssFeedEntry rssFeedEntry;
    private final RssFeedHelper rssFeedHelper;
    private final RssFeedItemHelper rssFeedItemHelper;
    private final RssArticleHandler rssArticleHandler;

    public RssFeedModuleDelegate(final RssFeedView rssFeedView) {
        super(rssFeedView.getContext());
        this.rssFeedView = rssFeedView;
        rssFeedHelper = new RssFeedHelper(getBaseContext());
        rssFeedItemHelper = new RssFeedItemHelper(getBaseContext());
        rssArticleHandler = new RssArticleHandler(getBaseContext());
    }

    /**
     * Registered on the view only in configureRSSFeedView, so rssFeedEntry is already set when
     * these methods fire.
     */
    private final RssFeedView.RssFeedViewCallback rssFeedViewCallback = new RssFeedView.RssFeedViewCallback() {
        @Override
        public void onPlusButtonClicked() {
            // The cast requires the wrapped context to be a MainActivity; any other context throws
            // ClassCastException here.
            MainActivity activity = (MainActivity) getBaseContext();
            activity.showRssFragmentForName(rssFeedEntry.title);
        }

        @Override
        public void onItemClickedAtIndex(int index) {
            // The index is looked up in the helper's current list, not in the copy used to build
            // the adapters, so both lists must keep the same order.
            RssFeedItem rssFeedItem = rssFeedHelper.getRssArticleList().get(index);
            // A free preview on the entry opens every item, whatever its permission; otherwise the
            // item's own permission decides.
            if (rssFeedEntry.articleFreePreviewAvailable || rssFeedItemHelper.isRssFeedItemAccessible(rssFeedItem.accessPermission)) {
                rssArticleHandler.processSelectedRssArticle(rssFeedItem);
            } else {
                rssFeedItemHelper.showContentLockedDialog(rssFeedItem.accessPermission);
            }
        }
    };

    public void configureRSSFeedView(RssFeedView rssFeedView, RssFeedEntry rssFeedEntry) {
        this.rssFeedView = rssFeedView;
        rssFeedView.setTitle(rssFeedEntry.title);
        this.rssFeedView.setAccessibilityDescription(getString(R.string.access_rss_feed_description, rssFeedEntry.title));
        // The first feed URL becomes the view tag, so that handleRssFeedLoadedEvent can tell this
        // module's load results from other feeds'. feedUrls must hold at least one URL.
        this.rssFeedView.setTag(rssFeedEntry.feedUrls.get(0));
        this.rssFeedView.setRssFeedViewCallback(rssFeedViewCallback);

        this.rssFeedEntry = rssFeedEntry;
        // The handler, tag name and loader are set up before loadRssFeed, so the load and later
        // article opening use this entry's values.
        rssArticleHandler.setProtectionAlgoType(rssFeedEntry.protectionAlgoType);
        rssFeedHelper.setRssTagName(rssFeedEntry.tagName);
        rssFeedHelper.loadRssFeed(rssFeedEntry.feedUrls.get(0));
    }

    public void handleRssFeedLoadedEvent(final RssFeedLoadedEvent event) {
        // A null tag means the view was never configured, so no event can belong to it.
        if (this.rssFeedView.getTag() == null) {
            return;
        }
        // Only an event whose tag equals the configured URL string refreshes the list; for
        // example, a tag of a different feed URL is ignored.
        if (TextUtils.equals(this.rssFeedView.getTag().toString(), event.getTag())) {
            refreshRssArticlesAdapters();
        }
    }

    /**
     * Rebuilds the adapters so that lock states are read again, and re-processes the article the
     * handler reports as shown, so it is handled with the new access state.
     */
    public void handleUnlockContentEvent() {
        refreshRssArticlesAdapters();
        if (rssArticleHandler.isArticleDisplayed()) {
            rssArticleHandler.processSelectedRssArticle(rssArticleHandler.getRssFeedItem());
        }
    }

    public void refreshRssArticlesAdapters() {
        // Copies the helper's list, so changes to it during the loop do not affect the iteration.
        final List<RssFeedItem> rssArticleList = new ArrayList<>(rssFeedHelper.getRssArticleList());
        final List<RssFeedItemViewAdapter> rssFeedItemViewAdapters = new ArrayList<>();
        // create rssArticleAdapter for each article
        for (RssFeedItem rssFeedItem : rssArticleList) {
            rssFeedItemViewAdapters.add(rssFeedItemHelper.getRssFeedItemViewAdapter(rssFeedItem));
        }
        // An empty result leaves the adapters already on the view in place rather than clearing
        // them.
        if (!rssFeedItemViewAdapters.isEmpty()) {
            rssFeedView.setFeedItemViewAdapterList(rssFeedItemViewAdapters);
        }
    }

}
