/*
 * Builds one card for a purchasable subscription from a plain adapter object. The constructor
 * inflates the layout into this FrameLayout and keeps the title and offers container.
 * fillViewWithData then writes the title and hands the offer rows to
 * StoreSubscriptionView.addOfferViews, which rebuilds them from the adapter's list and gives each
 * row the same callback.
 */
package com.melvarex.views.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Card of one subscription that can be bought: its name and its visible offers.
 */
public class StoreSubscriptionAvailableItemView extends FrameLayout {

    private final TextView titleTextView;
    private final ViewGroup offersLayout;

    public StoreSubscriptionAvailableItemView(Context context) {
        this(context, null);
    }

    public StoreSubscriptionAvailableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.store_subscription_available_item_layout, this, true);
        titleTextView = findViewById(R.id.title_text_view);
        offersLayout = findViewById(R.id.offers_layout);
    }

    public void fillViewWithData(StoreSubscriptionAvailableItemViewAdapter adapter,
                                 StoreOfferItemView.StoreOfferItemViewCallback offerCallback) {
        titleTextView.setText(adapter.title);
        // addOfferViews empties the container first, so filling the card again replaces its offers
        // instead of appending to them.
        StoreSubscriptionView.addOfferViews(offersLayout, adapter.storeOfferItemViewAdapters, offerCallback);
    }

    public static class StoreSubscriptionAvailableItemViewAdapter {
        public String title;
        /**
         * Starts as an empty list, so an adapter with no offers gives a card with no offer rows.
         */
        public List<StoreOfferItemView.StoreOfferItemViewAdapter> storeOfferItemViewAdapters = new ArrayList<>();
    }
}
