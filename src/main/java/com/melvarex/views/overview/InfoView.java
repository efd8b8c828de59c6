/*
 * Shows a block of description text above an action button, optionally with a square image behind
 * them, and reports button taps to a weakly held InfoViewCallback. Callers pass an InfoViewAdapter
 * to fillViewWithData, which sets the texts at once and posts the image load, so the Glide size
 * override reads the image view's measured size when the posted task runs. onMeasure sizes the
 * children from the offered width, or the height in landscape, and makes this view square.
 * onLayout centres the text-and-button block vertically and anchors the image so its bottom sits
 * at the button's mid-height.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarex.model.GenericConst;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

public class InfoView extends ViewGroup {
    private TextView descriptionTextView;
    private ImageView backgroundImageView;
    private TextView actionButtonTextView;
    /**
     * Set to a reference to null in initView, so the click listener can call get() before any
     * callback is set. The weak hold means this view does not keep the callback alive.
     */
    private WeakReference<InfoViewCallback> infoViewCallbackWeakReference;

    public interface InfoViewCallback {
        void onButtonClicked(String buttonTag);
    }

    /**
     * The view must carry a tag under R.string.view_tag_key before the button is tapped, since
     * toString() is called on that tag. If the callback is gone, the tap is ignored.
     */
    private final OnClickListener onClickListener = view -> {
      if (infoViewCallbackWeakReference.get() != null) {
          infoViewCallbackWeakReference.get().onButtonClicked(getTag(R.string.view_tag_key).toString());
      }
    };

    public void setInfoViewCallback(InfoViewCallback infoViewCallback) {
        this.infoViewCallbackWeakReference = new WeakReference<>(infoViewCallback);
    }

    /**
     * Plain data for fillViewWithData. An empty buttonTitle keeps the button's current text, and
     * an empty backgroundURL skips the image load.
     */
    public static class InfoViewAdapter {
        public String description;
        public String buttonTitle;
        public String backgroundURL;
    }

    public InfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public InfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InfoView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Attaching to this view makes the layout's views direct children, which onMeasure and
        // onLayout size and place by hand.
        LayoutInflater.from(getContext()).inflate(R.layout.overview_info_layout, this, true);

        descriptionTextView = findViewById(R.id.description_text_view);
        backgroundImageView = findViewById(R.id.background_image_view);
        actionButtonTextView = findViewById(R.id.action_button);

        actionButtonTextView.setOnClickListener(onClickListener);

        infoViewCallbackWeakReference = new WeakReference<>(null);
    }

    public void fillViewWithData(InfoViewAdapter infoViewAdapter) {
        descriptionTextView.setText(infoViewAdapter.description);

        // An empty title leaves the text from the layout or an earlier fill in place.
        if (!Utils.isEmptyString(infoViewAdapter.buttonTitle)) {
            actionButtonTextView.setText(infoViewAdapter.buttonTitle);
        }

        // Posted to the view's queue, so the override uses whatever width and height the image
        // view has been measured at when the task runs.
        post(() -> {
            if (!Utils.isEmptyString(infoViewAdapter.backgroundURL)) {
                backgroundImageView.setVisibility(VISIBLE);
                Glide.with(getContext().getApplicationContext())
                        .load(infoViewAdapter.backgroundURL)
                        .listener(new ImageRequestListener(getContext()))
                        .apply(new RequestOptions().override(backgroundImageView.getMeasuredWidth(), backgroundImageView.getMeasuredHeight()))
                        .into(backgroundImageView);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A scrolling parent offers no height: the screen's stands for it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = getResources().getDisplayMetrics().heightPixels;
        }

        // Worked example: a portrait width of 1080 gives 1080 * 8 / 10 = 864. In landscape the
        // height replaces the width in the same formula.
        int maxViewSize = width * 8 /10;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxViewSize = height * 8 /10;
        }
        int maxTextWidth = maxViewSize;

        // On tablets the text column is narrowed further by dividing by GenericConst.GOLDEN_RATIO
        // and truncating to int.
        if (getResources().getBoolean(R.bool.deviceIsATablet)) {
            maxTextWidth = (int) (maxViewSize / GenericConst.GOLDEN_RATIO);
        }

        // AT_MOST lets short text take less than maxTextWidth. The unspecified height lets it wrap
        // to as many lines as needed.
        descriptionTextView.measure(MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        actionButtonTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The image is measured only while visible. It is a square whose side is half the width
        // (half the height in landscape), for example 1080 / 2 = 540, and it is shrunk by the
        // golden ratio on tablets.
        if (backgroundImageView.getVisibility() == VISIBLE) {
            int imageViewSize = width / 2;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageViewSize = height / 2;
            }

            if (getResources().getBoolean(R.bool.deviceIsATablet)) {
                imageViewSize = (int) (imageViewSize / GenericConst.GOLDEN_RATIO);
            }

            backgroundImageView.measure(MeasureSpec.makeMeasureSpec(imageViewSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageViewSize, MeasureSpec.EXACTLY));
        }

        // The view is made square: its side is the width in portrait and the height in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = height;
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = r - l;
        int viewHeight = b - t;

        // Worked example at 3 px per dp: text 200 and button 100 plus 40dp (120) gives 420. In a
        // 1080-tall view that yields a top margin of (1080 - 420) / 2 = 330.
        int actionsHeight = descriptionTextView.getMeasuredHeight() + actionButtonTextView.getMeasuredHeight() + Utils.convertDpToPx(getContext(), 40);

        int topMargin = (viewHeight - actionsHeight) / 2;
        int leftMargin = (viewWidth - descriptionTextView.getMeasuredWidth()) / 2;
        descriptionTextView.layout(leftMargin, topMargin, leftMargin + descriptionTextView.getMeasuredWidth(), topMargin + descriptionTextView.getMeasuredHeight());

        // The button goes 20dp below the text. In the example that is 330 + 200 + 60 = 590.
        topMargin = descriptionTextView.getBottom() + Utils.convertDpToPx(getContext(), 20);
        leftMargin = (viewWidth - actionButtonTextView.getMeasuredWidth()) / 2;
        actionButtonTextView.layout(leftMargin, topMargin, leftMargin + actionButtonTextView.getMeasuredWidth(), topMargin + actionButtonTextView.getMeasuredHeight());

        if (backgroundImageView.getVisibility() == VISIBLE) {
            leftMargin = (viewWidth - backgroundImageView.getMeasuredWidth()) / 2;
            int rightMargin = leftMargin + backgroundImageView.getMeasuredWidth();
            // The image's bottom is the button's vertical middle. Its top is that point minus the
            // image height, so the image extends upward behind the text. Example: 590 + 50 = 640
            // as the bottom, and with a 540 side the top is 100.
            int bottomMargin = actionButtonTextView.getTop() + actionButtonTextView.getMeasuredHeight() / 2;
            topMargin = bottomMargin - backgroundImageView.getMeasuredHeight();
            backgroundImageView.layout(leftMargin, topMargin, rightMargin, bottomMargin);
        }
    }
}
