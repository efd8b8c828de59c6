/*
 * Builds one rubric from a server JSON object: the constructor sets only the id and defaults, and
 * fillObjectFromJSON then sets the name, display range, colors, font, icon, tags and two lists of
 * content ids. The two id lists are final and cleared in place, so a list returned earlier by a
 * getter sees the new contents after a refill. The tags list, by contrast, is replaced.
 */
package com.melvarex.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rubric is identified by rubricId alone: equals and hashCode compare only that id, and an
 * empty id makes the rubric nil. Lists start empty and colors start white until JSON fills them.
 */
public class IssueRubric implements JSONParcelable, NullObject {

    private final String rubricId;
    private String rubricName;
    private final List<String> contentIds;
    private final List<String> offeredContentIdsList;
    private int overviewIssueDisplayRange;
    private int color;
    private int backgroundColor;
    private String titleFontName;
    private String iconUrl;
    private List<String> tags;

    public IssueRubric(String rubricId) {
        this.rubricId = rubricId;
        contentIds = new ArrayList<>();
        offeredContentIdsList = new ArrayList<>();
        color = Color.WHITE;
        backgroundColor = Color.WHITE;
        iconUrl = null;
        tags = new ArrayList<>();
    }

    @Override
    public void fillObjectFromJSON(JSONObject json) throws JSONException {

        // optString returns an empty string for a missing title, so the name is non-null after a
        // fill.
        rubricName = json.optString(GenericConst.TITLE);

        // optInt gives 0 for a missing or unparseable value, so both cases fall to the default of
        // 12.
        overviewIssueDisplayRange = json.optInt(GenericConst.ISSUE_DISPLAY_RANGE);
        if (overviewIssueDisplayRange <= 0) {
            overviewIssueDisplayRange = GenericConst.ISSUES_COUNT_ON_RUBRIC_PREVIEW;
        }

        if (json.has(GenericConst.COLOR)) {
            // A key that is present but holds a string parseColor rejects throws out of this
            // method, leaving the later fields as they were.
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
            // getJSONObject throws when the value is not an object, and a present key replaces the
            // tag list as a whole.
            tags = GenericMagDataHolder.getSharedInstance().parseTags(json.getJSONObject("tags"));
        }

        // has() is true for a JSON null, so the isNull check is what keeps null away from the
        // array read; an absent key leaves the previous ids untouched.
        if (json.has(GenericConst.ISSUES) && !json.isNull(GenericConst.ISSUES)) {
            if (!contentIds.isEmpty()) contentIds.clear();
            JSONArray issuesArray = json.optJSONArray(GenericConst.ISSUES);
            for (int i = 0; i < issuesArray.length(); i++) {
                contentIds.add(issuesArray.getString(i));
            }
        }

        if (json.has(GenericConst.OFFERED_ISSUES) && !json.isNull(GenericConst.OFFERED_ISSUES)) {
            if (!offeredContentIdsList.isEmpty()) offeredContentIdsList.clear();
            JSONArray issuesArray = json.optJSONArray(GenericConst.OFFERED_ISSUES);
            for (int i = 0; i < issuesArray.length(); i++) {
                offeredContentIdsList.add(issuesArray.getString(i));
            }
        }

        // set correct overviewIssueDisplayRange
        overviewIssueDisplayRange = Math.min(overviewIssueDisplayRange, getIssueCount());
    }

    @Override
    public JSONObject parseToJSON() {
        return null;
    }

    public String getRubricId() {
        return rubricId;
    }

    public String getRubricName() {
        return rubricName;
    }

    public int getOverviewIssueDisplayRange() {
        return overviewIssueDisplayRange;
    }

    public int getIssueCount() {
        return contentIds.size();
    }

    public List<String> getContentIds() {
        return contentIds;
    }

    public List<String> getOfferedContentIdsList() {
        return offeredContentIdsList;
    }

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

    /**
     * Checks positions only below both list sizes, so with 3 content ids and 10 issues only the
     * first 3 issues are compared; TextUtils.equals treats two nulls as equal, and -1 means no
     * match.
     */
    public int getIssueIndexByContentId(List<Issue> issues, String contentId) {
        for (int i = 0; i < contentIds.size(); i++) {
            if (i >= issues.size()) break;
            if (TextUtils.equals(issues.get(i).contentId, contentId)) {
                return i;
            }
        }
        return -1;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance never equals a base instance; two
        // null ids are equal, which matches the hashCode of 0 below.
        return obj != null && getClass() == obj.getClass() && TextUtils.equals(((IssueRubric) obj).rubricId, rubricId);
    }

    @Override
    public int hashCode() {
        return rubricId == null ? 0 : rubricId.hashCode();
    }

    @Override
    public boolean isNil() {
        // RubricShortcutEntry falls back to category lookup when this returns true.
        return Utils.isEmptyString(rubricId);
    }
}
