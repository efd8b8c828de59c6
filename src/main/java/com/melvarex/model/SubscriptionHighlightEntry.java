/*
 * Marks the subscription offer module; it adds no fields, so its type alone selects its content.
 */
package com.melvarex.model;

/**
 * The subscription offer module (overview type "subscriptionHighlight"); its content comes from
 * the store subscriptions and the loaded issues.
 */
public class SubscriptionHighlightEntry extends OverviewEntry {

    public SubscriptionHighlightEntry() {
    }
}
