/*
 * Immutable event holding one tag; subscribers compare it with their own feed URL and ignore
 * events for other feeds.
 */
package com.melvarex.events;

/**
 * Posted by RssFeedHelper once a feed is downloaded and parsed. The tag is the feed URL given to
 * RssFeedHelper.loadRssFeed, so each module refreshes only for its own feed.
 */
public class RssFeedLoadedEvent {
    private final String tag;

    public RssFeedLoadedEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
