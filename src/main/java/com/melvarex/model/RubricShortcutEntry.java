/*
 * Keeps an ordered map from shortcut id to title, taking the title from a rubric first, then from
 * a category, and storing an empty title when neither is found.
 */
package com.melvarex.model;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

import java.util.LinkedHashMap;
import java.util.Map;

public class RubricShortcutEntry extends OverviewEntry {

    private final Map<String, String> shortcutsMap;

    public RubricShortcutEntry() {
        shortcutsMap = new LinkedHashMap<>();
    }

    public void addShortcut(String id) {
        String title;

        IssueRubric rubric = GenericMagDataHolder.getSharedInstance().getRubricById(id);
        if (!rubric.isNil()) {
            title = rubric.getRubricName();
        } else {
            IssueCategory category = GenericMagDataHolder.getSharedInstance().getCategoryById(id);
            title = category.isNil() ? "" : category.getCategoryName();
        }
        // LinkedHashMap keeps the order in which ids were first added; adding an id again replaces
        // its title without moving it.
        shortcutsMap.put(id, title);
    }

    public Map<String, String> getAllShortcuts() {
        return shortcutsMap;
    }
}
