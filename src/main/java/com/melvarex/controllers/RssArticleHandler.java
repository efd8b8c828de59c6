/*
 * Opens an article in a WebFragment dialog and keeps the last article and a weak reference to its
 * dialog. A later call can then tell whether that page is still up and reopen it.
 * processSelectedRssArticle picks the protection type for the article anew on each call. That is
 * what lets a reopen after an unlock switch from the plain link to the protected one.
 */
package com.melvarex.controllers;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;

import com.melvarex.helpers.ProtectedURLHelper;
import com.melvarex.helpers.RssFeedItemHelper;
import com.melvarex.model.AppParameters;
import com.melvarex.model.ProtectionAlgoType;
import com.melvarex.model.RssFeedItem;
import com.melvarex.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Opens an RSS article's page in a WebFragment and remembers it, so that an unlock can reopen it.
 * An article the reader may read is opened through the module's protected URL; an article opened
 * as a free preview (module with articlePreviewAvailable, article not accessible) gets its plain
 * link, so the page shows its preview until an unlock reopens it protected. The base context must
 * be a FragmentActivity (a DialogFragmentDelegate, as MainActivity, to be told about the dialog).
 */
public class RssArticleHandler extends ContextWrapper {
    private static final String WEB_FRAGMENT_TAG = "web_fragment";

    private final RssFeedItemHelper rssFeedItemHelper;
    /**
     * Protection type for accessible articles; setProtectionAlgoType turns null into the default
     * type, so this field is never null.
     */
    private ProtectionAlgoType protectionAlgoType = ProtectionAlgoType.parseName(null);
    private RssFeedItem rssFeedItem;
    /**
     * Starts as an empty reference rather than null, so isArticleDisplayed needs no null check;
     * being weak, it does not keep a dismissed dialog alive.
     */
    private WeakReference<WebFragment> webFragmentWeakReference = new WeakReference<>(null);

    public RssArticleHandler(Context base) {
        super(base);
        rssFeedItemHelper = new RssFeedItemHelper(base);
    }

    public void setProtectionAlgoType(ProtectionAlgoType protectionAlgoType) {
        this.protectionAlgoType = protectionAlgoType != null ? protectionAlgoType : ProtectionAlgoType.parseName(null);
    }

    /**
     * @return the last article opened, null before any
     */
    public RssFeedItem getRssFeedItem() {
        return rssFeedItem;
    }

    /**
     * @return true while the page of the last article opened is on screen
     */
    public boolean isArticleDisplayed() {
        WebFragment webFragment = webFragmentWeakReference.get();
        // A dialog that is being dismissed can still count as added, so isRemoving is checked too.
        return webFragment != null && webFragment.isAdded() && !webFragment.isRemoving();
    }

    /**
     * Shows the article's page, replacing the page of a previous article still shown.
     */
    public void processSelectedRssArticle(RssFeedItem rssFeedItem) {
        // Items without a link, or a base context that cannot host fragments, are ignored and
        // leave the remembered article unchanged.
        if (rssFeedItem == null || Utils.isEmptyString(rssFeedItem.link) || !(getBaseContext() instanceof FragmentActivity)) {
            return;
        }
        this.rssFeedItem = rssFeedItem;
        FragmentActivity activity = (FragmentActivity) getBaseContext();

        // Only one article dialog stays open: the previous one is dismissed before the new one is
        // shown under the same tag.
        if (isArticleDisplayed()) {
            webFragmentWeakReference.get().dismissAllowingStateLoss();
        }

        // Accessibility is checked again on each call. The same item opened before an unlock gets
        // the default type, and after the unlock the module's type.
        final ProtectionAlgoType algoType = rssFeedItemHelper.isRssFeedItemAccessible(rssFeedItem.accessPermission)
                ? protectionAlgoType
                : ProtectionAlgoType.parseName(null);
        final String url = AppParameters.CONSENT_TRACKING_ENABLED ? Utils.appendConsentParamToUrl(rssFeedItem.link) : rssFeedItem.link;
        WebFragment webFragment = WebFragment.newInstance(new WebFragmentParams.Builder()
                .withTitle(rssFeedItem.title)
                .withProtectedURLResolver(() -> ProtectedURLHelper.buildProtectedWebLink(url, algoType))
                .build());
        if (activity instanceof DialogFragmentDelegate) {
            webFragment.setDialogFragmentDelegate((DialogFragmentDelegate) activity);
        }
        webFragment.show(activity.getSupportFragmentManager(), WEB_FRAGMENT_TAG);
        // The reference now points to the newest dialog, so isArticleDisplayed and a later reopen
        // refer to it.
        webFragmentWeakReference = new WeakReference<>(webFragment);
    }
}
