/*
 * Inflates store_more_offers_layout and forwards taps on its button to a weakly held callback. The
 * adapter has no fields, so there is nothing to fill.
 */
package com.melvarex.views.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * The "More offers" row at the end of the owned subscriptions.
 */
public class StoreMoreOffersView extends FrameLayout {

    /**
     * Empty until a callback is set, so early taps do nothing; taps are also dropped once the
     * callback has been collected.
     */
    private WeakReference<StoreMoreOffersViewCallback> callbackWeakReference = new WeakReference<>(null);

    public StoreMoreOffersView(Context context) {
        this(context, null);
    }

    public StoreMoreOffersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.store_more_offers_layout, this, true);
        // The callback is read at tap time, so setting it after construction is enough.
        findViewById(R.id.more_offers_button).setOnClickListener(v -> {
            StoreMoreOffersViewCallback callback = callbackWeakReference.get();
            if (callback != null) callback.onMoreOffersClicked();
        });
    }

    public void setStoreMoreOffersViewCallback(StoreMoreOffersViewCallback callback) {
        callbackWeakReference = new WeakReference<>(callback);
    }

    public static class StoreMoreOffersViewAdapter {
        public StoreMoreOffersViewAdapter() {
        }
    }

    public interface StoreMoreOffersViewCallback {
        void onMoreOffersClicked();
    }
}
