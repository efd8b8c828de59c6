/*
 * Shows one RSS entry as a fixed-size tile. Its height is the view's minimum height, and its width
 * is that height times GenericConst.GOLDEN_RATIO. fillViewWithData picks one of two looks. With an
 * image URL, the thumbnail fills the tile, the description is hidden, and the title sits at the
 * bottom on a transparent_grey background. Without one, the title and description stack from the
 * top in fontGrey text. A subscriber label appears at the top right when isLockVisible is set. The
 * children are found in onFinishInflate, so the tile must be inflated from XML before it is
 * filled. The nested holder wraps it for RecyclerView use.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvarex.model.GenericConst;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.Utils;
import com.melvarex.views.rss.RssWebItemViewAdapter;
import com.groupemarieclaire.cuisinevinfrance.R;

public class RssFeedItemView extends ViewGroup {
    private ImageView thumbImageView;
    private TextView subscriberTextView;
    private TextView titleTextView;
    private TextView descriptionTextView;

    public RssFeedItemView(Context context) {
        super(context);
    }

    public RssFeedItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RssFeedItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Done here because the XML children exist only once inflation has finished.
        thumbImageView = findViewById(R.id.thumb_image_view);
        subscriberTextView = findViewById(R.id.subscriber_text_view);
        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
    }

    //VIEW HOLDER
    public static class RssFeedItemViewHolder extends RecyclerView.ViewHolder {
        public RssFeedItemViewHolder(@NonNull RssFeedItemView itemView) {
            super(itemView);
        }

        public RssFeedItemView getRssFeedItemView() {
            // The cast holds because the holder's only constructor takes an RssFeedItemView.
            return (RssFeedItemView) itemView;
        }
    }

    //DATA
    public void fillViewWithData(RssWebItemViewAdapter rssWebItemViewAdapter) {
        // An empty URL hides the thumbnail, which also selects the text-only look below.
        if (Utils.isEmptyString(rssWebItemViewAdapter.imageUrl)) {
            thumbImageView.setVisibility(GONE);
        } else {
            thumbImageView.setVisibility(VISIBLE);

            // Posted, so the override reads the thumbnail's measured size when the task runs. The
            // placeholder shows until the image cross-fades in.
            post(() -> Glide.with(getContext().getApplicationContext())
                    .load(rssWebItemViewAdapter.imageUrl)
                    .listener(new ImageRequestListener(getContext()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.rectangle_placeholder)
                            .override(thumbImageView.getMeasuredWidth(), thumbImageView.getMeasuredHeight()))
                    .into(thumbImageView));
        }

        // The visibility was just set from the URL, so the description is shown, with its HTML
        // converted to text, only in tiles without a thumbnail.
        if (thumbImageView.getVisibility() == VISIBLE) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
            descriptionTextView.setText(Utils.textFromHtml(rssWebItemViewAdapter.description));
        }

        if (rssWebItemViewAdapter.isLockVisible) {
            subscriberTextView.setVisibility(VISIBLE);
        } else {
            subscriberTextView.setVisibility(GONE);
        }

        // Both the title's background and its text colour are set in each look, so a reused tile
        // never keeps the other look's colours.
        if (Utils.isEmptyString(rssWebItemViewAdapter.title)) {
            titleTextView.setVisibility(GONE);
        } else {
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(rssWebItemViewAdapter.title);
            if (thumbImageView.getVisibility() == VISIBLE) {
                titleTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_grey));
                titleTextView.setTextColor(Color.WHITE);
            } else {
                titleTextView.setBackgroundColor(Color.TRANSPARENT);
                titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.fontGrey));
            }
        }

        // The accessibility description applies to the whole tile.
        setContentDescription(rssWebItemViewAdapter.accessibilityDescription);
    }

    //MEASURE & LAYOUT
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored. The tile is always getMinimumHeight() tall and that
        // height times GOLDEN_RATIO wide, truncated to int. A zero minimum height gives a 0-by-0
        // tile.
        int h = getMinimumHeight();
        int w = (int) (h * GenericConst.GOLDEN_RATIO);

        if(subscriberTextView.getVisibility() == VISIBLE) {
            subscriberTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        if (thumbImageView.getVisibility() == VISIBLE) {
            thumbImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

        // Both branches give w, because the thumbnail is measured at exactly w.
        int maxUsableWidth = w;
        if (thumbImageView.getVisibility() == VISIBLE) {
            maxUsableWidth = thumbImageView.getMeasuredWidth();
        }

        if (titleTextView.getVisibility() == VISIBLE) {
            titleTextView.measure(MeasureSpec.makeMeasureSpec(maxUsableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        if (descriptionTextView.getVisibility() == VISIBLE) {
            // The description may take up to 95% of the width, for example 480 * 95 / 100 = 456.
            descriptionTextView.measure(MeasureSpec.makeMeasureSpec(maxUsableWidth * 95 / 100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentViewWidth = r - l;
        int viewHeight = b - t;

        // The thumbnail is placed first, because the label and title read its bounds below.
        if (thumbImageView.getVisibility() == VISIBLE) {
            // The thumbnail is centred horizontally and aligned to the bottom.
            int leftMargin = (currentViewWidth - thumbImageView.getMeasuredWidth()) / 2;
            int rightMargin = leftMargin + thumbImageView.getMeasuredWidth();
            int topMargin = viewHeight - thumbImageView.getMeasuredHeight();
            int bottomMargin = viewHeight;

            thumbImageView.layout(leftMargin, topMargin, rightMargin, bottomMargin);
        }

        if (subscriberTextView.getVisibility() == VISIBLE) {
            // The label is right-aligned to the tile, or to the thumbnail's right edge and top
            // edge when the thumbnail is shown.
            int rightMargin = currentViewWidth;
            int topMargin = 0;

            if(thumbImageView.getVisibility() == VISIBLE) {
                rightMargin = thumbImageView.getRight();
                topMargin = thumbImageView.getTop();
            }

            int leftMargin = rightMargin - subscriberTextView.getMeasuredWidth();
            int bottomMargin = topMargin + subscriberTextView.getMeasuredHeight();

            subscriberTextView.layout(leftMargin, topMargin, rightMargin, bottomMargin);
        }

        if (titleTextView.getVisibility() == VISIBLE) {
            // Without a thumbnail, the title starts 10dp below the label's bottom, or 10dp from
            // the top when the label is hidden. With a thumbnail, it is moved so its bottom
            // matches the thumbnail's bottom.
            int rightMargin = subscriberTextView.getVisibility() == VISIBLE ? subscriberTextView.getBottom() : 0;
            int topMargin = rightMargin + Utils.convertDpToPx(getContext(), 10);
            int bottomMargin = topMargin + titleTextView.getMeasuredHeight();

            if(thumbImageView.getVisibility() == VISIBLE) {
                bottomMargin = thumbImageView.getBottom();
                topMargin = bottomMargin - titleTextView.getMeasuredHeight();
            }

            // The title is centred. Its measured width equals the usable width, so it spans the
            // tile.
            int leftMargin = (currentViewWidth - titleTextView.getMeasuredWidth()) / 2;
            rightMargin = leftMargin + titleTextView.getMeasuredWidth();

            titleTextView.layout(leftMargin, topMargin, rightMargin, bottomMargin);
        }


        if (descriptionTextView.getVisibility() == VISIBLE) {
            int leftMargin = (currentViewWidth - descriptionTextView.getMeasuredWidth()) / 2;
            // Placed 5dp below the title, or below the label when the title is hidden.
            int topMargin = (titleTextView.getVisibility() == VISIBLE ? titleTextView.getBottom()
                    : subscriberTextView.getVisibility() == VISIBLE ? subscriberTextView.getBottom() : 0)
                    + Utils.convertDpToPx(getContext(), 5);

            // The description is centred horizontally and keeps its measured size, which may be
            // narrower than 95% of the width for short text.
            int rightMargin = leftMargin + descriptionTextView.getMeasuredWidth();
            int bottomMargin = topMargin + descriptionTextView.getMeasuredHeight();

            descriptionTextView.layout(leftMargin, topMargin, rightMargin, bottomMargin);
        }
    }
}
