/*
 * Shows an optional title and a list of rows inflated from web_link_item_layout, rebuilt from
 * scratch on every fillViewWithData. Each row's click listener keeps the row's index and calls
 * onWebLinkClicked. That method looks up the callback through a weak reference and the identifier
 * from this view's tag at tap time, so both can be set before or after the data.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A title above one row per link (icon and label). A tap on a row reports the identifier tagged on
 * this view under R.string.view_tag_key and the row's index, in the order the links were added.
 */
public class WebLinksView extends LinearLayout {

    private TextView titleTextView;
    private LinearLayout linksLayout;

    /**
     * Starts as an empty reference, so taps before a callback is set are ignored instead of
     * failing.
     */
    private WeakReference<WebLinksViewCallback> webLinksViewCallbackWeakReference = new WeakReference<>(null);

    public WebLinksView(Context context) {
        super(context);
        initView();
    }

    public WebLinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.overview_web_links_layout, this, true);

        titleTextView = findViewById(R.id.title_text_view);
        linksLayout = findViewById(R.id.links_layout);
    }

    /**
     * Held weakly: the owner keeps the callback in a field.
     */
    public void setWebLinksViewCallback(WebLinksViewCallback webLinksViewCallback) {
        webLinksViewCallbackWeakReference = new WeakReference<>(webLinksViewCallback);
    }

    public void fillViewWithData(WebLinksViewAdapter adapter) {
        titleTextView.setText(adapter.title);
        // An empty title hides the title view entirely, so it takes no room.
        titleTextView.setVisibility(Utils.isEmptyString(adapter.title) ? GONE : VISIBLE);

        // Clearing first stops repeated calls from stacking rows.
        linksLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < adapter.webLinks.size(); i++) {
            final int webLinkIndex = i;
            final String[] webLink = adapter.webLinks.get(i);

            // Inflated with the container as parent so it gets that container's layout params, but
            // not attached, because addView below does the attaching.
            View row = inflater.inflate(R.layout.web_link_item_layout, linksLayout, false);
            ((TextView) row.findViewById(R.id.label_text_view)).setText(webLink[1]);

            ImageView iconImageView = row.findViewById(R.id.icon_image_view);
            // With no icon URL nothing is loaded, and the newly inflated icon view keeps whatever
            // the layout gives it.
            if (!Utils.isEmptyString(webLink[0])) {
                Glide.with(getContext())
                        .load(webLink[0])
                        .listener(new ImageRequestListener(getContext()))
                        .apply(new RequestOptions().placeholder(R.drawable.square_placeholder))
                        .into(iconImageView);
            }

            // The index follows addWebLink's insertion order; for example, the third link added
            // reports 2.
            row.setOnClickListener(view -> onWebLinkClicked(webLinkIndex));
            linksLayout.addView(row);
        }
    }

    private void onWebLinkClicked(int webLinkIndex) {
        WebLinksViewCallback callback = webLinksViewCallbackWeakReference.get();
        if (callback == null) {
            return;
        }
        // With no tag set, the empty string is sent as the identifier.
        Object tag = getTag(R.string.view_tag_key);
        callback.onWebLinkClicked(tag == null ? "" : tag.toString(), webLinkIndex);
    }

    public static class WebLinksViewAdapter {
        public String title;

        // {iconURL, label} per link, in insertion order.
        private final List<String[]> webLinks = new ArrayList<>();

        public WebLinksViewAdapter() {
        }

        /**
         * The pair is stored as {iconURL, label}; fillViewWithData reads index 0 as the icon and
         * index 1 as the label.
         */
        public void addWebLink(String iconURL, String label) {
            webLinks.add(new String[]{iconURL, label});
        }
    }

    public interface WebLinksViewCallback {
        void onWebLinkClicked(String identifier, int webLinkIndex);
    }
}
