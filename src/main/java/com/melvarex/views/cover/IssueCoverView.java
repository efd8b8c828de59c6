/*
 * fillViewWithData binds an IssueCoverViewAdapter to the children: lock and price visibility, the
 * triangle and its corner, the download layer, and the cover image. Glide loads the image with a
 * timestamp signature and a listener that also gets the spare URL, and the placeholder is used
 * when there is no URL. onMeasure gives the view a cover shape through resolveCoverSize and sizes
 * the triangle from the resulting width before the children are measured. The bound adapter is
 * kept for getIssueCoverViewAdapter, and getCoverLayerView lets callers push download updates
 * straight to the layer.
 */
package com.melvarex.views.cover;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.TimestampGlideSignature;
import com.melvarex.views.widget.TriangleView;

/**
 * Thumbnail of an issue: its cover, a lock badge while it is not owned, its price when known, the
 * corner triangle and the download layer on top. Sized as a cover: in a horizontal list it takes
 * the list's height and a width of height / 1.236; in a grid it takes the cell's width and a height
 * of width × 1.236.
 */
public class IssueCoverView extends FrameLayout {

    /** Height / width of a cover. */
    static final double COVER_RATIO = 1.236067977537906;

    /** The triangle's side is 1/φ² of the cover width. */
    private static final double TRIANGLE_RATIO = 0.381966011231047;

    private ImageView coverImageView;
    private ImageView lockImageView;
    private TextView priceTextView;
    private TriangleView triangleView;
    private CoverLayerView coverLayerView;

    /**
     * Null until the first fill; afterwards it is the caller's own object.
     */
    private IssueCoverViewAdapter issueCoverViewAdapter;

    public IssueCoverView(Context context) {
        super(context);
        initView();
    }

    public IssueCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.issue_cover_view_layout, this, true);
        coverImageView = findViewById(R.id.cover_image_view);
        lockImageView = findViewById(R.id.lock_image_view);
        priceTextView = findViewById(R.id.price_text_view);
        triangleView = findViewById(R.id.triangle_view);
        coverLayerView = findViewById(R.id.cover_layer_view);
        // Every thumbnail uses the smallest layer text size.
        coverLayerView.setCoverSize(CoverSize.SMALL);
    }

    public void fillViewWithData(IssueCoverViewAdapter adapter) {
        this.issueCoverViewAdapter = adapter;

        lockImageView.setVisibility(adapter.isLocked ? VISIBLE : GONE);
        // Hidden for a null or empty price, so a cover without a price shows no empty badge.
        priceTextView.setVisibility(TextUtils.isEmpty(adapter.price) ? GONE : VISIBLE);
        priceTextView.setText(adapter.price);

        // The adapter's triangleViewAdapter must be non-null, since its rotatedToLeft is read
        // below.
        triangleView.fillViewWithData(adapter.triangleViewAdapter);
        // The cast expects the triangle's parent to be a FrameLayout; rotatedToLeft puts it in the
        // top start corner, otherwise the top end corner.
        LayoutParams triangleLayoutParams = (LayoutParams) triangleView.getLayoutParams();
        triangleLayoutParams.gravity = Gravity.TOP
                | (adapter.triangleViewAdapter.rotatedToLeft ? Gravity.START : Gravity.END);
        // Setting the params back requests a layout, so the new gravity takes effect.
        triangleView.setLayoutParams(triangleLayoutParams);

        // A null layer adapter here shows no download.
        coverLayerView.fillViewWithData(adapter.coverLayerViewAdapter);
        setContentDescription(adapter.contentDescription);

        // Without a URL, any Glide load already aimed at the image view is cleared first, so a
        // reused view never gets the previous cover drawn over the placeholder.
        if (TextUtils.isEmpty(adapter.coverUrl)) {
            Glide.with(getContext().getApplicationContext()).clear(coverImageView);
            coverImageView.setImageResource(R.drawable.cover_placeholder);
            return;
        }
        // Because the signature is built from coverTimestamp, Glide's cache treats a new timestamp
        // as a different image, so an updated cover at the same URL is fetched again.
        Glide.with(getContext().getApplicationContext())
                .load(adapter.coverUrl)
                .listener(new ImageRequestListener(getContext())
                        .withImageView(coverImageView)
                        .withImageSpareUrl(adapter.coverSpareUrl)
                        .withImageTimestamp(adapter.coverTimestamp))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.cover_placeholder)
                        .signature(new TimestampGlideSignature(adapter.coverTimestamp)))
                .into(coverImageView);
    }

    public IssueCoverViewAdapter getIssueCoverViewAdapter() {
        return issueCoverViewAdapter;
    }

    public CoverLayerView getCoverLayerView() {
        return coverLayerView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int[] size = resolveCoverSize(this, widthMeasureSpec, heightMeasureSpec);

        // Triangle side in whole pixels, e.g. a 200 px wide cover gives (int) (0.381966 × 200) =
        // 76 px.
        final int triangleSide = (int) (TRIANGLE_RATIO * size[0]);
        final ViewGroup.LayoutParams triangleLayoutParams = triangleView.getLayoutParams();
        // Written directly: this measure pass reads them, and no new layout request is needed.
        triangleLayoutParams.width = triangleSide;
        triangleLayoutParams.height = triangleSide;

        // EXACTLY specs make the measured size of this view exactly the resolved cover size,
        // whatever its children ask for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }

    /**
     * Width and height of a cover-shaped view: an exact width wins (the height follows unless it
     * is exact too); otherwise a bounded height gives the width; with neither, a bounded width or a
     * default width gives the height.
     */
    static int[] resolveCoverSize(View view, int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        // E.g. EXACTLY 300 wide with an UNSPECIFIED height gives 300 × 370, since (int) (300 ×
        // 1.236) = 370; an AT_MOST height of 350 cuts this to 300 × 350, shorter than a true
        // cover.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            height = heightMode == MeasureSpec.EXACTLY ? heightSize : (int) (width * COVER_RATIO);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        } else if (heightMode != MeasureSpec.UNSPECIFIED) {
            height = heightSize;
            width = (int) (height / COVER_RATIO);
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        } else {
            // With both specs unspecified, the default_cover_width dimension is used; an AT_MOST
            // width is filled completely.
            width = widthMode == MeasureSpec.AT_MOST
                    ? widthSize
                    : view.getResources().getDimensionPixelSize(R.dimen.default_cover_width);
            height = (int) (width * COVER_RATIO);
        }
        // Always returned in the order width, height.
        return new int[]{width, height};
    }

    /**
     * Plain holder bound by fillViewWithData; both nested adapters start non-null, and
     * triangleViewAdapter must stay non-null.
     */
    public static class IssueCoverViewAdapter {
        public String coverUrl;
        public String coverSpareUrl;
        /**
         * Part of the cache signature, so changing it makes the same coverUrl load again instead
         * of coming from cache.
         */
        public long coverTimestamp;
        /** True while the issue is not owned. */
        public boolean isLocked;
        /** Display price, e.g. "4,99 €"; empty or null when no price is shown. */
        public String price;
        /**
         * Set on the whole thumbnail, not only on its image.
         */
        public String contentDescription;
        public CoverLayerView.CoverLayerViewAdapter coverLayerViewAdapter = new CoverLayerView.CoverLayerViewAdapter();
        public TriangleView.TriangleViewAdapter triangleViewAdapter = new TriangleView.TriangleViewAdapter();
    }
}
