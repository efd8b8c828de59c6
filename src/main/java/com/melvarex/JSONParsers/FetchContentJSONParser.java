/*
 * Merges the issue objects of a fetchContents or checkContentUpdates reply into the holder's
 * loaded issues, one at a time. It tells the caller whether anything was added or changed.
 */
package com.melvarex.JSONParsers;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a fetchContents or checkContentUpdates reply into the data holder's loaded issues:
 * <pre>
 * { "issues": [ { "contentId": "i101", "contentName": "name", "idForPublisher": "id", "productId": "id",
 *                 "currentTs": 1717013000, "publicationDate": "yyyy-MM-dd",
 *                 "coverURL", "coverHDURL", "coverSpareURL", "coverHDSpareURL": "url", "coverTs": 1717013000,
 *                 "hasReflow", "hasEnrichment", "hasTableOfContents", "isSupplement", "isNotPurchasable",
 *                 "free": 0 or 1, "extractPages": [1, 2], "tags": ["tagId"],
 *                 "supplements": [ issue objects ], "files": ["url"], "tableOfContentsURL": "url" } ] }
 * </pre>
 * Each issue is added, or copied into the loaded issue of its contentId (that instance stays the one the
 * holder returns). A reply without "issues" throws JSONException.
 */
public class FetchContentJSONParser {

    /**
     * @return true when an issue was added or its data changed
     */
    public static boolean parseIssuesList(JSONObject reply) throws JSONException {
        // Unlike the container parser, a missing "issues" key throws here instead of returning.
        JSONArray issues = reply.getJSONArray(GenericConst.ISSUES);
        GenericMagDataHolder genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        boolean issuesChanged = false;
        for (int i = 0; i < issues.length(); i++) {
            // A fresh Issue is parsed per entry. The holder keeps it only when no issue with its
            // contentId is loaded; otherwise its data are copied into the stored one.
            Issue issue = new Issue();
            issue.fillObjectFromJSON(issues.getJSONObject(i));
            // Non-short-circuit |= keeps every entry processed after the first change. Example:
            // three issues, only the second new, gives false, true, false, so true is returned. An
            // exception midway leaves earlier entries merged.
            issuesChanged |= genericMagDataHolder.addOrUpdateLoadedIssue(issue);
        }
        return issuesChanged;
    }
}
