/*
 * Inflates sas_banner_layout into itself and keeps its text view. fillViewWithData sets that
 * view's content description from the banner's site, page and format identifiers.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * PLACEHOLDER for an ad banner: the ad service (and its SDK) can't be had here and is not
 * rebuilt, so this plain box only shows where the banner of the given site, page and format goes.
 */
public class SASBannerLayout extends FrameLayout {

    private final TextView placeholderTextView;

    public SASBannerLayout(Context context) {
        this(context, null);
    }

    public SASBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sas_banner_layout, this, true);
        placeholderTextView = findViewById(R.id.placeholder_text_view);
    }

    public void fillViewWithData(int siteId, String pageId, int formatId) {
        // Only the accessibility description changes. The three values fill the format arguments
        // of ad_placeholder_description in order.
        placeholderTextView.setContentDescription(
                getContext().getString(R.string.ad_placeholder_description, siteId, pageId, formatId));
    }
}
