/*
 * Turns a mixed list of adapter objects into the store screen. fillViewWithData clears the
 * container and builds one card per adapter, chosen by the adapter's class. The two subscription
 * card types then build their offer rows through the static addOfferViews. Both callbacks are held
 * weakly and read only while filling, so call setStoreMoreOffersViewCallback and
 * setStoreOfferItemViewCallback before fillViewWithData if the new views are to receive them.
 */
package com.melvarex.views.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Scrolling list of the store screen: one view per adapter (owned subscription, available
 * subscription, "More offers" row), or a message when there is none.
 */
public class StoreSubscriptionView extends FrameLayout {

    private final ViewGroup itemsLayout;
    private final View emptyTextView;
    /**
     * These are empty references until the setters run, so get() yields null and views are built
     * without a callback rather than failing.
     */
    private WeakReference<StoreMoreOffersView.StoreMoreOffersViewCallback> moreOffersCallbackWeakReference =
            new WeakReference<>(null);
    private WeakReference<StoreOfferItemView.StoreOfferItemViewCallback> offerCallbackWeakReference =
            new WeakReference<>(null);

    public StoreSubscriptionView(Context context) {
        this(context, null);
    }

    public StoreSubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.store_subscription_layout, this, true);
        itemsLayout = findViewById(R.id.items_layout);
        emptyTextView = findViewById(R.id.empty_text_view);
    }

    public void fillViewWithData(List<Object> itemAdapters) {
        // Clearing first makes every call a full rebuild; without it, a refresh would append a
        // second copy of every card.
        itemsLayout.removeAllViews();
        // Read once for the whole pass, so every card and offer row built in this fill shares the
        // same callback, or all of them get null.
        StoreOfferItemView.StoreOfferItemViewCallback offerCallback = offerCallbackWeakReference.get();
        // Objects of any other class are skipped without a view, so the on-screen order is the
        // list order of the recognised adapters.
        for (Object itemAdapter : itemAdapters) {
            if (itemAdapter instanceof StoreSubscriptionOwnedItemView.StoreSubscriptionOwnedItemViewAdapter) {
                StoreSubscriptionOwnedItemView view = new StoreSubscriptionOwnedItemView(getContext());
                view.fillViewWithData((StoreSubscriptionOwnedItemView.StoreSubscriptionOwnedItemViewAdapter) itemAdapter, offerCallback);
                itemsLayout.addView(view);
            } else if (itemAdapter instanceof StoreSubscriptionAvailableItemView.StoreSubscriptionAvailableItemViewAdapter) {
                StoreSubscriptionAvailableItemView view = new StoreSubscriptionAvailableItemView(getContext());
                view.fillViewWithData((StoreSubscriptionAvailableItemView.StoreSubscriptionAvailableItemViewAdapter) itemAdapter, offerCallback);
                itemsLayout.addView(view);
            } else if (itemAdapter instanceof StoreMoreOffersView.StoreMoreOffersViewAdapter) {
                StoreMoreOffersView view = new StoreMoreOffersView(getContext());
                view.setStoreMoreOffersViewCallback(moreOffersCallbackWeakReference.get());
                itemsLayout.addView(view);
            }
        }
        // The message shows only for an empty list; any element, even one of a class skipped
        // above, hides it.
        emptyTextView.setVisibility(itemAdapters.isEmpty() ? VISIBLE : GONE);
    }

    public void setStoreMoreOffersViewCallback(StoreMoreOffersView.StoreMoreOffersViewCallback callback) {
        moreOffersCallbackWeakReference = new WeakReference<>(callback);
    }

    public void setStoreOfferItemViewCallback(StoreOfferItemView.StoreOfferItemViewCallback callback) {
        offerCallbackWeakReference = new WeakReference<>(callback);
    }

    /**
     * Package-private helper shared by the owned and available cards. For each adapter it creates
     * a StoreOfferItemView in the container's context, fills it and attaches the given callback,
     * which may be null.
     */
    static void addOfferViews(ViewGroup offersLayout, List<StoreOfferItemView.StoreOfferItemViewAdapter> adapters,
                              StoreOfferItemView.StoreOfferItemViewCallback offerCallback) {
        // Emptying the container first lets a card be refilled without duplicated offer rows; an
        // empty list leaves the container empty.
        offersLayout.removeAllViews();
        for (StoreOfferItemView.StoreOfferItemViewAdapter adapter : adapters) {
            StoreOfferItemView offerView = new StoreOfferItemView(offersLayout.getContext());
            offerView.fillViewWithData(adapter);
            offerView.setStoreOfferItemViewCallback(offerCallback);
            offersLayout.addView(offerView);
        }
    }
}
