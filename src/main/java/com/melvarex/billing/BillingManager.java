/*
 * Connects the app to the store's billing service through StoreBillingService. purchaseItem and
 * the price queries hand a callback to that service; in the callback the answer is stored through
 * the shared SecureDataHandler singleton and then announced on the default EventBus, so listeners
 * read the stored data after the event. restorePurchases instead reads the store's purchases
 * directly, replaces the stored purchases and posts an unlock only when replacePurchases reports
 * true. One BillingManager is shared per application context.
 */
package com.melvarex.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melvarex.events.BillingEvent;
import com.melvarex.events.QueryPriceResultEvent;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.model.GenericConst;
import com.melvarex.stubs.billing.StoreBillingService;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app's side of the store's billing service (reached through the stand-in in stubs/android):
 * purchases, prices and the restore of purchases at start-up. What the store answers is kept by
 * SecureDataHandler; the outcome goes out as BillingEvent, QueryPriceResultEvent and
 * UnlockContentEvent.
 */
public class BillingManager {

    /**
     * Replaced only when a different application context is passed in.
     */
    private static BillingManager billingManager;

    private final Context applicationContext;

    private BillingManager(Context context) {
        // Keeps the application context, so the static instance never holds on to an Activity.
        applicationContext = context.getApplicationContext();
    }

    public static synchronized BillingManager getBillingManager(Context context) {
        // Contexts are compared by identity, so a new Application instance gets a new manager.
        if (billingManager == null || billingManager.applicationContext != context.getApplicationContext()) {
            billingManager = new BillingManager(context);
        }
        return billingManager;
    }

    /**
     * Buys an issue, an article (CONSUMABLE) or a subscription offer. A BillingEvent tells the
     * start, then the end; a paid purchase is stored and unlocks content.
     */
    public void purchaseItem(Activity activity, String itemId, String productId, PurchaseItemType purchaseItemType) {
        EventBus eventBus = EventBus.getDefault();
        // A missing product id fails at once: no PURCHASE_STARTED is posted and the store is never
        // asked.
        if (TextUtils.isEmpty(productId)) {
            eventBus.post(new BillingEvent(BillingEvent.BillingState.PURCHASE_FAILED));
            return;
        }
        eventBus.post(new BillingEvent(BillingEvent.BillingState.PURCHASE_STARTED));
        StoreBillingService.launchPurchase(productId, purchase -> {
            // A cancelled purchase, or one for another product, is reported as unpaid and nothing
            // is stored.
            if (purchase == null || !TextUtils.equals(purchase.productId, productId)) {
                eventBus.post(new BillingEvent(BillingEvent.BillingState.PURCHASE_UNPAID));
                return;
            }
            SecureDataHandler secureDataHandler = SecureDataHandler.getSecureDataHandler();
            // A subscription is recognised either from the type asked for or from the store's own
            // purchase; everything else except CONSUMABLE, including NONE, is stored by product
            // id.
            if (purchaseItemType == PurchaseItemType.SUBSCRIPTION || purchase.isSubscription()) {
                secureDataHandler.addPurchasedSubscriptionOffer(toSubscriptionOffer(purchase));
            } else if (purchaseItemType != PurchaseItemType.CONSUMABLE) {
                secureDataHandler.addPurchasedProduct(productId);
            }
            // A consumable also ends here, so its success and unlock are posted although nothing
            // was stored; the unlock comes after the success event, and its false flag marks it as
            // not from restoration.
            eventBus.post(new BillingEvent(BillingEvent.BillingState.PURCHASE_SUCCEEDED));
            eventBus.post(new UnlockContentEvent(false));
        });
    }

    public void queryPriceForIssues(String productId) {
        // Asks the price of one product through the same path as a subscription list.
        if (TextUtils.isEmpty(productId)) return;
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        queryPrices(productIds);
    }

    /**
     * An empty list asks nothing of the store.
     */
    public void queryDetailsForSubscriptions(List<String> productIds) {
        if (productIds == null || productIds.isEmpty()) return;
        // Copied because the callback reuses this list later: changes the caller makes in the
        // meantime cannot alter which prices are replaced.
        queryPrices(new ArrayList<>(productIds));
    }

    /**
     * The store's answer replaces the stored prices of the products asked (a product it does not
     * know loses its price), then QueryPriceResultEvent says new data are there.
     */
    private void queryPrices(List<String> productIds) {
        StoreBillingService.queryPrices(productIds, prices -> {
            // The ids asked are passed together with the answer, so a product missing from the
            // answer can lose its stored price.
            SecureDataHandler.getSecureDataHandler().storePrices(productIds, prices);
            EventBus.getDefault().post(new QueryPriceResultEvent(true));
        });
    }

    /**
     * The purchases the store holds replace the stored ones; when that changes what is owned,
     * UnlockContentEvent (from restoration) is posted.
     */
    public void restorePurchases() {
        Set<String> productIds = new HashSet<>();
        List<PurchasedSubscriptionOffer> subscriptionOffers = new ArrayList<>();
        // Each purchase is sorted once: subscriptions become offers with their dates, all others
        // are kept as product ids, and duplicates collapse in the set.
        for (StoreBillingService.StorePurchase purchase : StoreBillingService.queryPurchases()) {
            if (purchase.isSubscription()) {
                subscriptionOffers.add(toSubscriptionOffer(purchase));
            } else {
                productIds.add(purchase.productId);
            }
        }
        // Nothing is posted when replacePurchases returns false.
        if (SecureDataHandler.getSecureDataHandler().replacePurchases(productIds, subscriptionOffers)) {
            EventBus.getDefault().post(new UnlockContentEvent(true));
        }
    }

    private static PurchasedSubscriptionOffer toSubscriptionOffer(StoreBillingService.StorePurchase purchase) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; it formats in
        // the device's time zone.
        SimpleDateFormat format = new SimpleDateFormat(GenericConst.SOURCE_DATE_FORMAT, Locale.US);
        // purchaseTime and expiryTime are milliseconds since the epoch, as Date expects.
        return new PurchasedSubscriptionOffer(purchase.productId, purchase.purchaseToken,
                format.format(new Date(purchase.purchaseTime)), format.format(new Date(purchase.expiryTime)),
                purchase.autoRenewing);
    }
}
