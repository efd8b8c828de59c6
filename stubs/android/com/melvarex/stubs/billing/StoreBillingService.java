/*
 * Stand-in for the app store's billing service, which can't be had here and is not rebuilt.
 * It holds no purchases, gives no product details or prices, and ends every purchase unpaid.
 * Only a test's own call to StoreBillingService.grantPurchaseForTest gives it a purchase.
 */
package com.melvarex.stubs.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StoreBillingService {

    /**
     * A purchase the store holds. A subscription has an expiry time; an in-app item has none (0).
     */
    public static final class StorePurchase {
        public final String productId;
        public final String purchaseToken;
        public final long purchaseTime;
        public final long expiryTime;
        public final boolean autoRenewing;

        StorePurchase(String productId, long purchaseTime, long expiryTime, boolean autoRenewing) {
            this.productId = productId;
            this.purchaseToken = "test-" + productId + "-" + purchaseTime;
            this.purchaseTime = purchaseTime;
            this.expiryTime = expiryTime;
            this.autoRenewing = autoRenewing;
        }

        public boolean isSubscription() {
            return expiryTime > 0;
        }
    }

    public interface PurchaseCallback {
        /**
         * @param purchase the purchase when paid, null when the purchase ended unpaid
         */
        void onPurchaseEnded(StorePurchase purchase);
    }

    private static final List<StorePurchase> grantedPurchases = new ArrayList<>();

    private StoreBillingService() {
    }

    /**
     * For tests only: the store holds this purchase from now on.
     */
    public static synchronized void grantPurchaseForTest(String productId, long purchaseTime, long expiryTime,
                                                         boolean autoRenewing) {
        grantedPurchases.add(new StorePurchase(productId, purchaseTime, expiryTime, autoRenewing));
    }

    /**
     * For tests only: the store holds no purchase again.
     */
    public static synchronized void clearPurchasesForTest() {
        grantedPurchases.clear();
    }

    public static synchronized List<StorePurchase> queryPurchases() {
        return new ArrayList<>(grantedPurchases);
    }

    public interface PricesCallback {
        /**
         * @param prices product id to display price
         */
        void onPricesAnswered(Map<String, String> prices);
    }

    /**
     * The stand-in knows no product, so the answer is always empty; it comes later on the main
     * thread, as the store's would.
     */
    public static void queryPrices(List<String> productIds, PricesCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onPricesAnswered(Collections.emptyMap()));
    }

    /**
     * Ends the purchase unpaid; the callback runs later on the main thread, as the store's would.
     */
    public static void launchPurchase(String productId, PurchaseCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onPurchaseEnded(null));
    }
}
