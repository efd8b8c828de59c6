/*
 * Collects menu items under a section name; addLink appends each item, and the list keeps that
 * order.
 */
package com.melvarex.model;

import com.melvarex.actions.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the "more" menu: a name and its items, in reply order.
 */
public class PlusSectionCategory {

    private final String categoryName;
    private final List<PlusSectionMenuItem> links = new ArrayList<>();

    public PlusSectionCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    public void addLink(PlusSectionMenuItem item) {
        links.add(item);
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Each item starts with a NONE action, so an item whose action was never set still holds a
     * UIAction object rather than null.
     */
    public static class PlusSectionMenuItem {

        public String title;
        public String iconUrl;
        public UIAction action = new UIAction(UIAction.UIActionType.NONE);

        public PlusSectionMenuItem() {
        }
    }
}
