/*
 * Plain holder that ties a user's label to one page of one issue, found by contentId.
 */
package com.melvarex.model;

/**
 * A page of an issue marked by the user.
 */
public class Bookmark {

    public String contentId;
    public String label;
    /**
     * 0-based.
     */
    public int pageNumber;

    public Bookmark() {
    }
}
