/*
 * Shows a titled card with up to three stacked article rows and a "more" button; each row has an
 * optional thumbnail, tag, lock marker, title and time. Callers set the title and description,
 * register a callback, then pass a list to setFeedItemViewAdapterList. That method fills the rows
 * from the first three entries and hides the rows it has no entry for. Each row's fill method
 * posts a Glide request for its thumbnail and shows or hides each text field depending on whether
 * its text is empty. A tap on a row button reaches the callback with that row's fixed index 0, 1
 * or 2, and a tap on the more button goes to the plus handler.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvarex.model.GenericConst;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.Utils;
import com.melvarex.views.rss.RssFeedItemViewAdapter;
import com.google.android.material.card.MaterialCardView;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row is a fixed set of fields prefixed main, second and third. The index a row's button
 * reports is the list position used to fill that row, so changing either side alone breaks the
 * mapping.
 */
public class RssFeedVerticalView extends RelativeLayout {

    private TextView titleTextView;
    private MaterialCardView cardView;

    private Button mainArticleButton;
    private ImageView mainThumbImageView;
    private TextView mainSubscriberTextView;
    private TextView mainTagTextView;
    private TextView mainTitleTextView;
    private TextView mainTimeTextView;

    private Button secondArticleButton;
    private View firstSeparator;
    private ImageView secondThumbImageView;
    private TextView secondSubscriberTextView;
    private TextView secondTagTextView;
    private TextView secondTitleTextView;
    private TextView secondTimeTextView;

    private Button thirdArticleButton;
    private View secondSeparator;
    private ImageView thirdThumbImageView;
    private TextView thirdSubscriberTextView;
    private TextView thirdTagTextView;
    private TextView thirdTitleTextView;
    private TextView thirdTimeTextView;

    private View thirdSeparator;

    private Button moreButton;

    /**
     * Held weakly so this view does not keep its callback alive. The caller must keep its own
     * strong reference, or taps are dropped once the callback is collected.
     */
    private WeakReference<RssFeedVerticalViewCallback> rssFeedViewCallbackWeakReference;

    /**
     * Receives the entries passed to setFeedItemViewAdapterList; only the first three are
     * displayed.
     */
    private List<RssFeedItemViewAdapter> rssFeedItemViewAdapterList;

    public RssFeedVerticalView(Context context) {
        super(context);
        initView();
    }

    public RssFeedVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RssFeedVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout with this view as an attached root, so the findViewById lookups below
     * search the inflated children and must come after inflation. Ends with an empty list and a
     * weak reference to null, so neither field is null when setFeedItemViewAdapterList or a click
     * handler runs.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.overview_rss_feed_vertical_layout, this, true);

        titleTextView = findViewById(R.id.title_text_view);

        cardView = findViewById(R.id.card_view);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(Utils.convertDpToPx(getContext(), 1));
        cardView.setRadius(Utils.convertDpToPx(getContext(), 8));

        mainThumbImageView = findViewById(R.id.main_thumb_image_view);
        mainSubscriberTextView = findViewById(R.id.main_subscriber_text_view);
        mainTagTextView = findViewById(R.id.main_tag_text_view);
        mainTitleTextView = findViewById(R.id.main_title_text_view);
        mainTimeTextView = findViewById(R.id.main_time_text_view);

        firstSeparator = findViewById(R.id.separator_line_view_1);

        secondThumbImageView = findViewById(R.id.second_thumb_image_view);
        secondSubscriberTextView = findViewById(R.id.second_subscriber_text_view);
        secondTagTextView = findViewById(R.id.second_tag_text_view);
        secondTitleTextView = findViewById(R.id.second_title_text_view);
        secondTimeTextView = findViewById(R.id.second_time_text_view);

        secondSeparator = findViewById(R.id.separator_line_view_2);

        thirdThumbImageView = findViewById(R.id.third_thumb_image_view);
        thirdSubscriberTextView = findViewById(R.id.third_subscriber_text_view);
        thirdTagTextView = findViewById(R.id.third_tag_text_view);
        thirdTitleTextView = findViewById(R.id.third_title_text_view);
        thirdTimeTextView = findViewById(R.id.third_time_text_view);

        thirdSeparator = findViewById(R.id.separator_line_view_3);

        moreButton = findViewById(R.id.more_button);

        mainArticleButton = findViewById(R.id.main_article_button);
        secondArticleButton = findViewById(R.id.second_article_button);
        thirdArticleButton = findViewById(R.id.third_article_button);

        // The listener fields are instance initializers. They run after super() and before the
        // constructor body calls initView, so they are already non-null here even though they are
        // declared at the bottom of the class.
        moreButton.setOnClickListener(onMoreButtonClicked);
        mainArticleButton.setOnClickListener(onMainArticleButtonClicked);
        secondArticleButton.setOnClickListener(onSecondArticleButtonClicked);
        thirdArticleButton.setOnClickListener(onThirdArticleButtonClicked);

        rssFeedItemViewAdapterList = new ArrayList<>();

        rssFeedViewCallbackWeakReference = new WeakReference<>(null);
    }

    public void setRssFeedViewCallback(RssFeedVerticalViewCallback rssFeedVerticalViewCallback) {
        rssFeedViewCallbackWeakReference = new WeakReference<>(rssFeedVerticalViewCallback);
    }

    /**
     * An empty title leaves whatever text the layout already holds instead of clearing it.
     */
    public void setTitle(String title) {
        if (!Utils.isEmptyString(title)) {
            titleTextView.setText(title);
        }
    }

    /**
     * Empty text hides the field entirely so the row collapses around it. Non-empty text re-shows
     * a field that an earlier bind hid.
     */
    private void bindDataToTextView(String text, TextView textView) {
        if (Utils.isEmptyString(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Binds an entry to the top row. The box size comes from the image view's width at call time,
     * and the Glide request is posted so it runs on a later pass of the message queue. Glide is
     * given the application context, so the request follows the app lifecycle rather than the
     * activity's. The image cross-fades in, resized to the computed box.
     */
    public void fillMainArticleWithData(RssFeedItemViewAdapter rssFeedItemViewAdapter) {
        if (Utils.isEmptyString(rssFeedItemViewAdapter.imageUrl)) {
            mainThumbImageView.setVisibility(GONE);
        } else {
            mainThumbImageView.setVisibility(VISIBLE);
            int imageWidth = mainThumbImageView.getWidth();
            // Height follows the golden ratio, capped in landscape to 60% of the screen height
            int imageHeight = (int) (imageWidth / GenericConst.GOLDEN_RATIO);
            // Example on a landscape display 1000 pixels tall: the cap is (int)(1000 * 0.6) = 600.
            // A computed height of 700 becomes 600, while 500 is kept; in portrait no cap applies.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && imageHeight > (int) (getResources().getDisplayMetrics().heightPixels * 0.6)) {
                imageHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
            }

            // A flat grey rectangle sized to the target box serves as the placeholder, so the row
            // shows a box of the final size while loading. The other two rows use a drawable
            // resource instead.
            ShapeDrawable colorBackground = new ShapeDrawable();
            colorBackground.setShape(new RectShape());
            colorBackground.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.gainsboro_grey));
            colorBackground.setBounds(0, 0, imageWidth, imageHeight);
            // Copied into an effectively final local because the lambda cannot capture imageHeight,
            // which is reassigned above.
            final int finalImageHeight = imageHeight;
            post(() -> Glide.with(getContext().getApplicationContext())
                    .load(rssFeedItemViewAdapter.imageUrl)
                    .listener(new ImageRequestListener(getContext()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().placeholder(colorBackground)
                            .override(imageWidth, finalImageHeight))
                    .into(mainThumbImageView));
        }

        bindDataToTextView(rssFeedItemViewAdapter.tag, mainTagTextView);

        // The lock marker carries no text; only the entry's flag decides whether it shows.
        mainSubscriberTextView.setVisibility(rssFeedItemViewAdapter.isLockVisible ? VISIBLE : GONE);
        // The title is set even when empty. Unlike tag and time, it is never hidden here, and a
        // row hidden by a shorter list comes back with its title, button and separator.
        mainTitleTextView.setText(rssFeedItemViewAdapter.title);
        mainTitleTextView.setVisibility(VISIBLE);
        mainArticleButton.setVisibility(VISIBLE);
        firstSeparator.setVisibility(VISIBLE);

        bindDataToTextView(rssFeedItemViewAdapter.time, mainTimeTextView);
    }

    /**
     * Binds like the top row but for list position 1. The height is not capped in landscape, so
     * this thumbnail keeps the full width-derived height there, and the placeholder is a drawable
     * resource.
     */
    public void fillSecondArticleWithData(RssFeedItemViewAdapter rssFeedItemViewAdapter) {
        if (Utils.isEmptyString(rssFeedItemViewAdapter.imageUrl)) {
            secondThumbImageView.setVisibility(GONE);
        } else {
            secondThumbImageView.setVisibility(VISIBLE);
            int imageWidth = secondThumbImageView.getWidth();
            int imageHeight = (int) (imageWidth / GenericConst.GOLDEN_RATIO);
            post(() -> Glide.with(getContext().getApplicationContext())
                    .load(rssFeedItemViewAdapter.imageUrl)
                    .listener(new ImageRequestListener(getContext()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().placeholder(R.drawable.rectangle_placeholder)
                            .override(imageWidth, imageHeight))
                    .into(secondThumbImageView));
        }

        bindDataToTextView(rssFeedItemViewAdapter.tag, secondTagTextView);

        secondSubscriberTextView.setVisibility(rssFeedItemViewAdapter.isLockVisible ? VISIBLE : GONE);
        secondTitleTextView.setText(rssFeedItemViewAdapter.title);
        secondTitleTextView.setVisibility(VISIBLE);
        secondArticleButton.setVisibility(VISIBLE);
        secondSeparator.setVisibility(VISIBLE);

        bindDataToTextView(rssFeedItemViewAdapter.time, secondTimeTextView);
    }

    /**
     * Binds list position 2 the same way as fillSecondArticleWithData, writing to the third row's
     * views and its separator.
     */
    public void fillThirdArticleWithData(RssFeedItemViewAdapter rssFeedItemViewAdapter) {
        if (Utils.isEmptyString(rssFeedItemViewAdapter.imageUrl)) {
            thirdThumbImageView.setVisibility(GONE);
        } else {
            thirdThumbImageView.setVisibility(VISIBLE);
            int imageWidth = thirdThumbImageView.getWidth();
            int imageHeight = (int) (imageWidth / GenericConst.GOLDEN_RATIO);
            post(() -> Glide.with(getContext().getApplicationContext())
                    .load(rssFeedItemViewAdapter.imageUrl)
                    .listener(new ImageRequestListener(getContext()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().placeholder(R.drawable.rectangle_placeholder)
                            .override(imageWidth, imageHeight))
                    .into(thirdThumbImageView));
        }

        bindDataToTextView(rssFeedItemViewAdapter.tag, thirdTagTextView);

        thirdSubscriberTextView.setVisibility(rssFeedItemViewAdapter.isLockVisible ? VISIBLE : GONE);
        thirdTitleTextView.setText(rssFeedItemViewAdapter.title);
        thirdTitleTextView.setVisibility(VISIBLE);
        thirdArticleButton.setVisibility(VISIBLE);
        thirdSeparator.setVisibility(VISIBLE);

        bindDataToTextView(rssFeedItemViewAdapter.time, thirdTimeTextView);
    }

    /**
     * An empty description leaves any existing content description unchanged.
     */
    public void setAccessibilityDescription(String description) {
        if (!Utils.isEmptyString(description)) {
            this.setContentDescription(description);
        }
    }

    /**
     * Replaces the view's list with the given entries, then shows or hides each row by list size.
     * For example, two entries fill the top and second rows and hide every view of the third,
     * including its button, so GONE keeps it from receiving taps. Entries past the third are kept
     * but not displayed, and a null list throws from addAll before any row changes.
     */
    public void setFeedItemViewAdapterList(List<RssFeedItemViewAdapter> rssFeedItemViewAdapterList) {
        if (!this.rssFeedItemViewAdapterList.isEmpty()) {
            this.rssFeedItemViewAdapterList.clear();
        }

        this.rssFeedItemViewAdapterList.addAll(rssFeedItemViewAdapterList);

        if (rssFeedItemViewAdapterList.size() > 0) {
            fillMainArticleWithData(rssFeedItemViewAdapterList.get(0));
        } else {
            // With no entries every view of the top row is hidden, including the title, which the
            // fill method never hides on its own.
            mainThumbImageView.setVisibility(GONE);
            mainSubscriberTextView.setVisibility(GONE);
            mainTagTextView.setVisibility(GONE);
            mainTitleTextView.setVisibility(GONE);
            mainTimeTextView.setVisibility(GONE);
            mainArticleButton.setVisibility(GONE);
            firstSeparator.setVisibility(GONE);
        }

        if (rssFeedItemViewAdapterList.size() > 1) {
            fillSecondArticleWithData(rssFeedItemViewAdapterList.get(1));
        } else {
            secondThumbImageView.setVisibility(GONE);
            secondSubscriberTextView.setVisibility(GONE);
            secondTagTextView.setVisibility(GONE);
            secondTitleTextView.setVisibility(GONE);
            secondTimeTextView.setVisibility(GONE);
            secondArticleButton.setVisibility(GONE);
            secondSeparator.setVisibility(GONE);
        }

        if (rssFeedItemViewAdapterList.size() > 2) {
            fillThirdArticleWithData(rssFeedItemViewAdapterList.get(2));
        } else {
            thirdThumbImageView.setVisibility(GONE);
            thirdSubscriberTextView.setVisibility(GONE);
            thirdTagTextView.setVisibility(GONE);
            thirdTitleTextView.setVisibility(GONE);
            thirdTimeTextView.setVisibility(GONE);
            thirdArticleButton.setVisibility(GONE);
            thirdSeparator.setVisibility(GONE);
        }
    }

    /**
     * Forwards a tap to onPlusButtonClicked; if no callback was set or it has been collected, the
     * tap does nothing.
     */
    private final View.OnClickListener onMoreButtonClicked = v -> {
        if (rssFeedViewCallbackWeakReference.get() == null) {
            return;
        }

        rssFeedViewCallbackWeakReference.get().onPlusButtonClicked();
    };

    /**
     * Index 0 is the list position that setFeedItemViewAdapterList gave to
     * fillMainArticleWithData, so the owner can look the entry up in the same list.
     */
    private final View.OnClickListener onMainArticleButtonClicked = v -> {
        if (rssFeedViewCallbackWeakReference.get() == null) {
            return;
        }

        rssFeedViewCallbackWeakReference.get().onItemClickedAtIndex(0);
    };

    private final View.OnClickListener onSecondArticleButtonClicked = v -> {
        if (rssFeedViewCallbackWeakReference.get() == null) {
            return;
        }

        rssFeedViewCallbackWeakReference.get().onItemClickedAtIndex(1);
    };

    private final View.OnClickListener onThirdArticleButtonClicked = v -> {
        if (rssFeedViewCallbackWeakReference.get() == null) {
            return;
        }

        rssFeedViewCallbackWeakReference.get().onItemClickedAtIndex(2);
    };

    /**
     * Implemented by the owner to react to taps; the row buttons only ever report indexes 0 to 2.
     */
    public interface RssFeedVerticalViewCallback {
        /**
         * Callback method invoked when user clicks on an article at the specified index
         *
         * @param index index of article
         */
        void onItemClickedAtIndex(int index);

        /**
         * Callback method invoked when user clicks on plus button
         */
        void onPlusButtonClicked();
    }
}
