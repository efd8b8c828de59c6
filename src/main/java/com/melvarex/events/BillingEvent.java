/*
 * Immutable holder of one BillingState; the store screens forward it to OnBillingEventAction only
 * while they are resumed.
 */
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

    public BillingEvent(BillingState billingState) {
        this.billingState = billingState;
    }

    public BillingState getBillingState() {
        return billingState;
    }
}
