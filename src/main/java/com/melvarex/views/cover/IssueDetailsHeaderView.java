/*
 * fillViewWithData rebuilds the whole header from a HeaderViewAdapter: texts, an info line joined
 * from two availability flags, button visibility and colours, the download layer, and the cover,
 * which Glide loads with a thumbnail from placeHolderUrl. Presses on the cover and every button go
 * to one HeaderViewCallback held weakly and looked up at press time, so it can be set before or
 * after filling and the view never keeps the callback's owner alive. setMainActionText changes the
 * main button on its own between fills, and getCoverLayerView lets callers push download progress
 * without refilling.
 */
package com.melvarex.views.cover;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.TimestampGlideSignature;

import java.lang.ref.WeakReference;

/**
 * Head of the issue details page: the cover with its download layer, the title, the date, what
 * the issue offers, the main action button, then the extract, table of contents and share buttons
 * and the subscribe and sign-in buttons, each shown when its flag is set.
 */
public class IssueDetailsHeaderView extends LinearLayout {

    private ImageView coverImageView;
    private CoverLayerView coverLayerView;
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView infoTextView;
    private TextView mainActionButton;
    private TextView extractButton;
    private TextView tableOfContentsButton;
    private TextView shareButton;
    private TextView subscribeButton;
    private TextView signInButton;

    /**
     * Starts as an empty reference, so callback() returns null and presses do nothing until a
     * callback is set.
     */
    private WeakReference<HeaderViewCallback> headerViewCallbackWeakReference = new WeakReference<>(null);

    public IssueDetailsHeaderView(Context context) {
        super(context);
        initView();
    }

    public IssueDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.issue_details_header_view_layout, this, true);

        coverImageView = findViewById(R.id.header_cover_image_view);
        coverLayerView = findViewById(R.id.header_cover_layer_view);
        // The header's layer uses the medium text size.
        coverLayerView.setCoverSize(CoverSize.MEDIUM);
        titleTextView = findViewById(R.id.header_title_text_view);
        dateTextView = findViewById(R.id.header_date_text_view);
        infoTextView = findViewById(R.id.header_info_text_view);
        mainActionButton = findViewById(R.id.main_action_button);
        extractButton = findViewById(R.id.extract_button);
        tableOfContentsButton = findViewById(R.id.table_of_contents_button);
        shareButton = findViewById(R.id.share_button);
        subscribeButton = findViewById(R.id.subscribe_button);
        signInButton = findViewById(R.id.sign_in_button);

        // Each listener reads the callback when the press happens.
        coverImageView.setOnClickListener(v -> {
            if (callback() != null) callback().onCoverPressed();
        });
        mainActionButton.setOnClickListener(v -> {
            if (callback() != null) callback().onMainActionButtonPressed();
        });
        extractButton.setOnClickListener(v -> {
            if (callback() != null) callback().onExtractButtonPressed();
        });
        tableOfContentsButton.setOnClickListener(v -> {
            if (callback() != null) callback().onTableOfContentsButtonPressed();
        });
        shareButton.setOnClickListener(v -> {
            if (callback() != null) callback().onShareButtonPressed();
        });
        subscribeButton.setOnClickListener(v -> {
            if (callback() != null) callback().onSubscribeButtonPressed();
        });
        signInButton.setOnClickListener(v -> {
            if (callback() != null) callback().onSignInButtonPressed();
        });
    }

    /**
     * Null when no callback was set or when the weakly held one has been collected.
     */
    private HeaderViewCallback callback() {
        return headerViewCallbackWeakReference.get();
    }

    /** Kept weakly: the caller holds the callback. */
    public void setHeaderViewCallback(HeaderViewCallback headerViewCallback) {
        // Passing null clears the callback.
        headerViewCallbackWeakReference = new WeakReference<>(headerViewCallback);
    }

    public void fillViewWithData(HeaderViewAdapter adapter) {
        titleTextView.setText(adapter.title);
        dateTextView.setText(adapter.date);

        // With both flags the line reads reflow text · enrichment text, with one flag only its own
        // text, and with neither the line is hidden.
        final StringBuilder info = new StringBuilder();
        if (adapter.reflowAvailable) {
            info.append(getResources().getString(R.string.reflow_available));
        }
        if (adapter.enrichmentAvailable) {
            if (info.length() > 0) info.append(" · ");
            info.append(getResources().getString(R.string.enrichment_available));
        }
        infoTextView.setText(info);
        infoTextView.setVisibility(info.length() > 0 ? VISIBLE : GONE);

        // An unavailable action is passed as null, which hides the button; an available but empty
        // action hides it too.
        setMainActionText(adapter.mainActionAvailable ? adapter.mainAction : null);
        // The share button has no flag here and keeps the visibility set by the layout.
        extractButton.setVisibility(adapter.extractAvailable ? VISIBLE : GONE);
        tableOfContentsButton.setVisibility(adapter.tableOfContentsAvailable ? VISIBLE : GONE);
        subscribeButton.setVisibility(adapter.subscriptionAvailable ? VISIBLE : GONE);
        signInButton.setVisibility(adapter.signInAvailable ? VISIBLE : GONE);
        // -1 marks no colour of its own; since -1 as ARGB is opaque white, that exact white always
        // falls back to the default colour.
        colourButtons(adapter.actionButtonsColor != -1
                ? adapter.actionButtonsColor
                : ContextCompat.getColor(getContext(), R.color.header_button_default_color));

        // A null layer adapter shows no download; otherwise the layer keeps this adapter, so later
        // updates through getCoverLayerView write into it.
        coverLayerView.fillViewWithData(adapter.coverLayerViewAdapter);
        // Set on the cover image only, not on the whole header.
        coverImageView.setContentDescription(adapter.accessibilityDescription);

        // Without a URL, any Glide load already aimed at the image view is cleared first, so an
        // earlier cover cannot land over the placeholder.
        if (TextUtils.isEmpty(adapter.coverUrl)) {
            Glide.with(getContext().getApplicationContext()).clear(coverImageView);
            coverImageView.setImageResource(R.drawable.cover_placeholder);
            return;
        }
        // The signature ties the cache entry to coverTimestamp, so a new timestamp reloads the
        // cover at the same URL.
        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.cover_placeholder)
                .signature(new TimestampGlideSignature(adapter.coverTimestamp));
        // The thumbnail loads placeHolderUrl with the same timestamp signature and can show until
        // the full cover arrives; the spare URL and timestamp go only to the main request's
        // listener.
        Glide.with(getContext().getApplicationContext())
                .load(adapter.coverUrl)
                .listener(new ImageRequestListener(getContext())
                        .withImageView(coverImageView)
                        .withImageSpareUrl(adapter.coverSpareUrl)
                        .withImageTimestamp(adapter.coverTimestamp))
                .apply(options)
                .thumbnail(Glide.with(getContext().getApplicationContext())
                        .load(adapter.placeHolderUrl)
                        .apply(new RequestOptions().signature(new TimestampGlideSignature(adapter.coverTimestamp))))
                .into(coverImageView);
    }

    /** Shows the main action button with that text, or hides it for an empty text. */
    public void setMainActionText(String mainAction) {
        mainActionButton.setText(mainAction);
        // Null and empty text both hide the button.
        mainActionButton.setVisibility(TextUtils.isEmpty(mainAction) ? GONE : VISIBLE);
    }

    public CoverLayerView getCoverLayerView() {
        return coverLayerView;
    }

    /** The main button is filled with the colour; the others are outlined in it. */
    private void colourButtons(int color) {
        // 18 dp and 1.5 dp are turned into pixels for the screen density, e.g. at density 2 that
        // is 36 px and 3 px.
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        final int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());

        // A new drawable for each button on every call, so no two buttons share one mutable
        // background.
        final GradientDrawable filled = new GradientDrawable();
        filled.setCornerRadius(radius);
        filled.setColor(color);
        mainActionButton.setBackground(filled);

        // Outlined buttons get a white fill with stroke and text in the colour; the main button's
        // text colour is left as the layout sets it.
        for (TextView button : new TextView[]{extractButton, tableOfContentsButton, shareButton, subscribeButton, signInButton}) {
            final GradientDrawable outlined = new GradientDrawable();
            outlined.setCornerRadius(radius);
            outlined.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
            outlined.setStroke(stroke, color);
            button.setBackground(outlined);
            button.setTextColor(ColorStateList.valueOf(color));
        }
    }

    /**
     * Plain holder read in full on each fill; fields never set stay null, false, 0 or -1.
     */
    public static class HeaderViewAdapter {
        public String coverUrl;
        public String coverSpareUrl;
        /**
         * Loaded as the thumbnail of the cover request.
         */
        public String placeHolderUrl;
        public long coverTimestamp;
        /**
         * Null by default, unlike in IssueCoverViewAdapter; the layer then shows no download.
         */
        public CoverLayerView.CoverLayerViewAdapter coverLayerViewAdapter;
        public String title;
        public String date;
        public boolean enrichmentAvailable;
        public boolean reflowAvailable;
        public boolean extractAvailable;
        public boolean tableOfContentsAvailable;
        /**
         * Shown only when mainActionAvailable is true as well.
         */
        public String mainAction;
        public boolean mainActionAvailable;
        public boolean subscriptionAvailable;
        public boolean signInAvailable;
        /** ARGB colour of the buttons; -1 means no colour of its own. */
        public int actionButtonsColor = -1;
        public String accessibilityDescription;

        public HeaderViewAdapter() {
        }
    }

    /**
     * Each method is called from the click listener of the matching view, only while a callback is
     * set and still reachable.
     */
    public interface HeaderViewCallback {
        void onCoverPressed();

        void onExtractButtonPressed();

        void onTableOfContentsButtonPressed();

        void onShareButtonPressed();

        void onMainActionButtonPressed();

        void onSubscribeButtonPressed();

        void onSignInButtonPressed();
    }
}
