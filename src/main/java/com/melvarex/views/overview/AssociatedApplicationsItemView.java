/*
 * Lays out one row about an associated application: a square icon on the left, centred vertically,
 * with a title and a description stacked to its right. The children are looked up after inflation.
 * fillViewWithData binds the texts and loads the icon with Glide once the icon has a size.
 * onMeasure and onLayout size and place the three children by hand.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

public class AssociatedApplicationsItemView extends ViewGroup {

    private ImageView iconImageView;

    private TextView titleTextView, descriptionTextView;

    public AssociatedApplicationsItemView(Context context) {
        super(context);
    }

    public AssociatedApplicationsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssociatedApplicationsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are found only when inflation finishes, so these fields stay null for an
        // instance built in code without inflated children.
        this.iconImageView = findViewById(R.id.icon_image_view);
        this.titleTextView = findViewById(R.id.title_text_view);
        this.descriptionTextView = findViewById(R.id.description_text_view);
    }

    public void fillViewWithData(AssociatedApplicationsItemViewAdapter adapter) {
        this.titleTextView.setText(adapter.title);
        this.descriptionTextView.setText(adapter.description);

        // Posted so the icon's measured size is known for the Glide override, since before a
        // measure pass both values may be zero.
        post(() -> Glide.with(getContext().getApplicationContext())
                .load(adapter.iconURL)
                .listener(new ImageRequestListener(getContext()))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.square_placeholder)
                        .override(this.iconImageView.getMeasuredWidth(), this.iconImageView.getMeasuredHeight()))
                .into(this.iconImageView));

        setContentDescription(adapter.accessibilityDescription);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text room comes from 95% of the offered width, while the icon is a square 85% of the
        // offered height. Example: a 1000 x 200 spec gives a width of 950 and a 170 px icon; at 2
        // px per dp, maxTextWidth = 950 - 170 - 60 = 720.
        int width = MeasureSpec.getSize(widthMeasureSpec) * 95/100;
        // Uses the spec's size whatever its mode, so the row's height is set by its parent.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        this.iconImageView.measure(
                MeasureSpec.makeMeasureSpec(height * 85/100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height * 85/100, MeasureSpec.EXACTLY)
        );

        int maxTextWidth = width - this.iconImageView.getMeasuredWidth() - Utils.convertDpToPx(getContext(), 30);
        this.titleTextView.measure(
                MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        this.descriptionTextView.measure(
                MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // The row keeps the full height it was offered, not the 85% used for the icon.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int iconImageLeft = 0;
        // The icon sits flush left and is centred vertically within the row's actual height.
        int iconImageTop = (bottom - top - this.iconImageView.getMeasuredHeight()) / 2;
        int iconImageRight = iconImageLeft + this.iconImageView.getMeasuredWidth();
        int iconImageBottom = iconImageTop + this.iconImageView.getMeasuredHeight();
        this.iconImageView.layout(iconImageLeft, iconImageTop, iconImageRight, iconImageBottom);

        int titleTextLeft = this.iconImageView.getRight() + Utils.convertDpToPx(getContext(), 15); // Margin
        int titleTextTop = this.iconImageView.getTop(); // Vertically aligned with the top of the icon
        int titleTextRight = titleTextLeft + this.titleTextView.getMeasuredWidth();
        int titleTextBottom = titleTextTop + this.titleTextView.getMeasuredHeight();
        this.titleTextView.layout(titleTextLeft, titleTextTop, titleTextRight, titleTextBottom);

        int descriptionTextLeft = this.titleTextView.getLeft(); // Aligned with the title
        // The description starts 10 dp under the title and shares its left edge.
        int descriptionTextTop = this.titleTextView.getBottom() + Utils.convertDpToPx(getContext(), 10);
        int descriptionTextRight = descriptionTextLeft + this.descriptionTextView.getMeasuredWidth();
        int descriptionTextBottom = descriptionTextTop + this.descriptionTextView.getMeasuredHeight();
        this.descriptionTextView.layout(descriptionTextLeft, descriptionTextTop, descriptionTextRight, descriptionTextBottom);
    }

    /**
     * Plain data for one row, set by the caller before fillViewWithData; iconURL goes straight to
     * Glide, with a square placeholder shown meanwhile.
     */
    public static class AssociatedApplicationsItemViewAdapter {
        public String iconURL;
        public String title;
        public String description;

        public String accessibilityDescription;
    }
}
