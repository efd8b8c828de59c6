/*
 * Base for the store screens. onCreate reads the "rubricId" argument and the shared data holders,
 * then registers on the event bus. onCreateView builds the view, fills it once through
 * refreshItems and asks the worker fragment for the prices of the visible offers. refreshItems
 * recomputes the owned offers before calling the subclass's generateAdaptersFromData, so
 * subclasses can read ownedSubscriptionOffers there. Price results and content unlocks arrive on
 * the main thread and trigger a new refresh, and billing events go to OnBillingEventAction only
 * while the screen is resumed; onDestroy unregisters, matching onCreate.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.actions.OnBillingEventAction;
import com.melvarex.billing.PurchaseItemType;
import com.melvarex.billing.PurchasedSubscriptionOffer;
import com.melvarex.events.BillingEvent;
import com.melvarex.events.QueryPriceResultEvent;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.helpers.WorkerFragment;
import com.melvarex.model.IssueRubric;
import com.melvarex.model.StoreSubscription;
import com.melvarex.views.subscription.StoreOfferItemView;
import com.melvarex.views.subscription.StoreSubscriptionView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the store screens (owned subscriptions, available offers) for the rubric given in the
 * "rubricId" argument (any rubric when absent). It lists what generateAdaptersFromData gives,
 * buys an offer from its buy button, and lists again when prices or owned content change.
 */
public abstract class StoreSubscriptionFragment extends Fragment {

    protected GenericMagDataHolder genericMagDataHolder;
    protected SecureDataHandler secureDataHandler;
    /**
     * Null or empty means every subscription is shown; see subscriptionDeliversLinkedRubricIds.
     */
    protected String linkedRubricId;
    /**
     * Offers whose purchase is still valid.
     */
    protected List<StoreSubscription.StoreSubscriptionOffer> ownedSubscriptionOffers = new ArrayList<>();
    /**
     * Null until onCreateView, so the price and unlock handlers check it and skip a refresh that
     * arrives before the view exists.
     */
    protected StoreSubscriptionView storeSubscriptionView;

    /**
     * Created in onCreateView; the handlers use it only while the screen is resumed, which comes
     * after onCreateView, so it is set by then.
     */
    private OnBillingEventAction onBillingEventAction;

    /**
     * Buy button handler: starts a subscription purchase for the tapped product id, passing it as
     * both of the first two arguments; nothing happens when no worker fragment exists.
     */
    private final StoreOfferItemView.StoreOfferItemViewCallback storeOfferItemViewCallback = productId -> {
        WorkerFragment workerFragment = WorkerFragment.getWorkerFragment();
        if (workerFragment != null) {
            workerFragment.purchaseItem(productId, productId, PurchaseItemType.SUBSCRIPTION);
        }
    };

    /**
     * Adds to the given empty list one adapter per item to show.
     */
    protected abstract void generateAdaptersFromData(List<Object> itemAdapters);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave linkedRubricId null, which shows every subscription.
        linkedRubricId = getArguments() == null ? null : getArguments().getString("rubricId");
        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        secureDataHandler = SecureDataHandler.getSecureDataHandler();
        // Registered before the view exists, so events can arrive before onCreateView; the
        // handlers check storeSubscriptionView for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        storeSubscriptionView = new StoreSubscriptionView(requireContext());
        storeSubscriptionView.setStoreOfferItemViewCallback(storeOfferItemViewCallback);
        onBillingEventAction = new OnBillingEventAction(requireContext());
        // The list is first shown with the prices already stored, or the unavailable label; the
        // query result then triggers another refresh through onQueryPriceResultEventReceived.
        refreshItems();
        queryOfferPrices();
        return storeSubscriptionView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryPriceResultEventReceived(QueryPriceResultEvent event) {
        // Only a result that stored new prices repaints; a query that found nothing leaves the
        // list as it is.
        if (event.areNewDataAvailable() && storeSubscriptionView != null) refreshItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockContentEventReceived(UnlockContentEvent event) {
        if (storeSubscriptionView == null) return;
        // The progress message is dismissed only while resumed, but the list is refreshed in any
        // case, so the owned offers are current when the screen comes back.
        if (isResumed()) onBillingEventAction.dismissProgressMessageIfAny();
        refreshItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingEventReceived(BillingEvent event) {
        // Events that arrive while the screen is paused are dropped, not queued.
        if (isResumed()) onBillingEventAction.handleBillingEvent(event, storeSubscriptionView);
    }

    private void refreshItems() {
        // Must run before generateAdaptersFromData, which reads ownedSubscriptionOffers.
        ownedSubscriptionOffers = resolveOwnedSubscriptionOffers();
        List<Object> itemAdapters = new ArrayList<>();
        generateAdaptersFromData(itemAdapters);
        storeSubscriptionView.fillViewWithData(itemAdapters);
    }

    private List<StoreSubscription.StoreSubscriptionOffer> resolveOwnedSubscriptionOffers() {
        List<StoreSubscription.StoreSubscriptionOffer> owned = new ArrayList<>();
        for (StoreSubscription storeSubscription : genericMagDataHolder.getStoreSubscriptions()) {
            for (StoreSubscription.StoreSubscriptionOffer offer : storeSubscription.getStoreSubscriptionOfferList()) {
                PurchasedSubscriptionOffer purchase = secureDataHandler.getPurchasedSubscriptionOfferByProductId(offer.productId);
                // An offer counts as owned only when a stored purchase exists for its product id
                // and is still valid. Visibility is not checked here, so hidden offers can be
                // owned too.
                if (!purchase.isNil() && purchase.isSubscriptionStillValid()) owned.add(offer);
            }
        }
        return owned;
    }

    private void queryOfferPrices() {
        WorkerFragment workerFragment = WorkerFragment.getWorkerFragment();
        // Without a worker fragment no query is made, and the list keeps the stored prices.
        if (workerFragment == null) return;
        List<String> productIds = new ArrayList<>();
        for (StoreSubscription storeSubscription : genericMagDataHolder.getStoreSubscriptions()) {
            // The same filter as the listing, so only the offers that can be shown are priced:
            // visible offers of subscriptions that deliver the linked rubric.
            if (!subscriptionDeliversLinkedRubricIds(storeSubscription)) continue;
            for (StoreSubscription.StoreSubscriptionOffer offer : storeSubscription.getStoreSubscriptionOfferList()) {
                if (offer.visible) productIds.add(offer.productId);
            }
        }
        workerFragment.queryDetailsForSubscriptions(productIds);
    }

    /**
     * Fills adapters with one buyable adapter per visible offer.
     */
    protected void generateOtherOffersAdapters(List<StoreSubscription.StoreSubscriptionOffer> offers,
                                               List<StoreOfferItemView.StoreOfferItemViewAdapter> adapters) {
        for (StoreSubscription.StoreSubscriptionOffer offer : offers) {
            if (!offer.visible) continue;
            StoreOfferItemView.StoreOfferItemViewAdapter adapter = new StoreOfferItemView.StoreOfferItemViewAdapter();
            adapter.productId = offer.productId;
            adapter.periodTitle = resolveSubscribeToPeriodTitle(offer);
            String price = secureDataHandler.getPriceForProductId(offer.productId);
            // A null or empty stored price shows the unavailable label instead, for example for a
            // product whose price was never stored.
            adapter.price = TextUtils.isEmpty(price) ? getString(R.string.unavailable) : price;
            adapters.add(adapter);
        }
    }

    /**
     * "Abonnement" followed by the names of the rubrics the subscription delivers.
     */
    protected String resolveOfferName(StoreSubscription storeSubscription) {
        List<String> rubricNames = new ArrayList<>();
        for (IssueRubric rubric : genericMagDataHolder.getIssueRubrics()) {
            if (storeSubscription.subscriptionIncludesRubric(rubric.getRubricId())
                    && !TextUtils.isEmpty(rubric.getRubricName())) {
                rubricNames.add(rubric.getRubricName());
            }
        }
        // Rubrics without a name are skipped, and when none remain the all-rubrics label is used.
        // For example, rubrics named A and B give "A & B", which is then put into the
        // store_subscription_name format.
        String delivered = rubricNames.isEmpty()
                ? getString(R.string.store_subscription_all_rubrics) : TextUtils.join(" & ", rubricNames);
        return getString(R.string.store_subscription_name, delivered);
    }

    protected String resolveSubscribeToPeriodTitle(StoreSubscription.StoreSubscriptionOffer offer) {
        // A null periodicity gives an empty title.
        if (offer.periodicity == null) return "";
        switch (offer.periodicity) {
            case WEEKLY:
                return getString(R.string.store_period_week);
            case MONTHLY:
                return getString(R.string.store_period_month);
            case QUARTERLY:
                return getString(R.string.store_period_three_months);
            case SEMI_ANNUALLY:
                return getString(R.string.store_period_six_months);
            // Every periodicity value not listed above gets the year label.
            default:
                return getString(R.string.store_period_year);
        }
    }

    protected boolean subscriptionDeliversLinkedRubricIds(StoreSubscription storeSubscription) {
        // With no linked rubric every subscription passes; otherwise only the subscriptions that
        // include that rubric pass.
        return TextUtils.isEmpty(linkedRubricId) || storeSubscription.subscriptionIncludesRubric(linkedRubricId);
    }
}
