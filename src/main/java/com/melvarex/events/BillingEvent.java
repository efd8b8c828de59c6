package com.melvarex.events;

/**
 * Posted by the billing side at each step of a purchase: when it starts (a progress message is
 * shown), and when it ends (paid, unpaid or failed). OnBillingEventAction turns it into messages.
 */
public class BillingEvent {

    public enum BillingState {
        PURCHASE_STARTED,
        PURCHASE_SUCCEEDED,
        PURCHASE_UNPAID,
        PURCHASE_FAILED
    }

    private final BillingState billingState;
    private final String productId;
    private final String message;

    public BillingEvent(BillingState billingState, String productId, String message) {
        this.billingState = billingState;
        this.productId = productId;
        this.message = message;
    }

    public BillingState getBillingState() {
        return billingState;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The store's own words about the outcome, or null when it gave none.
     */
    public String getMessage() {
        return message;
    }
}
