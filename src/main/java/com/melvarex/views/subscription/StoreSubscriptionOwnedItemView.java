/*
 * Builds the card of an owned subscription from a plain adapter. The constructor inflates the
 * layout and caches six child views. fillViewWithData copies the adapter's values into those
 * views, formats the renewal line from two fields and rebuilds the offer rows through the shared
 * StoreSubscriptionView.addOfferViews. The view keeps no reference to the adapter, so later edits
 * to it show only after another fillViewWithData.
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
 * Card of one owned subscription: its name, the owned period, start date, renewal or expiry date,
 * price, and the other offers of the same subscription.
 */
public class StoreSubscriptionOwnedItemView extends FrameLayout {

    private final TextView titleTextView;
    private final TextView offerTitleTextView;
    private final TextView startDateTextView;
    private final TextView renewalTextView;
    private final TextView priceTextView;
    private final ViewGroup otherOffersLayout;

    public StoreSubscriptionOwnedItemView(Context context) {
        this(context, null);
    }

    public StoreSubscriptionOwnedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.store_subscription_owned_item_layout, this, true);
        titleTextView = findViewById(R.id.title_text_view);
        offerTitleTextView = findViewById(R.id.offer_title_text_view);
        startDateTextView = findViewById(R.id.start_date_text_view);
        renewalTextView = findViewById(R.id.renewal_text_view);
        priceTextView = findViewById(R.id.price_text_view);
        otherOffersLayout = findViewById(R.id.offers_layout);
    }

    public void fillViewWithData(StoreSubscriptionOwnedItemViewAdapter adapter,
                                 StoreOfferItemView.StoreOfferItemViewCallback offerCallback) {
        titleTextView.setText(adapter.title);
        offerTitleTextView.setText(adapter.offerTitle);
        startDateTextView.setText(adapter.startDate);
        // renewalTitle and renewalDate are passed in this order as format arguments of one
        // resource string, so the string's placeholders must expect the title first and the date
        // second.
        renewalTextView.setText(getContext().getString(R.string.store_renewal, adapter.renewalTitle, adapter.renewalDate));
        priceTextView.setText(adapter.price);
        // The same offer callback given to this card reaches every offer row, and it may be null.
        StoreSubscriptionView.addOfferViews(otherOffersLayout, adapter.storeOfferItemViewAdapters, offerCallback);
    }

    public static class StoreSubscriptionOwnedItemViewAdapter {
        public StoreSubscriptionOwnedItemViewAdapter() {
        }
        public String offerTitle;
        public String price;
        public String renewalDate;
        public String renewalTitle;
        /**
         * A CharSequence rather than a String, so styled text can be passed and setText shows it
         * as is.
         */
        public CharSequence startDate;
        /**
         * Starts empty, so an owned subscription with no other offers leaves the offers container
         * with no rows.
         */
        public List<StoreOfferItemView.StoreOfferItemViewAdapter> storeOfferItemViewAdapters = new ArrayList<>();
        public String title;
    }
}
