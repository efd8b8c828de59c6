/*
 * Shows two images stacked on top of each other, each stretched to the exact size this group is
 * given. The two image views are looked up when the layout is inflated. fillViewWithData defers
 * loading until after a layout pass, and each image is then fetched through Glide at its view's
 * measured size and faded in.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Simple view showing two images with the same dimensions
 */
public class BannerItemView extends ViewGroup {

    private ImageView foregroundImageView;
    private ImageView backgroundImageView;

    public BannerItemView(Context context) {
        super(context);
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The constructors inflate nothing, so both image fields are set only when this view is
     * inflated from XML that contains both ids; otherwise they stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundImageView = findViewById(R.id.background_image_view);
        foregroundImageView = findViewById(R.id.foreground_image_view);
    }

    public void fillViewWithData(BannerItemViewAdapter adapter) {

        // The views haven't a size until you call this post method
        this.post(() -> {
            // Glide must not be called with a null context
            if (getContext() == null) {
                return;
            }

            loadImageAtUrlInImageView(adapter.backgroundImageUrl, backgroundImageView);
            loadImageAtUrlInImageView(adapter.foregroundImageUrl, foregroundImageView);
        });
    }

    /**
     * A URL that Utils.isEmptyString reports as empty leaves the image view untouched. The request
     * is resized to the view's measured width and height, which is why fillViewWithData posts
     * before calling this.
     */
    private void loadImageAtUrlInImageView(String imageUrl, ImageView imageView) {
        if (Utils.isEmptyString(imageUrl)) {
            return;
        }

        Glide.with(getContext())
                .load(imageUrl)
                .listener(new ImageRequestListener(getContext()).withImageView(imageView))
                .apply(new RequestOptions().override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight()))
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .into(imageView);
    }

    /**
     * Both children receive the exact width and height offered by the parent, so the parent has to
     * give this view a real height as well as a width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMeasureSpecToUse = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpecToUse = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        backgroundImageView.measure(widthMeasureSpecToUse, heightMeasureSpecToUse);

        foregroundImageView.measure(widthMeasureSpecToUse, heightMeasureSpecToUse);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both images are placed at the top-left corner at their full measured size, so they
        // overlap completely.
        int left = 0;
        int top = 0;
        int right;
        int bottom;

        right = left + backgroundImageView.getMeasuredWidth();
        bottom = top + backgroundImageView.getMeasuredHeight();

        backgroundImageView.layout(left, top, right, bottom);

        right = left + foregroundImageView.getMeasuredWidth();
        bottom = top + foregroundImageView.getMeasuredHeight();

        foregroundImageView.layout(left, top, right, bottom);
    }

    /**
     * Custom adapter containing the background and the foreground image urls
     */
    public static class BannerItemViewAdapter {

        public String backgroundImageUrl;
        public String foregroundImageUrl;
    }
}
