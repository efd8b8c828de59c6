/*
 * Builds the list for the available-offers screen: each store subscription that delivers the
 * linked rubric (every subscription when no rubric is linked) becomes one item, titled by
 * resolveOfferName and holding one buyable row per visible offer. newInstance stores the rubric id
 * under the "rubricId" key that the base class reads in onCreate.
 */
package com.melvarex.controllers;

import android.os.Bundle;

import com.melvarex.model.StoreSubscription;
import com.melvarex.views.subscription.StoreSubscriptionAvailableItemView;

import java.util.List;

/**
 * Lists the subscriptions delivering the rubric, each with its visible offers to buy.
 */
public class StoreSubscriptionAvailableFragment extends StoreSubscriptionFragment {

    public static StoreSubscriptionAvailableFragment newInstance(String rubricId) {
        StoreSubscriptionAvailableFragment fragment = new StoreSubscriptionAvailableFragment();
        Bundle args = new Bundle();
        args.putString("rubricId", rubricId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void generateAdaptersFromData(List<Object> itemAdapters) {
        for (StoreSubscription storeSubscription : genericMagDataHolder.getStoreSubscriptions()) {
            if (!subscriptionDeliversLinkedRubricIds(storeSubscription)) continue;
            StoreSubscriptionAvailableItemView.StoreSubscriptionAvailableItemViewAdapter adapter =
                    new StoreSubscriptionAvailableItemView.StoreSubscriptionAvailableItemViewAdapter();
            adapter.title = resolveOfferName(storeSubscription);
            generateOtherOffersAdapters(storeSubscription.getStoreSubscriptionOfferList(), adapter.storeOfferItemViewAdapters);
            // A subscription whose offers are all hidden yields no rows and is dropped, so no
            // empty card is shown.
            if (!adapter.storeOfferItemViewAdapters.isEmpty()) itemAdapters.add(adapter);
        }
    }
}
