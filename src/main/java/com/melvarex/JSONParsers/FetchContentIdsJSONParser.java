/*
 * Updates the rubrics and categories already in the data holder from a fetchContentContainers
 * reply. It never creates rubrics or categories; it looks each one up by id and fills the holder's
 * own instance in place, so every reference held elsewhere sees the new data.
 */
package com.melvarex.JSONParsers;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.melvarex.model.GenericConst;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the fetchContentContainers reply into the rubrics and categories that the app data created in the
 * data holder (each filled with its own fillObjectFromJSON):
 * <pre>
 * { "rubrics":    [ { "rubricId": "rub_cuisine", "title": "Cuisine", "issueDisplayRange": 4,
 *                     "color": "#B23A48", "moduleBackgroundColor": "#FFF4E6", "moduleTitleFont": "name",
 *                     "iconURL": "url", "tags": { "tagId": "label" }, "issues": ["i101", ...],
 *                     "offeredIssues": ["i101"] } ],
 *   "categories": [ { "categoryId": "cat_hors_series", ...same keys as a rubric... } ] }
 * </pre>
 * An id the holder does not know is skipped; a reply without the array (such as {} when nothing is
 * cached) changes nothing.
 */
public class FetchContentIdsJSONParser {

    private static final String CATEGORIES = "categories";

    public static void parseRubricsJson(JSONObject reply) throws JSONException {
        JSONArray rubrics = reply.optJSONArray(GenericConst.RUBRICS);
        // optJSONArray gives null both when the key is missing and when its value is not an array.
        if (rubrics == null) return;
        GenericMagDataHolder genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        for (int i = 0; i < rubrics.length(); i++) {
            JSONObject rubricJson = rubrics.getJSONObject(i);
            // getString throws when an entry has no rubricId. That aborts the loop, and entries
            // before it stay filled.
            IssueRubric rubric = genericMagDataHolder.getRubricById(rubricJson.getString(GenericConst.RUBRIC_ID));
            // A nil rubric comes back for an id the app data never declared, and that entry is
            // skipped.
            if (!rubric.isNil()) {
                rubric.fillObjectFromJSON(rubricJson);
            }
        }
    }

    public static void parseCategoriesJson(JSONObject reply) throws JSONException {
        JSONArray categories = reply.optJSONArray(CATEGORIES);
        // Same rules as for rubrics: a missing array changes nothing, and an entry without
        // categoryId throws.
        if (categories == null) return;
        GenericMagDataHolder genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject categoryJson = categories.getJSONObject(i);
            IssueCategory category = genericMagDataHolder.getCategoryById(categoryJson.getString(GenericConst.CATEGORY_ID));
            // A category the holder does not know is skipped, never added.
            if (!category.isNil()) {
                category.fillObjectFromJSON(categoryJson);
            }
        }
    }
}
