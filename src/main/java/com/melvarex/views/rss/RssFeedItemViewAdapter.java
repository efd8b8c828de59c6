/*
 * Adds a tag and a display-ready time to the RSS tile fields, for the article rows of the RSS
 * modules.
 */
package com.melvarex.views.rss;

/**
 * What an article row of the RSS modules shows; built by RssFeedItemHelper. The inherited
 * imageUrl, isLockVisible and title are the ones RssFeedVerticalView reads.
 */
public class RssFeedItemViewAdapter extends RssWebItemViewAdapter {
    public String tag;
    /** Publication date already formatted for display. */
    public String time;
}
