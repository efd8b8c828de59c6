/*
 * Inflates a layout with three cover slots, a description and a subscribe button, and fills it
 * from an adapter whose fields come in triples, one triple per slot. fillViewWithData hands each
 * slot's main URL, spare URL and timestamp to loadCover, which chooses what Glide loads;
 * setDescription only sets text. A tap on the button goes to whatever callback is set at that
 * moment and is dropped while none is set.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Promo card of the home screen: three fanned covers, a description and a subscribe button that
 * opens the store.
 */
public class SubscriptionHighlightView extends FrameLayout {

    private final ImageView[] coverImageViews;
    private final TextView descriptionTextView;
    /**
     * Held strongly: the delegate passes a lambda nothing else keeps.
     */
    private SubscriptionHighlightViewCallback subscriptionHighlightViewCallback;

    public SubscriptionHighlightView(Context context) {
        this(context, null);
    }

    public SubscriptionHighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.subscription_highlight_layout, this, true);
        // Indexes 0 to 2 of this array match the adapter's _1 to _3 fields.
        coverImageViews = new ImageView[]{findViewById(R.id.cover_image_view_1), findViewById(R.id.cover_image_view_2),
                findViewById(R.id.cover_image_view_3)};
        descriptionTextView = findViewById(R.id.description_text_view);
        findViewById(R.id.subscribe_button).setOnClickListener(v -> {
            // The field is read at tap time, so a callback set after construction still receives
            // taps.
            if (subscriptionHighlightViewCallback != null) subscriptionHighlightViewCallback.onSubscribeButtonClicked();
        });
    }

    public void fillViewWithData(SubscriptionHighlightViewAdapter adapter) {
        loadCover(coverImageViews[0], adapter.coverUrl_1, adapter.coverSpareUrl_1, adapter.coverTimestamp_1);
        loadCover(coverImageViews[1], adapter.coverUrl_2, adapter.coverSpareUrl_2, adapter.coverTimestamp_2);
        loadCover(coverImageViews[2], adapter.coverUrl_3, adapter.coverSpareUrl_3, adapter.coverTimestamp_3);
    }

    public void setDescription(String description) {
        descriptionTextView.setText(description);
    }

    public void setSubscriptionHighlightViewCallback(SubscriptionHighlightViewCallback callback) {
        subscriptionHighlightViewCallback = callback;
    }

    /**
     * A slot with no cover stays hidden; a cover that fails loads from its spare URL.
     */
    private void loadCover(ImageView imageView, String url, String spareUrl, long timestamp) {
        // INVISIBLE rather than GONE, so an empty slot keeps its room in the fanned layout.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(spareUrl)) {
            imageView.setVisibility(INVISIBLE);
            return;
        }
        imageView.setVisibility(VISIBLE);
        // The signature is part of Glide's cache key, so a new timestamp reloads an image even
        // when its URL is unchanged.
        ObjectKey signature = new ObjectKey(timestamp);
        // When only the spare URL exists, the spare URL is loaded as the main request.
        RequestBuilder<Drawable> request = Glide.with(imageView).load(TextUtils.isEmpty(url) ? spareUrl : url)
                .signature(signature).placeholder(R.drawable.cover_placeholder);
        // A fallback is added only when both URLs exist; with just one of them, a failed load has
        // no second source to try.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(spareUrl)) {
            request = request.error(Glide.with(imageView).load(spareUrl).signature(signature));
        }
        request.into(imageView);
    }

    /**
     * Slot n of the view takes coverUrl_n, coverSpareUrl_n and coverTimestamp_n; a slot where both
     * URLs are empty is hidden.
     */
    public static class SubscriptionHighlightViewAdapter {
        public SubscriptionHighlightViewAdapter() {
        }
        public String coverSpareUrl_1;
        public String coverSpareUrl_2;
        public String coverSpareUrl_3;
        public long coverTimestamp_1;
        public long coverTimestamp_2;
        public long coverTimestamp_3;
        public String coverUrl_1;
        public String coverUrl_2;
        public String coverUrl_3;
    }

    public interface SubscriptionHighlightViewCallback {
        void onSubscribeButtonClicked();
    }
}
