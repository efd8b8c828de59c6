/*
 * Tells a purchase whether it is stored by product id, as a subscription offer, or not at all.
 */
package com.melvarex.billing;

/**
 * How an item is bought from the store. NONE is the value of an issue not yet typed: it is bought
 * as an issue (NON_CONSUMABLE).
 */
public enum PurchaseItemType {
    NON_CONSUMABLE, CONSUMABLE, SUBSCRIPTION, NONE;
}
