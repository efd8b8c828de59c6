/*
 * Plain data holder for the texts, image URL and lock flag that one RSS tile displays.
 */
package com.melvarex.views.rss;

/**
 * What an RSS tile (RssFeedItemView) shows.
 */
public class RssWebItemViewAdapter {
    public String accessibilityDescription;
    /** HTML, shown when there is no image. */
    public String description;
    public String imageUrl;
    public boolean isLockVisible;
    public String title;
}
