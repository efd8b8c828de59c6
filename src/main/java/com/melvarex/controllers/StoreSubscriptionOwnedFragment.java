/*
 * Builds the list shown to a user who already holds a subscription for the linked rubric. Each
 * subscription that delivers the rubric and has an owned offer becomes one owned-item adapter.
 * That offer's product id drives the lookups of the purchase record and the price in
 * secureDataHandler. The subscription's remaining offers become nested offer adapters. A "more
 * offers" entry is appended when some subscriptions produced no item, and tapping it closes this
 * dialog and reopens the store with available subscriptions shown.
 */
package com.melvarex.controllers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.billing.PurchasedSubscriptionOffer;
import com.melvarex.model.StoreSubscription;
import com.melvarex.utils.Utils;
import com.melvarex.views.subscription.StoreMoreOffersView;
import com.melvarex.views.subscription.StoreSubscriptionOwnedItemView;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

public class StoreSubscriptionOwnedFragment extends StoreSubscriptionFragment {

    /*
     * Callback for the "More offers" header of StoreSubscription view.
     *
     * Dismisses current fragment, and opens again StoreSubscriptionFragment, with availableSubs display switch on.
     */
    private final StoreMoreOffersView.StoreMoreOffersViewCallback storeMoreOffersViewCallback = () -> {
        // Looks the dialog up by tag rather than using this, so nothing happens (no dismiss, no
        // new screen) unless the fragment was added under exactly this tag.
        AppCompatDialogFragment fragment = (AppCompatDialogFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("store_subscription_owned_fragment");
        if (fragment == null) {
            return;
        }
        fragment.dismiss();

        // The store is reopened with the same rubric id and a "true" flag for available
        // subscriptions, so the new screen covers the same rubric as this one.
        UIAction action = new UIAction(UIAction.UIActionType.OPEN_STORE_SUBSCRIPTION);
        action.addParameter("rubricId", linkedRubricId);
        action.addParameter("display_available_subs", Boolean.toString(true));
        UIActionManager.performUIAction(requireActivity(), action);
    };

    /*
     * Creating a new instance, starting from given rubric id.
     */
    public static StoreSubscriptionOwnedFragment newInstance(final String rubricId) {
        final StoreSubscriptionOwnedFragment fragment = new StoreSubscriptionOwnedFragment();
        final Bundle args = new Bundle();
        args.putString("rubricId", rubricId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void generateAdaptersFromData(final List<Object> itemAdapters) {
        // Two checks run before an adapter is kept: the subscription must deliver a linked rubric,
        // and at least one of its offers must be owned.
        for (final StoreSubscription storeSubscription : genericMagDataHolder.getStoreSubscriptions()) {


            if (!subscriptionDeliversLinkedRubricIds(storeSubscription)) {
                continue;
            }

            final StoreSubscriptionOwnedItemView.StoreSubscriptionOwnedItemViewAdapter adapter = new StoreSubscriptionOwnedItemView.StoreSubscriptionOwnedItemViewAdapter();
            adapter.title = resolveOfferName(storeSubscription);

            // Works on a copy so retainAll leaves the subscription's own list untouched; retainAll
            // keeps offers equal to one in ownedSubscriptionOffers, e.g. [weekly, monthly, yearly]
            // with monthly owned leaves [monthly].
            final List<StoreSubscription.StoreSubscriptionOffer> availableOwnedOffers = new ArrayList<>(storeSubscription.getStoreSubscriptionOfferList());
            availableOwnedOffers.retainAll(ownedSubscriptionOffers);
            if (availableOwnedOffers.isEmpty()) {
                continue;
            }

            // In theory, there's only one corresponding purchase in owned period list.
            final StoreSubscription.StoreSubscriptionOffer ownedPeriod = availableOwnedOffers.get(0);
            adapter.offerTitle = resolveSubscribeToPeriodTitle(ownedPeriod);

            // The purchase record is found by the owned offer's product id and supplies the start
            // date, renewal flag and end date below.
            final PurchasedSubscriptionOffer purchasedSubscriptionOffer = secureDataHandler.getPurchasedSubscriptionOfferByProductId(ownedPeriod.productId);

            //start date
            adapter.startDate = resolveStartDatePhrase(purchasedSubscriptionOffer);

            //renewal date or expiry date depending on renewal status
            final boolean isRenewing = purchasedSubscriptionOffer.isAutoRenewing();
            adapter.renewalTitle = getString(isRenewing ? R.string.next_renewal : R.string.expiry);
            final String autoRenewalPhrase = isRenewing ? getString(R.string.auto_renewal) : "";
            // The end date is parsed to a timestamp and reformatted; when not renewing, the second
            // %s is empty, so the text ends with a space.
            adapter.renewalDate = String.format("%s %s", Utils.timestampToDateString(Utils.getTimestampFromDateString(purchasedSubscriptionOffer.getEndDate())), autoRenewalPhrase);

            //price
            adapter.price = secureDataHandler.getPriceForProductId(ownedPeriod.productId);

            //other offers
            final List<StoreSubscription.StoreSubscriptionOffer> otherOffers = new ArrayList<>(storeSubscription.getStoreSubscriptionOfferList());
            // remove works by equals, so the owned offer is not proposed again among the
            // alternatives; e.g. [weekly, monthly, yearly] minus monthly gives [weekly, yearly].
            otherOffers.remove(ownedPeriod);
            generateOtherOffersAdapters(otherOffers, adapter.storeOfferItemViewAdapters);

            itemAdapters.add(adapter);
        }

        // With an initially empty list, 3 subscriptions and 1 owned item give 3 > 1 and the header
        // is added, while one item per subscription adds nothing.
        if (genericMagDataHolder.getStoreSubscriptions().size() > itemAdapters.size()) {
            // Adding the "More offers" header at the end of the adapter list.
            itemAdapters.add(new StoreMoreOffersView.StoreMoreOffersViewAdapter());
        }

        storeSubscriptionView.setStoreMoreOffersViewCallback(storeMoreOffersViewCallback);
    }

    private SpannableStringBuilder resolveStartDatePhrase(final PurchasedSubscriptionOffer purchasedSubscriptionOffer) {
        final SpannableStringBuilder phrase = new SpannableStringBuilder();

        phrase.append(getString(R.string.subscription_start_date));
        phrase.append(" ");

        final long startTime = Utils.getTimestampFromDateString(purchasedSubscriptionOffer.getStartDate());
        // Records where the date begins so only the date is bolded; a 6-character label plus the
        // space puts this index at 7.
        final int startDateIndex = phrase.length();
        phrase.append(Utils.timestampToDateString(startTime));

        // For a 10-character date the span covers 7 to 17; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // appended at its end, such as the period below, out of the bold run.
        phrase.setSpan(
                new StyleSpan(Typeface.BOLD),
                startDateIndex,
                phrase.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        phrase.append(".");

        return phrase;
    }
}
