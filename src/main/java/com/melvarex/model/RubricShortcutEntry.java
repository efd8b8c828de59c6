package com.melvarex.model;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shortcuts keep insertion order. Adding an id again replaces its title but keeps its first
 * position.
 */
public class RubricShortcutEntry extends OverviewEntry {

    private final Map<String, String> shortcutsMap;

    public RubricShortcutEntry() {
        shortcutsMap = new LinkedHashMap<>();
    }

    /**
     * A rubric with this id wins over a category with the same id. If neither exists, the title is
     * "".
     */
    public void addShortcut(String id) {
        String title;

        IssueRubric addedElement = GenericMagDataHolder.getSharedInstance().getRubricById(id);
        if (!addedElement.isNil()) {
            title = addedElement.getRubricName();
        } else {
            IssueCategory newsletterCategory = GenericMagDataHolder.getSharedInstance().getCategoryById(id);
            title = newsletterCategory.isNil() ? "" : newsletterCategory.getCategoryName();
        }
        shortcutsMap.put(id, title);
    }

    public Map<String, String> getAllShortcuts() {
        return shortcutsMap;
    }
}
