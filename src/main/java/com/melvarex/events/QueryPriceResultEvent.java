/*
 * Immutable flag event. StoreSubscriptionFragment repaints its list only when the flag is true,
 * and it reads the prices back from storage rather than from the event.
 */
package com.melvarex.events;

/**
 * Posted once a price or product-details query has ended; the prices found are already stored in
 * SecureDataHandler.
 */
public class QueryPriceResultEvent {

    private final boolean newDataAvailable;

    public QueryPriceResultEvent(boolean newDataAvailable) {
        this.newDataAvailable = newDataAvailable;
    }

    /**
     * True when the query stored prices (the screens then read them from SecureDataHandler).
     */
    public boolean areNewDataAvailable() {
        return newDataAvailable;
    }
}
