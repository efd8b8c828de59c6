/*
 * Shows a featured cover block: a rubric title, a cover image with an overlay layer and an
 * optional corner triangle, the cover's name and a details button, all over an animated
 * background. initView inflates the children and wires the click handling. bindAdapterToView fills
 * them from an ALaUneViewAdapter and then loads the cover image once the view has a size.
 * onMeasure and onLayout each branch on orientation. The measure pass stores the view's width and
 * computed height in fields that the layout pass reads, so every position depends on the last
 * measure. Taps on the cover, its overlay or the button all reach one listener that forwards to a
 * weakly held callback.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarex.model.GenericConst;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.TimestampGlideSignature;
import com.melvarex.utils.Utils;
import com.melvarex.views.cover.CoverLayerView;
import com.melvarex.views.cover.CoverSize;
import com.melvarex.views.widget.AnimatedBackgroundView;
import com.melvarex.views.widget.TriangleView;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

public class ALaUneView extends ViewGroup {

    private AnimatedBackgroundView animatedBackgroundView;

    private TextView titleTextView, coverNameTextView, detailsButtonTextView;

    private CoverLayerView coverLayerView;

    private ImageView coverImageView;

    private TriangleView triangleView;

    /**
     * Width comes from the parent's spec and height is computed by the orientation-specific
     * measure method. Both are kept in fields because onLayout and its helpers position children
     * against them.
     */
    private int measuredViewWidth;
    private int measuredViewHeight;

    /**
     * Last bound adapter; layoutTriangleView reads its triangle settings to choose a corner.
     */
    private ALaUneViewAdapter aLaUneViewAdapter;

    // region Constructor
    public ALaUneView(Context context) {
        super(context);

        // Every constructor ends in initView, so child lookups and listeners are ready however the
        // view is created.
        initView();
    }

    public ALaUneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ALaUneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    // endregion

    // region View lifecycle
    private void initView() {
        // Attaches the inflated layout to this view so the findViewById calls below can reach its
        // children; every later step assumes these ids exist.
        LayoutInflater.from(getContext()).inflate(R.layout.overview_a_la_une_layout, this, true);

        this.animatedBackgroundView = findViewById(R.id.animated_background_view);
        this.titleTextView = findViewById(R.id.title_text_view);
        this.coverImageView = findViewById(R.id.cover_image_view);
        // The same listener goes on the cover image, the details button and the cover layer, so a
        // tap on any of them calls onDetailsButtonPressed. onMainActionListener is already
        // assigned here because instance field initializers run before the constructor body that
        // calls initView.
        this.coverImageView.setOnClickListener(onMainActionListener);
        this.triangleView = findViewById(R.id.triangle_view);
        this.coverNameTextView = findViewById(R.id.cover_text_view);
        this.detailsButtonTextView = findViewById(R.id.details_button);
        this.detailsButtonTextView.setOnClickListener(onMainActionListener);

        this.coverLayerView = findViewById(R.id.cover_layer_view);
        this.coverLayerView.setCoverSize(CoverSize.LARGE);
        this.coverLayerView.setOnClickListener(onMainActionListener);

        // Starts as an empty reference, so the click listener can call get() on it and taps made
        // before setALaUneViewCallback do nothing.
        this.aLaUneViewCallbackWeakReference = new WeakReference<>(null);
    }
    // endregion

    // region Internal API
    public void bindAdapterToViewInternal(ALaUneViewAdapter adapter) {
        // Stored for the layout pass, where layoutTriangleView needs rotatedToLeft.
        this.aLaUneViewAdapter = adapter;

        // Visibility is set here, and both the measure and layout passes test for VISIBLE, so a
        // disabled triangle is neither sized nor placed.
        this.triangleView.setVisibility(adapter.triangleViewAdapter.triangleViewEnabled ? VISIBLE : GONE);
        if (adapter.triangleViewAdapter.triangleViewEnabled) {
            this.triangleView.fillViewWithData(adapter.triangleViewAdapter);
        }

        this.titleTextView.setText(adapter.rubricName);
        this.coverNameTextView.setText(adapter.coverName);

        // Without a colour, the title keeps its current text colour and the button keeps its
        // current background. Color.parseColor throws IllegalArgumentException for a string it
        // cannot read.
        if (adapter.color != null && !adapter.color.isEmpty()) {
            this.titleTextView.setTextColor(Color.parseColor(adapter.color));

            GradientDrawable backgroundShape = new GradientDrawable();
            backgroundShape.setShape(GradientDrawable.RECTANGLE);
            backgroundShape.setCornerRadius(Utils.convertDpToPx(getContext(), 20));
            backgroundShape.setColor(Color.parseColor(adapter.color));

            TypedValue typedValue = new TypedValue();
            // Resolves the theme's highlight colour for the touch ripple; the ripple's content is
            // the 20 dp rounded rectangle, and with a null mask the ripple is limited by that
            // content.
            getContext().getTheme().resolveAttribute(android.R.attr.colorControlHighlight, typedValue, true);
            ColorStateList rippleColor = ColorStateList.valueOf(typedValue.data);
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, backgroundShape, null);
            this.detailsButtonTextView.setBackground(rippleDrawable);
        }

        // Switches the cover's outline to its bounds once an image loads; it is handed to both the
        // full-size and the thumbnail listener.
        Runnable onSuccessAction = () -> this.coverImageView.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        // Posted to run after the current pass, because the cover's measured width may still be
        // zero when bind is called on a fresh view, and both Glide overrides and the request
        // height come from that width.
        post(() -> {
            // Request height is the width times 1.65, truncated: a 600 px wide cover asks Glide
            // for 600 x 990.
            final int height = (int) (this.coverImageView.getMeasuredWidth() * 1.65);

            // Loads with the application context, so the request follows the application's
            // lifecycle rather than an Activity's. The placeHolderUrl thumbnail shows until the
            // main image arrives. Both requests carry a signature built from coverTimestamp, which
            // Glide adds to the cache key.
            Glide.with(getContext().getApplicationContext())
                    .load(adapter.coverUrl)
                    .listener(new ImageRequestListener(getContext())
                            .withImageView(this.coverImageView)
                            .withImageSpareUrl(adapter.coverSpareUrl)
                            .withImageTimestamp(adapter.coverTimestamp)
                            .withOnSuccessAction(onSuccessAction))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.cover_placeholder)
                            .override(this.coverImageView.getMeasuredWidth(), height)
                            .signature(new TimestampGlideSignature(adapter.coverTimestamp)))
                    .thumbnail(Glide.with(getContext().getApplicationContext())
                            .load(adapter.placeHolderUrl)
                            .listener(new ImageRequestListener(getContext())
                                        .withOnSuccessAction(onSuccessAction))
                            .apply(new RequestOptions()
                                    .override(this.coverImageView.getMeasuredWidth(), height)
                                    .signature(new TimestampGlideSignature(adapter.coverTimestamp)))
                    )
                    .into(this.coverImageView);

            // Filled inside the posted block, after the cover has a size; onMeasure gives the
            // overlay the cover's exact size.
            this.coverLayerView.fillViewWithData(adapter.coverLayerViewAdapter);

            // The background loads the same cover URL with the same timestamp as the cover itself.
            this.animatedBackgroundView.displayBackgroundImageWithUrl(adapter.coverUrl, adapter.coverTimestamp, true);
        });

        setContentDescription(adapter.accessibilityDescription);
    }

    /**
     * Reads the callback at tap time; if it was never set or has been garbage-collected, the tap
     * is ignored.
     */
    private final OnClickListener onMainActionListener = v -> {
        if (this.aLaUneViewCallbackWeakReference.get() == null) {
            return;
        }

        this.aLaUneViewCallbackWeakReference.get().onDetailsButtonPressed();
    };
    // endregion

    // region Dimensions
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width comes from the parent; heightMeasureSpec is not read. The height starts
        // as the full display height, which portrait uses as the cover height before both measure
        // methods overwrite it.
        this.measuredViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.measuredViewHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        // Orientation is read from the resource configuration on each pass, and onLayout makes the
        // same test, so measure and layout follow the same branch.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            measureViewsForLandscape();
        } else {
            measureViewsForPortrait();
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(measuredViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredViewHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Sizes the children from top to bottom, then picks the view height, and measures the
     * background last because it needs that height.
     */
    private void measureViewsForPortrait() {
        // The title can take up to the full width of the view
        this.titleTextView.measure(
                MeasureSpec.makeMeasureSpec(this.measuredViewWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // The cover width is the view width divided by the golden ratio
        int coverViewWidth = (int) (measuredViewWidth / GenericConst.GOLDEN_RATIO);
        // Cover height is whatever measuredViewHeight holds on entry, which is the display height
        // set in onMeasure.
        this.coverImageView.measure(
                MeasureSpec.makeMeasureSpec(coverViewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.measuredViewHeight, MeasureSpec.EXACTLY)
        );

        if (this.triangleView.getVisibility() == VISIBLE) {
            // The triangle is square, with a side of 0.381966011231047 of the cover width; for
            // example, a 600 px cover gives 229 px.
            int triangleWidth = (int) (0.381966011231047 * this.coverImageView.getMeasuredWidth());
            if (getResources().getBoolean(R.bool.deviceIsATablet)) {
                // if it's a tablet, we want the triangle to be even more tiny
                triangleWidth = (int) (triangleWidth / GenericConst.GOLDEN_RATIO);
            }

            this.triangleView.measure(
                    MeasureSpec.makeMeasureSpec(triangleWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(triangleWidth, MeasureSpec.EXACTLY)
            );
        }

        // The overlay takes exactly the cover's measured size, so it must be measured after the
        // cover.
        this.coverLayerView.measure(
                MeasureSpec.makeMeasureSpec(this.coverImageView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.coverImageView.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );

        // The cover name can take up to 9/10 of the available width
        this.coverNameTextView.measure(
                MeasureSpec.makeMeasureSpec(measuredViewWidth * 9/10, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // The details button takes its natural size
        this.detailsButtonTextView.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // View height is the larger of two values: the golden-ratio multiple of the cover height,
        // and the stacked content plus fixed gaps (four of 30 and 150 at the bottom, 270 in all).
        // The gaps are raw pixels, not dp, like the 30 px offsets in layoutViewsForPortrait.
        double recommendedHeight = GenericConst.GOLDEN_RATIO * this.coverImageView.getMeasuredHeight();
        double minimalHeight = this.titleTextView.getMeasuredHeight() + 30 + 30 + this.coverImageView.getMeasuredHeight() + 30 + this.coverNameTextView.getMeasuredHeight() + 30 + this.detailsButtonTextView.getMeasuredHeight() + 150;
        if (recommendedHeight > minimalHeight) {
            this.measuredViewHeight = (int) recommendedHeight;
        } else {
            this.measuredViewHeight = (int) minimalHeight;
        }

        // Background spans the whole view at the height just chosen.
        this.animatedBackgroundView.measure(
                MeasureSpec.makeMeasureSpec(this.measuredViewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.measuredViewHeight, MeasureSpec.EXACTLY)
        );
    }

    /**
     * Uses the same order as portrait, but the cover height comes from the display and not from
     * the width, and the view height then follows from the cover.
     */
    private void measureViewsForLandscape() {
        // The title can take up to half of the width of the view
        this.titleTextView.measure(
                MeasureSpec.makeMeasureSpec(this.measuredViewWidth / 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // The cover can be up to 80% of the available height
        int coverViewHeight = getResources().getDisplayMetrics().heightPixels * 80/100;
        if (getResources().getBoolean(R.bool.deviceIsATablet)) {
            // if it's a tablet, we want the cover to be even more tiny
            coverViewHeight = getResources().getDisplayMetrics().heightPixels * 61/100;
        }
        // Cover width is the golden section of the view width trimmed to 90%: a 2000 px view gives
        // (int) 763.9 = 763, and 763 * 90 / 100 = 686.
        int coverViewWidth = ((int) (this.measuredViewWidth * 0.381966011231047)) * 90/100;
        // Width and height are set separately, so the cover's aspect follows the screen. On a 1000
        // px tall display with a 2000 px view, the cover is 686 x 800, or 686 x 610 on a tablet.
        this.coverImageView.measure(
                MeasureSpec.makeMeasureSpec(coverViewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(coverViewHeight, MeasureSpec.EXACTLY)
        );

        if (this.triangleView.getVisibility() == VISIBLE) {
            int triangleWidth = (int) (0.381966011231047 * this.coverImageView.getMeasuredWidth());
            // Here tablet triangles shrink to 80%, unlike the golden-ratio division in portrait: a
            // 686 px cover gives 262 px, then 209.
            if (getResources().getBoolean(R.bool.deviceIsATablet)) {
                // if this is a tablet, we want the triangle to be even more tiny
                triangleWidth = triangleWidth * 8/10;
            }

            this.triangleView.measure(
                    MeasureSpec.makeMeasureSpec(triangleWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(triangleWidth, MeasureSpec.EXACTLY)
            );
        }

        this.coverLayerView.measure(
                MeasureSpec.makeMeasureSpec(this.coverImageView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.coverImageView.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );

        // The cover name can take up to half of the available width
        this.coverNameTextView.measure(
                MeasureSpec.makeMeasureSpec(this.measuredViewWidth / 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // The details button takes its natural size
        this.detailsButtonTextView.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // For example, an 800 px cover gives 960, which leaves 80 px above and below once layout
        // centres the cover.
        this.measuredViewHeight = coverViewHeight * 12 / 10;  // Automatically wrap the ALaUneView to the height of the cover

        this.animatedBackgroundView.measure(
                MeasureSpec.makeMeasureSpec(this.measuredViewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.measuredViewHeight, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The background fills from the top-left corner at its measured size in both orientations.
        // The l, t, r, b arguments are not used because all positions are relative to this view.
        this.animatedBackgroundView.layout(
                0, 0,
                this.animatedBackgroundView.getMeasuredWidth(), this.animatedBackgroundView.getMeasuredHeight()
        );

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutViewsForLandscape();
        } else {
            layoutViewsForPortrait();
        }
    }

    /**
     * Centres each child horizontally. The title sits 30 px from the top and the cover 30 px below
     * the title. The cover name starts half its own height below the cover, and the details button
     * is centred in the space left down to measuredViewHeight.
     */
    private void layoutViewsForPortrait() {
        int titleViewLeft = (measuredViewWidth - this.titleTextView.getMeasuredWidth()) / 2;
        int titleViewRight = titleViewLeft + this.titleTextView.getMeasuredWidth();
        int titleViewTop = 30;
        int titleViewBottom = titleViewTop + this.titleTextView.getMeasuredHeight();
        this.titleTextView.layout(titleViewLeft, titleViewTop, titleViewRight, titleViewBottom);

        int coverViewLeft = (measuredViewWidth - this.coverImageView.getMeasuredWidth()) / 2;
        int coverViewRight = coverViewLeft + this.coverImageView.getMeasuredWidth();
        int coverViewTop = titleViewBottom + 30;
        int coverViewBottom = coverViewTop + this.coverImageView.getMeasuredHeight();
        this.coverImageView.layout(coverViewLeft, coverViewTop, coverViewRight, coverViewBottom);
        // The overlay takes the cover's exact rectangle.
        this.coverLayerView.layout(coverViewLeft, coverViewTop, coverViewRight, coverViewBottom);

        // Must come after the cover's layout, since the triangle reads the cover's left, right and
        // top.
        layoutTriangleView();

        // Gravity is set on every layout pass because landscape sets this same view to
        // CENTER_VERTICAL.
        this.coverNameTextView.setGravity(Gravity.CENTER);
        int coverNameViewLeft = (measuredViewWidth - this.coverNameTextView.getMeasuredWidth()) / 2;
        int coverNameViewTop = this.coverImageView.getBottom() + (this.coverNameTextView.getMeasuredHeight() / 2);
        int coverNameViewRight = coverNameViewLeft + this.coverNameTextView.getMeasuredWidth();
        int coverNameViewBottom = coverNameViewTop + this.coverNameTextView.getMeasuredHeight();
        this.coverNameTextView.layout(coverNameViewLeft, coverNameViewTop, coverNameViewRight, coverNameViewBottom);

        int detailsButtonViewLeft = (measuredViewWidth - this.detailsButtonTextView.getMeasuredWidth()) / 2;
        // Example: a name bottom of 1500, a view height of 1800 and a 100 px button give a top of
        // 1500 + (1800 - 1500 - 100) / 2 = 1600.
        int detailsButtonViewTop = coverNameViewBottom + (measuredViewHeight - coverNameViewBottom - this.detailsButtonTextView.getMeasuredHeight()) / 2;
        int detailsButtonViewRight = detailsButtonViewLeft + this.detailsButtonTextView.getMeasuredWidth();
        int detailsButtonViewBottom = detailsButtonViewTop + this.detailsButtonTextView.getMeasuredHeight();
        this.detailsButtonTextView.layout(detailsButtonViewLeft, detailsButtonViewTop, detailsButtonViewRight, detailsButtonViewBottom);
    }

    private void layoutViewsForLandscape() {
        // The cover ends at the golden section of the width
        int coverViewRight = (int) (0.381966011231047 * getMeasuredWidth());
        // The cover is anchored by its right edge, so a wider cover grows to the left: a 2000 px
        // view and a 686 px cover span 77 to 763.
        int coverViewLeft = coverViewRight - this.coverImageView.getMeasuredWidth();
        // The cover is centred vertically; with the landscape measure this leaves a tenth of the
        // cover height above and below it.
        int coverViewTop = (measuredViewHeight - this.coverImageView.getMeasuredHeight()) / 2;
        int coverViewBottom = coverViewTop + this.coverImageView.getMeasuredHeight();
        this.coverImageView.layout(coverViewLeft, coverViewTop, coverViewRight, coverViewBottom);

        // Placed after the cover, whose bounds it reads.
        layoutTriangleView();

        this.coverLayerView.layout(
                this.coverImageView.getLeft(), this.coverImageView.getTop(),
                this.coverImageView.getRight(), this.coverImageView.getBottom()
        );

        // Made from: margins (15+20) + title height + cover name height + button height
        int mainTextContentHeight = this.titleTextView.getMeasuredHeight() + this.coverNameTextView.getMeasuredHeight() + this.detailsButtonTextView.getMeasuredHeight() + Utils.convertDpToPx(getContext(), 35);

        // The text column starts a twentieth of the view width to the right of the cover, for
        // example 100 px in a 2000 px view.
        int titleViewLeft = this.coverImageView.getRight() + getMeasuredWidth() / 20;

        // The text content is centered on the golden section of the cover height
        int textCentreVerticalPosition = this.coverImageView.getTop() + (int) (0.381966011231047 * this.coverImageView.getMeasuredHeight());
        // Example: a cover top of 80 and a height of 800 put the centre at 80 + 305 = 385, so a
        // 300 px text block starts at 235.
        int titleViewTop = textCentreVerticalPosition - (mainTextContentHeight / 2);

        // Example: a 750 px block on an 800 px cover is a ratio of 0.94, so the block is centred
        // in the view instead.
        if ((float) mainTextContentHeight / this.coverImageView.getMeasuredHeight() > 0.9) { // if the text is nearly as tall as the cover, center the content instead
            // The text content is centered vertically in the view
            titleViewTop = (measuredViewHeight - mainTextContentHeight) / 2;
        }

        int titleViewRight = titleViewLeft + this.titleTextView.getMeasuredWidth();
        int titleViewBottom = titleViewTop + this.titleTextView.getMeasuredHeight();
        this.titleTextView.layout(titleViewLeft, titleViewTop, titleViewRight, titleViewBottom);

        // Each orientation sets its own gravity on this shared TextView, since the portrait pass
        // sets CENTER.
        this.coverNameTextView.setGravity(Gravity.CENTER_VERTICAL);
        int coverNameViewLeft = this.titleTextView.getLeft();
        int coverNameViewTop = this.titleTextView.getBottom() + Utils.convertDpToPx(getContext(), 15);  // 15dp offset
        int coverNameViewRight = coverNameViewLeft + this.coverNameTextView.getMeasuredWidth();
        int coverNameViewBottom = coverNameViewTop + this.coverNameTextView.getMeasuredHeight();
        this.coverNameTextView.layout(coverNameViewLeft, coverNameViewTop, coverNameViewRight, coverNameViewBottom);

        // The button shares the title's left edge, so the three texts form one left-aligned
        // column.
        int detailsButtonViewLeft = this.titleTextView.getLeft();
        int detailsButtonViewTop = this.coverNameTextView.getBottom() + Utils.convertDpToPx(getContext(), 20);  // 20dp offset
        int detailsButtonViewRight = detailsButtonViewLeft + this.detailsButtonTextView.getMeasuredWidth();
        int detailsButtonViewBottom = detailsButtonViewTop + this.detailsButtonTextView.getMeasuredHeight();
        this.detailsButtonTextView.layout(detailsButtonViewLeft, detailsButtonViewTop, detailsButtonViewRight, detailsButtonViewBottom);
    }

    /**
     * Places the square triangle over the cover's top-right corner, or its top-left when
     * rotatedToLeft is set. It reads the cover's current bounds and the bound adapter, so it needs
     * the cover laid out and an adapter bound first.
     */
    private void layoutTriangleView() {
        if (this.triangleView.getVisibility() == VISIBLE) {
            int triangleViewRight = this.coverImageView.getRight();
            int triangleViewLeft = triangleViewRight - this.triangleView.getMeasuredWidth();
            int triangleViewTop = this.coverImageView.getTop();
            int triangleViewBottom = triangleViewTop + this.triangleView.getMeasuredHeight();

            if (this.aLaUneViewAdapter.triangleViewAdapter.rotatedToLeft) {
                triangleViewLeft = this.coverImageView.getLeft();
                triangleViewRight = triangleViewLeft + this.triangleView.getMeasuredWidth();
                triangleViewTop = this.coverImageView.getTop();
                triangleViewBottom = triangleViewTop + this.triangleView.getMeasuredHeight();
            }

            this.triangleView.layout(triangleViewLeft, triangleViewTop, triangleViewRight, triangleViewBottom);
        }
    }
    // endregion

    // region Utils
    public void setALaUneViewCallback(ALaUneViewCallback listener) {
        // Replaces the reference. The view holds the listener only weakly, so the caller must keep
        // its own reference, or taps stop reaching it once it is collected.
        this.aLaUneViewCallbackWeakReference = new WeakReference<>(listener);
    }

    public CoverLayerView getCoverLayerView() {
        return coverLayerView;
    }
    // endregion

    // region Public API
    public void bindAdapterToView(ALaUneViewAdapter adapter) {
        // Delegates unchanged to bindAdapterToViewInternal.
        bindAdapterToViewInternal(adapter);
    }
    // endregion

    // region Interne data
    private WeakReference<ALaUneViewCallback> aLaUneViewCallbackWeakReference;
    // endregion

    // region Public classes
    public static class ALaUneViewAdapter {
        /**
         * Plain data set by the caller before binding. color must be a string that
         * Color.parseColor accepts, or null or empty to keep the default styling.
         */
        public String rubricName;
        public String color;
        public String coverUrl;
        public String coverSpareUrl;
        /**
         * Feeds the Glide signatures of both image requests and the background loader.
         */
        public long coverTimestamp;
        public String placeHolderUrl;

        public String coverName;
        public CoverLayerView.CoverLayerViewAdapter coverLayerViewAdapter;
        /**
         * Defaults to a fresh instance so bindAdapterToViewInternal can read triangleViewEnabled
         * directly. coverLayerViewAdapter has no default and is passed to the overlay as it is.
         */
        public TriangleView.TriangleViewAdapter triangleViewAdapter = new TriangleView.TriangleViewAdapter();

        public String accessibilityDescription;
    }

    public interface ALaUneViewCallback {
        /**
         * Called for a tap on the cover, its overlay or the details button; all three lead to this
         * one method.
         */
        void onDetailsButtonPressed();
    }
    // endregion
}
