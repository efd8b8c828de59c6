/*
 * Holds billing and session state in memory behind a per-application singleton. It loads the state
 * once from an encrypted private file and writes all of it back after every change. The public
 * methods are synchronized on the handler, so calls from different threads see a consistent state.
 * save() writes prices, product ids, subscription offers, the editor session and the corporate
 * data into one JSON object. isIssueOwned combines this state with the catalogue in
 * GenericMagDataHolder: store subscriptions map rubrics to offers, and purchased offers are looked
 * up by product id.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.melvarex.billing.PurchasedSubscriptionOffer;
import com.melvarex.model.AppParameters;
import com.melvarex.model.CorporateData;
import com.melvarex.model.EditorSubscription;
import com.melvarex.model.Issue;
import com.melvarex.model.StoreSubscription;
import com.melvarex.utils.GenericFileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, in an encrypted private file, the prices the store gave, the purchases it holds, and the
 * editor and corporate sessions; and decides from them whether an issue is owned.
 */
public class SecureDataHandler {

    private static final String SECURE_DATA_FILE_NAME = "secure_data";
    private static final String PRICES = "prices";
    private static final String PURCHASED_PRODUCTS = "purchasedProducts";
    private static final String PURCHASED_SUBSCRIPTIONS = "purchasedSubscriptions";
    private static final String EDITOR_SUBSCRIPTION = "editorSubscription";
    private static final String CORPORATE_DATA = "corporateData";

    /**
     * This instance is replaced, not reused, when the application instance changes; see
     * getSecureDataHandler.
     */
    private static SecureDataHandler secureDataHandler;

    private final Context context;
    private final Map<String, String> prices = new HashMap<>();
    /**
     * Insertion order is kept, so the stored JSON array lists products in the order they were
     * added.
     */
    private final Set<String> purchasedProductIds = new LinkedHashSet<>();
    /**
     * Entries are keyed by product id, so a later purchase of the same offer replaces the earlier
     * one. Insertion order also sets the JSON text that replacePurchases compares.
     */
    private final Map<String, PurchasedSubscriptionOffer> purchasedSubscriptions = new LinkedHashMap<>();
    /**
     * These defaults hold until load() finds a stored value, so the getters never return null.
     */
    private EditorSubscription editorSubscription = EditorSubscription.disconnected();
    private CorporateData corporateData = new CorporateData(true, CorporateData.CorporateAccount.signedOut());

    private SecureDataHandler(Context context) {
        this.context = context;
        // The listener is attached after load() because load() may replace corporateData. Attached
        // earlier, it would sit on a discarded instance and later changes would not be saved.
        load();
        corporateData.setCorporateDataChangeListener(this::save);
    }

    /**
     * One handler per application: a new application reads the stored data again.
     */
    public static synchronized SecureDataHandler getSecureDataHandler() {
        GenericMagDataHolder application = GenericMagDataHolder.getSharedInstance();
        // The application is compared by identity: when the shared instance is not the one this
        // handler was built with, a new handler is built and the file is read again.
        if (secureDataHandler == null || secureDataHandler.context != application) {
            secureDataHandler = new SecureDataHandler(application);
        }
        return secureDataHandler;
    }

    // region Ownership

    /**
     * Owned only when the app is free, the issue is free, its product was bought, a still-valid
     * purchased subscription offer delivers its rubric, or a connected editor or corporate
     * session grants it.
     */
    public synchronized boolean isIssueOwned(Issue issue) {
        // The checks run cheapest first and each true result returns at once, so a free app, for
        // example, never reaches the catalogue or the sessions.
        if (issue == null || issue.isNil()) return false;
        if (AppParameters.IS_APPLICATION_FREE || issue.isFree) return true;
        if (!TextUtils.isEmpty(issue.productId) && purchasedProductIds.contains(issue.productId)) return true;

        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
        String rubricId = holder.getRubricForContentId(issue.contentId).getRubricId();
        // When the rubric id is empty, the subscription check is skipped and only the editor and
        // corporate sessions can still grant the issue, each given that empty id.
        if (!TextUtils.isEmpty(rubricId) && isRubricDeliveredBySubscription(holder, rubricId)) return true;

        return editorSubscription.grantsAccessTo(issue.contentId, rubricId)
                || corporateData.getSignedInCorporateAccount().grantsAccessTo(issue.contentId, rubricId);
    }

    private boolean isRubricDeliveredBySubscription(GenericMagDataHolder holder, String rubricId) {
        for (StoreSubscription storeSubscription : holder.getStoreSubscriptions()) {
            // A store subscription is considered only if it delivers the rubric. Then any one of
            // its offers that was bought and is still valid is enough.
            if (!storeSubscription.subscriptionIncludesRubric(rubricId)) continue;
            for (StoreSubscription.StoreSubscriptionOffer offer : storeSubscription.getStoreSubscriptionOfferList()) {
                PurchasedSubscriptionOffer purchase = purchasedSubscriptions.get(offer.productId);
                // Validity is asked of the offer on every call rather than stored with the
                // purchase.
                if (purchase != null && purchase.isSubscriptionStillValid()) return true;
            }
        }
        return false;
    }

    // endregion

    // region Prices

    /**
     * The display price the store gave, or "" while none is known.
     */
    public synchronized String getPriceForProductId(String productId) {
        String price = prices.get(productId);
        // An empty string is returned instead of null, so callers can show the value directly.
        return price == null ? "" : price;
    }

    /**
     * The store's answer for the products asked: those it priced get their price, the others
     * lose any price kept before.
     */
    public synchronized void storePrices(Collection<String> productIdsAsked, Map<String, String> storePrices) {
        // Only the ids asked for are touched, and other prices are kept. For example, asking {a,
        // b} with the answer {a=1.99} keeps a's price and removes b's.
        for (String productId : productIdsAsked) {
            String price = storePrices.get(productId);
            if (TextUtils.isEmpty(price)) {
                prices.remove(productId);
            } else {
                prices.put(productId, price);
            }
        }
        // The file is saved once per answer, after all ids are updated.
        save();
    }

    // endregion

    // region Purchases

    public synchronized void addPurchasedProduct(String productId) {
        // Empty ids are ignored. A duplicate leaves the set unchanged but still rewrites the file.
        if (TextUtils.isEmpty(productId)) return;
        purchasedProductIds.add(productId);
        save();
    }

    public synchronized void addPurchasedSubscriptionOffer(PurchasedSubscriptionOffer offer) {
        // Nil offers are never stored, so the map holds only real purchases.
        if (offer.isNil()) return;
        purchasedSubscriptions.put(offer.getProductId(), offer);
        save();
    }

    /**
     * Replaces the stored purchases with those the store holds.
     *
     * @return true when that changed the stored purchases
     */
    public synchronized boolean replacePurchases(Set<String> productIds, List<PurchasedSubscriptionOffer> offers) {
        Map<String, PurchasedSubscriptionOffer> newSubscriptions = new LinkedHashMap<>();
        for (PurchasedSubscriptionOffer offer : offers) {
            // Nil offers are dropped here too, so they cannot make two otherwise equal states
            // differ.
            if (!offer.isNil()) newSubscriptions.put(offer.getProductId(), offer);
        }
        // Products are compared as sets, so order does not matter. Subscriptions are compared as
        // JSON text in map order, so the same offers arriving in a different order count as a
        // change and are saved.
        boolean changed = !purchasedProductIds.equals(productIds)
                || !subscriptionsToJSON(purchasedSubscriptions).toString().equals(subscriptionsToJSON(newSubscriptions).toString());
        if (changed) {
            // The final collections are cleared and refilled rather than reassigned.
            purchasedProductIds.clear();
            purchasedProductIds.addAll(productIds);
            purchasedSubscriptions.clear();
            purchasedSubscriptions.putAll(newSubscriptions);
            save();
        }
        return changed;
    }

    /**
     * The purchase of that subscription offer, or a nil one when it was not bought.
     */
    public synchronized PurchasedSubscriptionOffer getPurchasedSubscriptionOfferByProductId(String productId) {
        PurchasedSubscriptionOffer offer = purchasedSubscriptions.get(productId);
        // The result is never null; callers test isNil() instead.
        return offer == null ? PurchasedSubscriptionOffer.nil() : offer;
    }

    /**
     * Every purchased subscription offer the store holds.
     */
    public synchronized List<PurchasedSubscriptionOffer> getAllPurchasedSubscriptions() {
        // The result is a copy, so callers can iterate over it while purchases are being replaced.
        return new ArrayList<>(purchasedSubscriptions.values());
    }

    // endregion

    // region Sessions

    /**
     * The editor session, or a disconnected one; never null.
     */
    public synchronized EditorSubscription getActiveEditorSubscription() {
        return editorSubscription;
    }

    public synchronized void setActiveEditorSubscription(EditorSubscription subscription) {
        // Null means signed out and is stored as a disconnected session.
        editorSubscription = subscription == null ? EditorSubscription.disconnected() : subscription;
        save();
    }

    /**
     * The corporate data; its changes are stored as they are made. Never null.
     */
    public synchronized CorporateData getCorporateData() {
        // This is the instance the constructor attached the save listener to. Only load() ever
        // replaces it.
        return corporateData;
    }

    // endregion

    // region Storage

    private void load() {
        // This runs from the constructor. A missing or empty file leaves every default in place.
        String stored = GenericFileUtils.readEncryptedDataFromPrivateStorage(context, SECURE_DATA_FILE_NAME);
        if (TextUtils.isEmpty(stored)) return;
        // A JSONException stops reading at the first bad section. Sections read before it are
        // kept, and later ones keep their defaults.
        try {
            JSONObject json = new JSONObject(stored);
            JSONObject storedPrices = json.optJSONObject(PRICES);
            if (storedPrices != null) {
                Iterator<String> keys = storedPrices.keys();
                while (keys.hasNext()) {
                    String productId = keys.next();
                    prices.put(productId, storedPrices.optString(productId));
                }
            }
            JSONArray products = json.optJSONArray(PURCHASED_PRODUCTS);
            for (int i = 0; products != null && i < products.length(); i++) {
                purchasedProductIds.add(products.getString(i));
            }
            JSONArray subscriptions = json.optJSONArray(PURCHASED_SUBSCRIPTIONS);
            for (int i = 0; subscriptions != null && i < subscriptions.length(); i++) {
                PurchasedSubscriptionOffer offer = PurchasedSubscriptionOffer.fromJSON(subscriptions.getJSONObject(i));
                // Entries that parse as nil are skipped, just as addPurchasedSubscriptionOffer
                // skips them.
                if (!offer.isNil()) purchasedSubscriptions.put(offer.getProductId(), offer);
            }
            JSONObject editor = json.optJSONObject(EDITOR_SUBSCRIPTION);
            if (editor != null) editorSubscription = EditorSubscription.fromJSON(editor);
            JSONObject corporate = json.optJSONObject(CORPORATE_DATA);
            if (corporate != null) corporateData = CorporateData.fromJSON(corporate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole state is written each time. The method is synchronized because it is also called
     * through the corporate data listener, outside this class's synchronized methods.
     */
    private synchronized void save() {
        try {
            JSONObject json = new JSONObject();
            json.put(PRICES, new JSONObject(prices));
            json.put(PURCHASED_PRODUCTS, new JSONArray(purchasedProductIds));
            json.put(PURCHASED_SUBSCRIPTIONS, subscriptionsToJSON(purchasedSubscriptions));
            json.put(EDITOR_SUBSCRIPTION, editorSubscription.toJSON());
            json.put(CORPORATE_DATA, corporateData.toJSON());
            GenericFileUtils.saveEncryptedDataInPrivateStorage(context, SECURE_DATA_FILE_NAME, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The method is static so replacePurchases can serialize both the stored map and a candidate
     * map. An offer that fails to serialize is left out of the array.
     */
    private static JSONArray subscriptionsToJSON(Map<String, PurchasedSubscriptionOffer> subscriptions) {
        JSONArray array = new JSONArray();
        for (PurchasedSubscriptionOffer offer : subscriptions.values()) {
            try {
                array.put(offer.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    // endregion
}
