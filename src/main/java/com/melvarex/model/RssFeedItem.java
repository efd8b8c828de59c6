/*
 * A plain holder for one parsed RSS article. Its public fields are set one by one, and only the
 * access level has a named constant.
 */
package com.melvarex.model;

/**
 * One article of an RSS feed, as read by RssFeedHelper from an {@code <item>} element.
 * <p>
 * accessPermission comes from the item's {@code <access>} element: "free" (or no element) for an
 * article anyone may read, "subscribers" (or any other value) for an article reserved to holders
 * of a subscription.
 */
public class RssFeedItem {
    /**
     * The only access value treated as free; an accessPermission holding anything else marks the
     * article as reserved.
     */
    public static final String ACCESS_FREE = "free";

    public String title;
    public String link;
    /** HTML text of the {@code <description>} element. */
    public String description;
    /** From {@code <pubDate>}, in ms; 0 when absent or unreadable. */
    public long publicationTimestamp;
    /** From {@code <enclosure url>} (image type) or {@code <media:content|thumbnail url>}. */
    public String imageUrl;
    /** Text of the element named by RssFeedHelper.setRssTagName ("category" by default). */
    public String tag;
    /**
     * Compare this field with ACCESS_FREE to decide whether an article may be read without a
     * subscription.
     */
    public String accessPermission;
}
