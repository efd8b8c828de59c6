/*
 * Inflates store_offer_item_layout, shows an offer's period and price from its adapter, and
 * reports the offer's product id when the buy button is tapped. The callback is held weakly and
 * read at tap time, so it can be set before or after the data.
 */
package com.melvarex.views.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * One offer that can be bought: its period, its price and a buy button.
 */
public class StoreOfferItemView extends FrameLayout {

    private final TextView periodTextView;
    private final TextView priceTextView;
    private final TextView buyButton;
    private WeakReference<StoreOfferItemViewCallback> callbackWeakReference = new WeakReference<>(null);

    public StoreOfferItemView(Context context) {
        this(context, null);
    }

    public StoreOfferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.store_offer_item_layout, this, true);
        periodTextView = findViewById(R.id.period_text_view);
        priceTextView = findViewById(R.id.price_text_view);
        buyButton = findViewById(R.id.buy_button);
    }

    public void fillViewWithData(StoreOfferItemViewAdapter adapter) {
        periodTextView.setText(adapter.periodTitle);
        priceTextView.setText(adapter.price);
        // Each fill replaces the listener, so the button always acts for the last adapter given;
        // until the first fill the button has no listener.
        buyButton.setOnClickListener(v -> {
            StoreOfferItemViewCallback callback = callbackWeakReference.get();
            // productId is read from the captured adapter at tap time, so a later change to that
            // adapter's field is what gets reported.
            if (callback != null) callback.onBuyOfferClicked(adapter.productId);
        });
    }

    public void setStoreOfferItemViewCallback(StoreOfferItemViewCallback callback) {
        callbackWeakReference = new WeakReference<>(callback);
    }

    public static class StoreOfferItemViewAdapter {
        public String productId;
        public String periodTitle;
        public String price;
    }

    public interface StoreOfferItemViewCallback {
        void onBuyOfferClicked(String productId);
    }
}
