/*
 * Builds a highlight card from a BannerWidgetAdapter and forwards taps to a weakly held callback.
 * initView inflates the layout, sets the primary colour as the default background and puts one
 * listener on both the card and its button. fillViewWithData then overrides text, colours and
 * images only where the adapter gives a usable value. The identifier sent to the callback is read
 * from the card's tag at tap time, so whoever fills the card must also set that tag.
 */
package com.melvarex.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * Highlight card: a coloured or pictured background, an optional icon, a text and a button. A tap
 * anywhere on the card reports the identifier tagged on it under R.string.view_tag_key.
 */
public class BannerWidget extends FrameLayout {

    private ImageView backgroundImageView;
    private ImageView iconImageView;
    private TextView textView;
    private TextView actionButton;

    /**
     * An empty reference until a callback is set, so taps before then do nothing.
     */
    private WeakReference<BannerWidgetCallback> bannerWidgetCallbackWeakReference = new WeakReference<>(null);

    public BannerWidget(Context context) {
        super(context);
        initView();
    }

    public BannerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.overview_banner_widget_layout, this, true);

        backgroundImageView = findViewById(R.id.background_image_view);
        iconImageView = findViewById(R.id.icon_image_view);
        textView = findViewById(R.id.text_view);
        actionButton = findViewById(R.id.action_button);

        // This is the default background, kept whenever the adapter's backgroundColor is empty or
        // cannot be parsed.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        // onClickListener is a field initialiser, and field initialisers run before the
        // constructor body calls initView, so the listener is already set at this point.
        setOnClickListener(onClickListener);
        actionButton.setOnClickListener(onClickListener);
    }

    /**
     * Held weakly: the owner keeps the callback in a field.
     */
    public void setBannerWidgetCallback(BannerWidgetCallback bannerWidgetCallback) {
        bannerWidgetCallbackWeakReference = new WeakReference<>(bannerWidgetCallback);
    }

    public void fillViewWithData(BannerWidgetAdapter adapter) {
        textView.setText(adapter.text);
        setContentDescription(adapter.text);

        // An empty title leaves the button's current text, which on a new card is the text from
        // the layout.
        if (!Utils.isEmptyString(adapter.buttonTitle)) {
            actionButton.setText(adapter.buttonTitle);
        }

        // A colour is applied only when it parses. An empty or unreadable value keeps whatever
        // colour the view already has, which on a reused card is the previous fill's colour.
        Integer textColor = parseColor(adapter.textColor);
        if (textColor != null) {
            textView.setTextColor(textColor);
        }

        Integer backgroundColor = parseColor(adapter.backgroundColor);
        if (backgroundColor != null) {
            setBackgroundColor(backgroundColor);
        }

        // Each image view is hidden when its URL is empty; otherwise it is made visible and Glide
        // loads the image into it with an ImageRequestListener attached.
        if (Utils.isEmptyString(adapter.iconURL)) {
            iconImageView.setVisibility(GONE);
        } else {
            iconImageView.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load(adapter.iconURL)
                    .listener(new ImageRequestListener(getContext()))
                    .into(iconImageView);
        }

        if (Utils.isEmptyString(adapter.backgroundURL)) {
            backgroundImageView.setVisibility(GONE);
        } else {
            backgroundImageView.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load(adapter.backgroundURL)
                    .listener(new ImageRequestListener(getContext()))
                    .into(backgroundImageView);
        }
    }

    /**
     * "#RRGGBB" / "#AARRGGBB" (or a colour name); null for an empty or unreadable value, which
     * keeps the default colour.
     */
    private static Integer parseColor(String color) {
        // Checked before parsing because Color.parseColor cannot read an empty string.
        if (Utils.isEmptyString(color)) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed, so " #FFFFFF " still parses. An unknown name or an
            // unsupported length such as "#FFF" throws IllegalArgumentException and returns null.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Shared by the card and its button, so both report the same identifier. Taps are ignored
     * while no callback is set or after the callback has been collected.
     */
    private final OnClickListener onClickListener = (View view) -> {
        BannerWidgetCallback callback = bannerWidgetCallbackWeakReference.get();
        if (callback == null) {
            return;
        }
        // The tag is read from the card itself, not from the clicked view, so a tap on the button
        // reports the card's tag; a missing tag is sent as an empty string.
        Object tag = getTag(R.string.view_tag_key);
        callback.onBannerWidgetClicked(tag == null ? "" : tag.toString());
    };

    public static class BannerWidgetAdapter {
        public String text;
        public String buttonTitle;
        public String iconURL;
        /** Colour string, e.g. "#FFFFFF"; empty keeps white text. */
        public String textColor;
        /** Colour string, e.g. "#8E1B3A"; empty keeps the primary colour. */
        public String backgroundColor;
        public String backgroundURL;

        public BannerWidgetAdapter() {
        }
    }

    public interface BannerWidgetCallback {
        void onBannerWidgetClicked(String identifier);
    }
}
