/*
 * Extends the home screen entry with the settings of an RSS module: feed URLs, link protection,
 * article preview and orientation.
 */
package com.melvarex.model;

import java.util.List;

/**
 * An RSS module (overview type "rss"); the identifier is its first feed URL.
 */
public class RssFeedEntry extends OverviewEntry {

    /**
     * Created by the parser.
     */
    public List<String> feedUrls;
    /**
     * Defaults match the fallbacks of the parsers: NONE protection here and VERTICAL orientation
     * below.
     */
    public ProtectionAlgoType protectionAlgoType = ProtectionAlgoType.NONE;
    public boolean articleFreePreviewAvailable;
    /**
     * Name of the XML element that holds an article's category.
     */
    public String tagName = "category";
    /**
     * The same value that Orientation.parseName returns for an unknown name.
     */
    public Orientation orientation = Orientation.VERTICAL;

    public RssFeedEntry() {
    }
}
