/*
 * Base of the home screen module types: subclasses add their own fields, while the type,
 * identifier and title live here with non-null defaults.
 */
package com.melvarex.model;

import com.melvarex.utils.Utils;

/**
 * One module of the home screen. The identifier is the entry's key in the holder; an entry with
 * an empty identifier is nil, which is what GenericMagDataHolder.getOverviewEntryById returns for
 * an unknown id.
 */
public class OverviewEntry implements NullObject {

    /**
     * Starts as NONE, so an entry the parser never typed still has a value to switch on.
     */
    public EntryType entryType = EntryType.NONE;
    /**
     * Empty until set, so an entry that has just been built is nil.
     */
    public String identifier = "";
    public String title = "";

    public OverviewEntry() {
    }

    @Override
    public boolean isNil() {
        return Utils.isEmptyString(identifier);
    }

    public enum EntryType {
        A_LA_UNE, RUBRIC_SHORTCUT, SUBSCRIPTION_HIGHLIGHT, HIGHLIGHT, BANNER, ASSOCIATED_APPLICATIONS, SAS_BANNER,
        RSS_FEED, WEB_LINKS, INFO, CATALOG, NONE, RUBRIC_PREVIEW, CATEGORY_PREVIEW
    }
}
