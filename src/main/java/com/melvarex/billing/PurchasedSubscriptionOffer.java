/*
 * Holds one bought subscription offer, created from a store purchase by BillingManager or from
 * JSON when stored offers are read back. toJSON and fromJSON use the same keys, so an offer
 * survives a round trip. The constructor turns every null string into "", so the getters never
 * return null and a missing product id makes the offer nil.
 */
package com.melvarex.billing;

import android.text.TextUtils;

import com.melvarex.model.GenericConst;
import com.melvarex.model.NullObject;
import com.melvarex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * A subscription offer the store says was bought: its product, its period (start and end dates,
 * written GenericConst.SOURCE_DATE_FORMAT) and whether the store renews it. The nil object (no
 * product id) stands for "not bought".
 */
public class PurchasedSubscriptionOffer implements NullObject {

    private static final String NIL_PRODUCT_ID = "";

    private final String productId;
    private final String purchaseToken;
    private final String startDate;
    private final String endDate;
    private final boolean autoRenewing;

    public PurchasedSubscriptionOffer(String productId, String purchaseToken, String startDate, String endDate,
                                      boolean autoRenewing) {
        // The nil test below relies on this: a null product id becomes "" and so counts as nil.
        this.productId = productId == null ? NIL_PRODUCT_ID : productId;
        this.purchaseToken = purchaseToken == null ? "" : purchaseToken;
        this.startDate = startDate == null ? "" : startDate;
        this.endDate = endDate == null ? "" : endDate;
        this.autoRenewing = autoRenewing;
    }

    public static PurchasedSubscriptionOffer nil() {
        return new PurchasedSubscriptionOffer(NIL_PRODUCT_ID, "", "", "", false);
    }

    public static PurchasedSubscriptionOffer fromJSON(JSONObject json) {
        // optString gives "" and optBoolean gives false for a missing key, so a JSON object with
        // no product id yields a nil offer rather than an error.
        return new PurchasedSubscriptionOffer(json.optString(GenericConst.PRODUCT_ID),
                json.optString(GenericConst.PURCHASE_TOKEN), json.optString(GenericConst.START_DATE),
                json.optString(GenericConst.END_DATE), json.optBoolean(GenericConst.AUTO_RENEWING));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(GenericConst.PRODUCT_ID, productId);
        json.put(GenericConst.PURCHASE_TOKEN, purchaseToken);
        json.put(GenericConst.START_DATE, startDate);
        json.put(GenericConst.END_DATE, endDate);
        json.put(GenericConst.AUTO_RENEWING, autoRenewing);
        return json;
    }

    public String getProductId() {
        return productId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public boolean isNil() {
        return TextUtils.isEmpty(productId);
    }

    /**
     * Valid until the end of its end date (a renewal comes back from the store with a new end
     * date). A nil offer, or one whose end date can't be read, is never valid.
     */
    public boolean isSubscriptionStillValid() {
        if (isNil()) return false;
        // Compared with the device clock, so an offer whose end date is still under way keeps it
        // valid until the day after has begun.
        return System.currentTimeMillis() < endOfDay(endDate);
    }

    private static long endOfDay(String date) {
        long start = Utils.getTimestampFromDateString(date);
        // An unreadable date comes back as 0, and 0 is returned as the limit, so the comparison
        // above is always false.
        if (start == 0) return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        // Adding one calendar day rolls over month and year ends and follows the local time zone,
        // so across a clock change the added day is not exactly 24 hours.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
