package com.melvarex.billing;

import android.app.Activity;
import android.content.Context;
import java.util.List;

// SKELETON: contract between WorkerFragment and the billing side; replace with the real class
public class BillingManager {
    public static BillingManager getBillingManager(Context context) {
        return null;
    }
    public void purchaseItem(Activity activity, String itemId, String productId, PurchaseItemType purchaseItemType) {
    }
    public void queryPriceForIssues(String productId) {
    }
    public void queryDetailsForSubscriptions(List<String> productIds) {
    }
    public void restorePurchases() {
    }
}
