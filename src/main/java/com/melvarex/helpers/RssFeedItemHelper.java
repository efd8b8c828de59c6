/*
 * Turns an RssFeedItem into the fields a list row shows and checks reading rights against
 * SecureDataHandler. getRssFeedItemViewAdapter calls isRssFeedItemAccessible to decide the lock.
 * showContentLockedDialog sends the reader to the subscription store through UIActionManager.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.billing.PurchasedSubscriptionOffer;
import com.melvarex.model.RssFeedItem;
import com.melvarex.utils.Utils;
import com.melvarex.views.rss.RssFeedItemViewAdapter;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Builds the view adapters of RSS articles and decides whether an article may be read: a free
 * article always, any other one only with a still-valid purchased subscription or a connected
 * editor subscription (SecureDataHandler).
 */
public class RssFeedItemHelper extends ContextWrapper {

    public RssFeedItemHelper(Context base) {
        super(base);
    }

    public RssFeedItemViewAdapter getRssFeedItemViewAdapter(RssFeedItem rssFeedItem) {
        RssFeedItemViewAdapter adapter = new RssFeedItemViewAdapter();
        adapter.imageUrl = rssFeedItem.imageUrl;
        adapter.tag = rssFeedItem.tag;
        adapter.title = rssFeedItem.title;
        adapter.description = rssFeedItem.description;
        // A timestamp of 0, which RssFeedHelper gives to missing or unreadable dates, leaves time
        // null.
        adapter.time = rssFeedItem.publicationTimestamp > 0
                ? Utils.timestampToDateString(rssFeedItem.publicationTimestamp)
                : null;
        // The lock is worked out from current purchases on every call, so a new subscription
        // unlocks rows as soon as the adapters are rebuilt.
        adapter.isLockVisible = !isRssFeedItemAccessible(rssFeedItem.accessPermission);
        // Screen readers get the title alone, or the locked-article string built around it.
        adapter.accessibilityDescription = adapter.isLockVisible
                ? getString(R.string.access_rss_locked_article_description, rssFeedItem.title)
                : rssFeedItem.title;
        return adapter;
    }

    /**
     * @param accessPermission the article's access element: "free" or empty for everyone, any
     *                         other value for subscribers
     */
    public boolean isRssFeedItemAccessible(String accessPermission) {
        // The value is trimmed before comparing, so " free " counts as free. The comparison is
        // case-sensitive, so any other spelling or case needs a subscription.
        if (Utils.isEmptyString(accessPermission) || TextUtils.equals(accessPermission.trim(), RssFeedItem.ACCESS_FREE)) {
            return true;
        }
        SecureDataHandler secureDataHandler = SecureDataHandler.getSecureDataHandler();
        // Any one offer that is not nil and still valid unlocks every paid article, whichever
        // product it is.
        for (PurchasedSubscriptionOffer offer : secureDataHandler.getAllPurchasedSubscriptions()) {
            if (!offer.isNil() && offer.isSubscriptionStillValid()) {
                return true;
            }
        }
        // This is the last check, and getActiveEditorSubscription never returns null, so its
        // result is used directly.
        return secureDataHandler.getActiveEditorSubscription().isConnectedToEditor();
    }

    /**
     * Tells that the article is for subscribers and offers the subscriptions screen. The base
     * context must be an AppCompatActivity (the store screen is shown on its fragment manager).
     */
    public void showContentLockedDialog(String accessPermission) {
        // The dialog and the store action both use the base context, which must be an activity for
        // the dialog to get a window.
        new AlertDialog.Builder(getBaseContext())
                .setTitle(R.string.rss_locked_article_title)
                .setMessage(R.string.rss_locked_article_message)
                .setPositiveButton(R.string.rss_subscribe, (dialog, which) ->
                        UIActionManager.performUIAction(getBaseContext(), new UIAction(UIAction.UIActionType.OPEN_STORE_SUBSCRIPTION)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
