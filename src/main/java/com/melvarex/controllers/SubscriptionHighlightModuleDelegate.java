/*
 * Fills a subscription highlight view from shared app data. It keeps a reference to the view and
 * puts up to three shuffled issue covers into an adapter. It then asks the worker fragment for
 * subscription details, sets a plural description and pushes the adapter into the view. Tapping
 * the view opens the store subscription screen through a UI action built on the base context. As a
 * ContextWrapper, the delegate takes resources and strings from the context given at construction.
 */
package com.melvarex.controllers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.helpers.WorkerFragment;
import com.melvarex.model.Issue;
import com.melvarex.model.StoreSubscription;
import com.melvarex.model.SubscriptionHighlightEntry;
import com.melvarex.views.overview.SubscriptionHighlightView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Delegate handling SubscriptionHighlightView creation and behaviour.
 */

public class SubscriptionHighlightModuleDelegate extends ContextWrapper {

    /**
     * Both singletons are captured once, when the delegate is built.
     */
    private final GenericMagDataHolder genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
    private final SecureDataHandler secureDataHandler = SecureDataHandler.getSecureDataHandler();

    /**
     * Set by configureSubscriptionHighlightView; methods that update the view read this field, so
     * configuration has to run before them.
     */
    private SubscriptionHighlightView subscriptionHighlightView;

    public SubscriptionHighlightModuleDelegate(final Context base) {
        super(base);
    }

    // region Module configuration

    public void configureSubscriptionHighlightView(final SubscriptionHighlightEntry subscriptionHighlightEntry, final SubscriptionHighlightView subscriptionHighlightView) {
        // Assigned before the helper calls because resolveDescription reads this field rather than
        // the parameter.
        this.subscriptionHighlightView = subscriptionHighlightView;
        final SubscriptionHighlightView.SubscriptionHighlightViewAdapter adapter = new SubscriptionHighlightView.SubscriptionHighlightViewAdapter();

        // Covers
        selectCovers(adapter);

        // Query subscription prices
        querySubscriptionPrices();

        // Description
        resolveDescription();

        // Applies the cover fields chosen by selectCovers; the description was already set
        // directly on the view.
        subscriptionHighlightView.fillViewWithData(adapter);

        // Set callback
        subscriptionHighlightView.setSubscriptionHighlightViewCallback(() -> UIActionManager.performUIAction(getBaseContext(), new UIAction(UIAction.UIActionType.OPEN_STORE_SUBSCRIPTION)));
    }

    /**
     * @param adapter :
     *                select 3 random covers among the available issues to be set onto subscription highlight view
     */
    private void selectCovers(final SubscriptionHighlightView.SubscriptionHighlightViewAdapter adapter) {
        final List<Issue> issueCoversList = GenericMagDataHolder.getSharedInstance().getLoadedIssuesList();
        // Shuffles the list object returned by getLoadedIssuesList in place, and its first three
        // entries after shuffling become the covers.
        Collections.shuffle(issueCoversList);

        // Each slot is guarded by the list size, so with two issues the third slot's fields keep
        // their default values, and with none all three do.
        final Issue firstCover = issueCoversList.size() > 0 ? issueCoversList.get(0) : null;
        if (firstCover != null) {
            adapter.coverUrl_1 = firstCover.coverURL;
            adapter.coverSpareUrl_1 = firstCover.coverSpareURL;
            adapter.coverTimestamp_1 = firstCover.coverTimestamp;
        }
        final Issue secondCover = issueCoversList.size() > 1 ? issueCoversList.get(1) : null;
        if (secondCover != null) {
            adapter.coverUrl_2 = secondCover.coverURL;
            adapter.coverSpareUrl_2 = secondCover.coverSpareURL;
            adapter.coverTimestamp_2 = secondCover.coverTimestamp;
        }
        final Issue thirdCover = issueCoversList.size() > 2 ? issueCoversList.get(2) : null;
        if (thirdCover != null) {
            adapter.coverUrl_3 = thirdCover.coverURL;
            adapter.coverSpareUrl_3 = thirdCover.coverSpareURL;
            adapter.coverTimestamp_3 = thirdCover.coverTimestamp;
        }
    }

    /**
     * Queries subscription details on WorkerFragment.
     */
    private void querySubscriptionPrices() {
        final ArrayList<String> queriedProductIds = new ArrayList<>();
        WorkerFragment.getWorkerFragment().queryDetailsForSubscriptions(queriedProductIds);
    }

    /**
     * Sets the description text sentence on the subscription highlight view.
     */
    private void resolveDescription() {
        final Resources resources = getResources();
        // Quantity 0 makes getQuantityString pick the plural form the current locale uses for
        // zero.
        final String description = resources.getQuantityString(R.plurals.subscription_highlight_text, 0);

        subscriptionHighlightView.setDescription(description);
    }

    /**
     * Handles the query price result event, to update highlight view price display.
     */
    public void handleQueryPriceResultEvent() {
        resolveOfferPrice();
    }


    /*
     * Compute the string to be displayed in OwnedSubscriptionItemView for the given periodicity.
     */
    private String resolveOwnedSubscriptionTitle(final StoreSubscription.Periodicity periodicity, final String price) {
        String phrase = "";
        switch (periodicity) {
            case WEEKLY:
                phrase = getString(R.string.offer_per_week, price);
                break;
            case MONTHLY:
                phrase = getString(R.string.offer_per_month, price);
                break;
            case QUARTERLY:
                phrase = getString(R.string.offer_per_three_months, price);
                break;
            case SEMI_ANNUALLY:
                phrase = getString(R.string.offer_per_six_months, price);
                break;
            case ANNUALLY:
                phrase = getString(R.string.offer_per_year, price);
                break;
        }
        return phrase;
    }

    // endregion

    // region Methods

    private void resolveOfferPrice() {
    }

    // endregion
}
