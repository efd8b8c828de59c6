/*
 * Holds the title and XML URL of one feed; both are empty strings until they are filled from JSON.
 */
package com.melvarex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feed of the RSS screen's tabs (app data "rss" list): its title and the URL of its XML.
 */
public class RssFeed {

    private String title = "";
    private String feedUrl = "";

    public RssFeed() {
    }

    /**
     * Keys: "title", "feedUrl" (both optional).
     */
    public void fillObjectFromJSON(JSONObject json) throws JSONException {
        // optString gives "" for a missing key, so filling again from JSON without a key clears
        // what an earlier fill set.
        title = json.optString(GenericConst.TITLE);
        feedUrl = json.optString(GenericConst.FEED_URL);
    }

    public String getTitle() {
        return title;
    }

    public String getFeedUrl() {
        return feedUrl;
    }
}
