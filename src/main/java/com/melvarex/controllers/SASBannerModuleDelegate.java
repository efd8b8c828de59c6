/*
 * Collects banner layouts as they are added. On an unlock event, it hides and forgets them all
 * when banners are hidden for subscribers and a valid subscription exists; otherwise they stay.
 */
package com.melvarex.controllers;

import android.view.View;

import com.melvarex.billing.PurchasedSubscriptionOffer;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.model.AppParameters;
import com.melvarex.views.overview.SASBannerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the home screen's ad banners, and hides them once the user counts as a subscriber when
 * AppParameters.SAS_HIDDEN_FOR_SUBSCRIBERS is set.
 */
public class SASBannerModuleDelegate {

    private final List<SASBannerLayout> sasBannerLayouts = new ArrayList<>();

    public SASBannerModuleDelegate() {
    }

    public void addSASBanner(SASBannerLayout sasBannerLayout) {
        sasBannerLayouts.add(sasBannerLayout);
    }

    public void handleUnlockContentEvent() {
        if (!isSASHiddenForSubscribers()) return;
        for (SASBannerLayout sasBannerLayout : sasBannerLayouts) {
            sasBannerLayout.setVisibility(View.GONE);
        }
        // Clearing drops the hidden banners; banners added afterwards stay visible until the next
        // event.
        sasBannerLayouts.clear();
    }

    /**
     * True when banners are hidden for subscribers and the user holds a still-valid subscription.
     */
    public boolean isSASHiddenForSubscribers() {
        if (!AppParameters.SAS_HIDDEN_FOR_SUBSCRIBERS) return false;
        // A single still-valid purchased subscription is enough; with none, the result is false.
        for (PurchasedSubscriptionOffer offer : SecureDataHandler.getSecureDataHandler().getAllPurchasedSubscriptions()) {
            if (offer.isSubscriptionStillValid()) return true;
        }
        return false;
    }
}
