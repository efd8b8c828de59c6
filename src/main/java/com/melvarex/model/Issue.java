/*
 * Represents one issue and its supplements, read from and written back to JSON objects, with
 * equality and nil-ness based only on contentId. fillObjectFromJSON overwrites every field and
 * rebuilds the lists, reusing supplement instances it already holds by contentId. parseToJSON
 * writes the same keys and nests supplements recursively. Download bookkeeping lives in a
 * synchronized enum set, and the storage path is asked of LocalStorageManager's shared instance on
 * each call.
 */
package com.melvarex.model;

import android.text.TextUtils;

import com.melvarex.billing.PurchaseItemType;
import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * An issue of the magazine (or a supplement of one). Identified by contentId alone: equals and
 * hashCode compare only it, and an empty contentId makes the issue nil. The no-arg constructor
 * gives a blank placeholder.
 */
public class Issue implements JSONParcelable, NullObject {

    /**
     * Starts null, so a placeholder is nil and hashes to 0.
     */
    public String contentId;
    public String issueName = "";
    public String idForPublisher = "";
    public String productId = "";
    /**
     * Server version of the issue ("currentTs").
     */
    public long issueTimestamp;
    /**
     * Publication day at local midnight, in ms.
     */
    public long publicationTimestamp;
    public String coverURL = "";
    public String coverHDURL = "";
    public String coverSpareURL = "";
    public String coverHDSpareURL = "";
    public long coverTimestamp;
    public boolean hasReflow;
    public boolean hasEnrichment;
    public boolean hasTableOfContents;
    public boolean isSupplement;
    public boolean isNotPurchasable;
    public boolean isFree;
    public String tableOfContentsURL = "";
    /**
     * A public field that fillObjectFromJSON replaces with a new list, so a reference taken
     * earlier keeps the old files.
     */
    public List<String> filesToDownload = new ArrayList<>();
    public PurchaseItemType purchaseItemType = PurchaseItemType.NONE;

    private List<Integer> extractPagesList = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private List<Issue> supplementsList = new ArrayList<>();
    /**
     * Single adds are atomic. The set only grows here, and fillObjectFromJSON never resets it.
     */
    private final Set<PartToDownload> partsToBeDownloaded = Collections.synchronizedSet(EnumSet.noneOf(PartToDownload.class));

    public Issue() {
    }

    /**
     * Every field is set from the object: an absent key gives "", 0 or an empty list. Supplements
     * are marked isSupplement.
     */
    @Override
    public void fillObjectFromJSON(JSONObject json) throws JSONException {
        // contentId is the one required key: getString throws JSONException when it is absent,
        // before any field changes, so the issue is left untouched.
        contentId = json.getString(GenericConst.CONTENT_ID);
        issueName = json.optString(GenericConst.CONTENT_NAME);
        idForPublisher = json.optString("idForPublisher");
        productId = json.optString(GenericConst.PRODUCT_ID);
        issueTimestamp = json.optLong(GenericConst.CURRENT_TS);
        publicationTimestamp = Utils.getTimestampFromDateString(json.optString("publicationDate"));
        coverURL = json.optString("coverURL");
        coverHDURL = json.optString("coverHDURL");
        coverSpareURL = json.optString("coverSpareURL");
        coverHDSpareURL = json.optString("coverHDSpareURL");
        coverTimestamp = json.optLong("coverTs");
        // Each flag is true only for the number 1. An absent key reads as 0 through optInt, and a
        // value such as 2 is also false.
        hasReflow = json.optInt("hasReflow") == 1;
        hasEnrichment = json.optInt("hasEnrichment") == 1;
        hasTableOfContents = json.optInt("hasTableOfContents") == 1;
        isSupplement = json.optInt("isSupplement") == 1;
        isNotPurchasable = json.optInt("isNotPurchasable") == 1;
        isFree = json.optInt("free") == 1;
        tableOfContentsURL = json.optString("tableOfContentsURL");

        List<Integer> pages = new ArrayList<>();
        JSONArray pagesArray = json.optJSONArray("extractPages");
        // getInt throws on an element that is not a number. Fields assigned above keep their new
        // values, and the lists keep their old ones.
        for (int i = 0; pagesArray != null && i < pagesArray.length(); i++) {
            pages.add(pagesArray.getInt(i));
        }
        // New lists are assigned rather than old ones cleared, so callers holding the previous
        // list still see its old contents.
        extractPagesList = pages;

        tags = readStrings(json.optJSONArray("tags"));
        filesToDownload = readStrings(json.optJSONArray("files"));

        List<Issue> supplements = new ArrayList<>();
        JSONArray supplementsArray = json.optJSONArray("supplements");
        for (int i = 0; supplementsArray != null && i < supplementsArray.length(); i++) {
            JSONObject supplementJson = supplementsArray.getJSONObject(i);
            // A supplement already known keeps its instance (lookups and downloads hold it).
            Issue supplement = findSupplement(supplementJson.optString(GenericConst.CONTENT_ID));
            // Recurses, so a supplement's own supplements are matched against its previous ones in
            // the same way.
            supplement.fillObjectFromJSON(supplementJson);
            // Forced true even when the nested object says isSupplement 0.
            supplement.isSupplement = true;
            supplements.add(supplement);
        }
        // Supplements absent from the new reply are dropped, along with their instances.
        supplementsList = supplements;
    }

    /**
     * The object fillObjectFromJSON reads, so the two make a round trip.
     */
    @Override
    public JSONObject parseToJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(GenericConst.CONTENT_ID, contentId);
            json.put(GenericConst.CONTENT_NAME, issueName);
            json.put("idForPublisher", idForPublisher);
            json.put(GenericConst.PRODUCT_ID, productId);
            json.put(GenericConst.CURRENT_TS, issueTimestamp);
            // A 0 timestamp is left out, so the key is absent when the object is read back.
            if (publicationTimestamp != 0) {
                json.put("publicationDate", newDateFormat().format(new Date(publicationTimestamp)));
            }
            json.put("coverURL", coverURL);
            json.put("coverHDURL", coverHDURL);
            json.put("coverSpareURL", coverSpareURL);
            json.put("coverHDSpareURL", coverHDSpareURL);
            json.put("coverTs", coverTimestamp);
            json.put("hasReflow", hasReflow ? 1 : 0);
            json.put("hasEnrichment", hasEnrichment ? 1 : 0);
            json.put("hasTableOfContents", hasTableOfContents ? 1 : 0);
            json.put("isSupplement", isSupplement ? 1 : 0);
            json.put("isNotPurchasable", isNotPurchasable ? 1 : 0);
            json.put("free", isFree ? 1 : 0);
            json.put("tableOfContentsURL", tableOfContentsURL);
            json.put("extractPages", new JSONArray(extractPagesList));
            json.put("tags", new JSONArray(tags));
            json.put("files", new JSONArray(filesToDownload));
            JSONArray supplementsArray = new JSONArray();
            for (Issue supplement : supplementsList) {
                // Recursive, so nested supplements are written at every depth.
                supplementsArray.put(supplement.parseToJSON());
            }
            json.put("supplements", supplementsArray);
        } catch (JSONException e) {
            // put only throws for a non-finite number, and every value here is finite
        }
        return json;
    }

    public void addPartToBeDownloaded(PartToDownload part) {
        partsToBeDownloaded.add(part);
    }

    /**
     * 1-based page numbers free to preview.
     */
    public List<Integer> getExtractPagesList() {
        return extractPagesList;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<Issue> getSupplementsList() {
        return supplementsList;
    }

    public List<String> getFilesToDownload() {
        return filesToDownload;
    }

    /**
     * The folder that holds the issue's downloaded files.
     */
    public String getLocalStoragePath() {
        // Resolves the folder through the shared LocalStorageManager on every call; nothing is
        // cached here.
        return LocalStorageManager.getLocalStorageManagerSharedInstance().getIssueFolder(this).getAbsolutePath();
    }

    @Override
    public boolean isNil() {
        return Utils.isEmptyString(contentId);
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals accepts nulls, so two placeholders with null contentId are equal, which
        // matches hashCode giving both 0.
        return obj instanceof Issue && TextUtils.equals(((Issue) obj).contentId, contentId);
    }

    @Override
    public int hashCode() {
        return contentId == null ? 0 : contentId.hashCode();
    }

    private Issue findSupplement(String supplementContentId) {
        for (Issue supplement : supplementsList) {
            if (TextUtils.equals(supplement.contentId, supplementContentId)) {
                return supplement;
            }
        }
        // A fresh blank Issue for an unknown id; the caller fills it from the supplement's JSON.
        return new Issue();
    }

    private static List<String> readStrings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Unlike EditorSubscription.readIds, empty strings are kept, and a JSONException from
            // any element aborts the fill.
            strings.add(array.getString(i));
        }
        return strings;
    }

    private static SimpleDateFormat newDateFormat() {
        // Builds a new formatter on every call, because SimpleDateFormat is not thread-safe and so
        // no instance is shared. Locale.US keeps the output the same on any device locale.
        return new SimpleDateFormat(GenericConst.SOURCE_DATE_FORMAT, Locale.US);
    }

    /**
     * ALL is the only part, so the set holds either nothing or ALL.
     */
    public enum PartToDownload {
        ALL
    }
}
