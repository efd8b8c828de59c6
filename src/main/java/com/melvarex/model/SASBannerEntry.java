/*
 * Adds the format id and page id of a banner to a home screen entry.
 */
package com.melvarex.model;

/**
 * An ad banner slot (overview type "sasBanner").
 */
public class SASBannerEntry extends OverviewEntry {

    public int formatId;
    public String pageId;

    public SASBannerEntry() {
    }
}
