/*
 * Groups store offers into subscriptions by the set of rubrics they deliver. A subscription keeps
 * a copy of the rubric ids it was created with and appends each offer whose rubrics match them.
 * The match compares sorted copies of both lists, so order does not matter but duplicates do.
 * StoreSubscriptionOffer.fillObjectFromJSON reads offers from JSON and passes the periodicity code
 * through Periodicity.fromCode, which yields null for an unknown code. Two offers are equal when
 * their product ids are equal.
 */
package com.melvarex.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A store subscription: the offers (durations) that deliver the same set of rubrics.
 * GenericMagDataHolder groups the offers of the app data into these.
 */
public class StoreSubscription {

    private final List<String> rubrics;
    private final List<StoreSubscriptionOffer> storeSubscriptionOfferList = new ArrayList<>();

    public StoreSubscription(List<String> rubrics) {
        // Copied, so later changes to the caller's list do not change which offers match.
        this.rubrics = new ArrayList<>(rubrics);
    }

    /**
     * Adds the offer if it delivers this subscription's rubrics; tells whether it was added.
     */
    public boolean addOfferIfSameSubscription(StoreSubscriptionOffer offer) {
        // Example: [b, a] matches [a, b], but [a, a] does not match [a], because duplicates still
        // count after sorting.
        if (!sameRubrics(rubrics, offer.rubrics)) {
            return false;
        }
        // There is no duplicate check, so adding the same offer twice lists it twice.
        storeSubscriptionOfferList.add(offer);
        return true;
    }

    public List<StoreSubscriptionOffer> getStoreSubscriptionOfferList() {
        // The live list, which isSubscriptionVisible also reads directly.
        return storeSubscriptionOfferList;
    }

    /**
     * True when at least one of its offers is visible.
     */
    public boolean isSubscriptionVisible() {
        for (StoreSubscriptionOffer offer : storeSubscriptionOfferList) {
            if (offer.visible) {
                return true;
            }
        }
        return false;
    }

    public boolean subscriptionIncludesRubric(String rubricId) {
        // A null id gives false before contains is called; any other id needs an exact,
        // case-sensitive match.
        return rubricId != null && rubrics.contains(rubricId);
    }

    private static boolean sameRubrics(List<String> first, List<String> second) {
        // Sorts copies, so neither the subscription's list nor the offer's list is reordered.
        List<String> sortedFirst = new ArrayList<>(first);
        List<String> sortedSecond = new ArrayList<>(second);
        Collections.sort(sortedFirst);
        Collections.sort(sortedSecond);
        return sortedFirst.equals(sortedSecond);
    }

    /**
     * Duration of an offer; JSON d7, m1, m3, m6, y1.
     */
    public enum Periodicity {
        WEEKLY, MONTHLY, QUARTERLY, SEMI_ANNUALLY, ANNUALLY;

        /**
         * Null for "" or an unknown code (such offers are dropped by the parser).
         */
        public static Periodicity fromCode(String code) {
            // TextUtils.equals compares exactly, so a code with different case or extra spaces
            // gives null.
            if (TextUtils.equals(code, GenericConst.PERIODICITY_ONE_WEEK)) {
                return WEEKLY;
            } else if (TextUtils.equals(code, GenericConst.PERIODICITY_ONE_MONTH)) {
                return MONTHLY;
            } else if (TextUtils.equals(code, GenericConst.PERIODICITY_THREE_MONTHS)) {
                return QUARTERLY;
            } else if (TextUtils.equals(code, GenericConst.PERIODICITY_SIX_MONTHS)) {
                return SEMI_ANNUALLY;
            } else if (TextUtils.equals(code, GenericConst.PERIODICITY_ONE_YEAR)) {
                return ANNUALLY;
            }
            return null;
        }
    }

    /**
     * One purchasable offer of a subscription, identified by its store product id.
     */
    public static class StoreSubscriptionOffer {

        /**
         * Strings and lists start empty, so periodicity is the only field an offer can leave null
         * when its JSON is sparse.
         */
        public String productId = "";
        public String productType = "";
        public Periodicity periodicity;
        public boolean visible;
        public List<String> rubrics = new ArrayList<>();
        public String iconUrl = "";
        public String color = "";
        public String locale = "";
        public List<String> filteredKeywords = new ArrayList<>();

        public StoreSubscriptionOffer() {
        }

        /**
         * Keys: productId, productType, periodicity (d7|m1|m3|m6|y1; other → null), visible (1 or true),
         * rubrics [ids], iconURL, color, locale, filteredKeywords [str].
         */
        public void fillObjectFromJSON(JSONObject json) throws JSONException {
            productId = json.optString(GenericConst.PRODUCT_ID);
            productType = json.optString(GenericConst.PRODUCT_TYPE);
            periodicity = Periodicity.fromCode(json.optString(GenericConst.PERIODICITY));
            // Accepts either form: 1 through optInt or true through optBoolean, which also coerce
            // the strings "1" and "true". Any other value, 2 included, gives false.
            visible = json.optInt(GenericConst.VISIBLE) == 1 || json.optBoolean(GenericConst.VISIBLE);
            // optJSONArray gives null for a missing or non-array value, and readStrings turns that
            // into an empty list.
            rubrics = readStrings(json.optJSONArray(GenericConst.RUBRICS));
            iconUrl = json.optString(GenericConst.ICON_URL);
            color = json.optString(GenericConst.COLOR);
            locale = json.optString(GenericConst.LOCALE);
            filteredKeywords = readStrings(json.optJSONArray(GenericConst.FILTERED_KEYWORDS));
        }

        @Override
        public boolean equals(Object obj) {
            // Only the product id counts, so the same offer read twice counts once in a set;
            // hashCode agrees with this.
            return obj instanceof StoreSubscriptionOffer
                    && TextUtils.equals(((StoreSubscriptionOffer) obj).productId, productId);
        }

        @Override
        public int hashCode() {
            return productId == null ? 0 : productId.hashCode();
        }

        private static List<String> readStrings(JSONArray array) throws JSONException {
            List<String> strings = new ArrayList<>();
            // The null test sits in the loop condition, so a null array gives an empty list
            // without a separate branch.
            for (int i = 0; array != null && i < array.length(); i++) {
                strings.add(array.getString(i));
            }
            return strings;
        }
    }
}
