/*
 * Holds one category of issues read from the app data JSON and writes it back under the same keys.
 * The constructor fixes the id and starts with empty lists and white colours. fillObjectFromJSON
 * then overwrites the fields key by key and replaces the id lists whole through replaceIds. It
 * caps the display range at the issue count last, so the cap always sees the ids just read.
 * Equality, hash and nil-ness rest on categoryId alone, so two objects with the same id but
 * different content compare equal.
 */
package com.melvarex.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.melvarex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of issues, the twin of IssueRubric: identified by categoryId alone, nil when that id
 * is empty. Lists start empty and colours white until JSON fills them; the display range is capped
 * at the issue count.
 */
public class IssueCategory implements JSONParcelable, NullObject {

    /**
     * Fixed at construction and the only field that equals, hashCode and isNil read.
     */
    private final String categoryId;
    private String categoryName;
    /**
     * Final and handed out live by its getter, so replaceIds clears and refills it in place
     * instead of assigning a new list.
     */
    private final List<String> contentIds;
    private final List<String> offeredContentIdsList;
    /**
     * Zero until fillObjectFromJSON runs; after that it lies between 0 and the issue count.
     */
    private int overviewIssueDisplayRange;
    private int color;
    private int backgroundColor;
    private String titleFontName;
    private String iconUrl;
    /**
     * Not final: a present tags object replaces the whole list with the one parseTags returns.
     */
    private List<String> tags;

    public IssueCategory(String categoryId) {
        this.categoryId = categoryId;
        contentIds = new ArrayList<>();
        offeredContentIdsList = new ArrayList<>();
        color = Color.WHITE;
        backgroundColor = Color.WHITE;
        tags = new ArrayList<>();
    }

    /**
     * Same rules as IssueRubric.fillObjectFromJSON: name and display range always overwritten,
     * other absent keys keep their values, a present issue list replaces the ids whole.
     */
    @Override
    public void fillObjectFromJSON(JSONObject json) throws JSONException {
        categoryName = json.optString(GenericConst.TITLE);

        overviewIssueDisplayRange = json.optInt(GenericConst.ISSUE_DISPLAY_RANGE);
        // A missing key makes optInt give 0, and a negative value is treated the same way, so both
        // fall back to the preview default before the cap at the end.
        if (overviewIssueDisplayRange <= 0) {
            overviewIssueDisplayRange = GenericConst.ISSUES_COUNT_ON_RUBRIC_PREVIEW;
        }
        if (json.has(GenericConst.COLOR)) {
            // Color.parseColor reads #RRGGBB or #AARRGGBB strings and throws
            // IllegalArgumentException for a string it cannot read.
            color = Color.parseColor(json.optString(GenericConst.COLOR));
        }
        if (json.has(GenericConst.MODULE_BACKGROUND_COLOR)) {
            backgroundColor = Color.parseColor(json.optString(GenericConst.MODULE_BACKGROUND_COLOR));
        }
        if (json.has(GenericConst.MODULE_TITLE_FONT)) {
            titleFontName = json.optString(GenericConst.MODULE_TITLE_FONT);
        }
        if (json.has(GenericConst.ICON_URL)) {
            iconUrl = json.optString(GenericConst.ICON_URL);
        }
        if (json.has("tags")) {
            tags = GenericMagDataHolder.getSharedInstance().parseTags(json.getJSONObject("tags"));
        }
        // A null issues value counts as absent, so the ids stay as they were; getJSONArray throws
        // if the value is present but not an array.
        if (json.has(GenericConst.ISSUES) && !json.isNull(GenericConst.ISSUES)) {
            replaceIds(contentIds, json.getJSONArray(GenericConst.ISSUES));
        }
        if (json.has(GenericConst.OFFERED_ISSUES) && !json.isNull(GenericConst.OFFERED_ISSUES)) {
            replaceIds(offeredContentIdsList, json.getJSONArray(GenericConst.OFFERED_ISSUES));
        }

        // Example: a range of 5 with 3 issue ids gives 3; with no ids it gives 0, even though the
        // default was applied above.
        overviewIssueDisplayRange = Math.min(overviewIssueDisplayRange, getIssueCount());
    }

    /**
     * The category in the shape fillObjectFromJSON reads, with its "categoryId" (tags left out:
     * only their ids are kept).
     */
    @Override
    public JSONObject parseToJSON() {
        JSONObject json = new JSONObject();
        try {
            // Written for callers only; fillObjectFromJSON does not read it back, because the id
            // is fixed by the constructor.
            json.put(GenericConst.CATEGORY_ID, categoryId);
            json.put(GenericConst.TITLE, categoryName);
            json.put(GenericConst.ISSUE_DISPLAY_RANGE, overviewIssueDisplayRange);
            // Colours go out as #AARRGGBB, which Color.parseColor reads back to the same int.
            json.put(GenericConst.COLOR, toColorString(color));
            json.put(GenericConst.MODULE_BACKGROUND_COLOR, toColorString(backgroundColor));
            // An unset font or icon is left out, so reading this JSON back into an object keeps
            // whatever those fields already held.
            if (titleFontName != null) {
                json.put(GenericConst.MODULE_TITLE_FONT, titleFontName);
            }
            if (iconUrl != null) {
                json.put(GenericConst.ICON_URL, iconUrl);
            }
            json.put(GenericConst.ISSUES, new JSONArray(contentIds));
            json.put(GenericConst.OFFERED_ISSUES, new JSONArray(offeredContentIdsList));
        } catch (JSONException e) {
            // put only throws for a non-finite number, and every value here is finite
        }
        return json;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getOverviewIssueDisplayRange() {
        return overviewIssueDisplayRange;
    }

    public int getIssueCount() {
        return contentIds.size();
    }

    /**
     * The live list.
     */
    public List<String> getContentIds() {
        return contentIds;
    }

    public List<String> getOfferedContentIdsList() {
        return offeredContentIdsList;
    }

    /**
     * -1 (white) when unset.
     */
    public int getColor() {
        return color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitleFontName() {
        return titleFontName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Position of the issue in issues, or -1; only the first min(issue count, issues.size())
     * positions are checked, as in IssueRubric.
     */
    public int getIssueIndexByContentId(List<Issue> issues, String contentId) {
        // Example: with 2 category ids and 5 issues only indexes 0 and 1 are checked, so a match
        // at index 3 still gives -1.
        for (int i = 0; i < contentIds.size() && i < issues.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null contentId matches the first
            // checked issue whose contentId is null.
            if (TextUtils.equals(issues.get(i).contentId, contentId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id counts, so two categories with null ids are equal whatever they hold.
        return obj instanceof IssueCategory && TextUtils.equals(((IssueCategory) obj).categoryId, categoryId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps equal objects with null ids on the same hash.
        return categoryId == null ? 0 : categoryId.hashCode();
    }

    @Override
    public boolean isNil() {
        return Utils.isEmptyString(categoryId);
    }

    private static void replaceIds(List<String> ids, JSONArray array) throws JSONException {
        // Clearing first means an empty array empties the list; getString coerces a number element
        // to its string form rather than rejecting it.
        ids.clear();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getString(i));
        }
    }

    private static String toColorString(int color) {
        // %08X prints the int as eight hex digits in two's complement, so Color.WHITE, which is
        // -1, becomes #FFFFFFFF.
        return String.format("#%08X", color);
    }
}
