/*
 * A clickable banner card for one catalog entry: it inflates a card layout holding an image, an
 * overlay and a title, fills them from a CatalogEntry, and reports taps to a registered callback.
 * fillViewWithData stores the entry, and the click handler forwards nothing until that has
 * happened. The callback is held only weakly, so the host must keep its own strong reference to
 * it. Measurement gives the card and each child one size derived from the available width, and
 * layout places all four children at the top-left corner so they share the same rectangle.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarex.model.CatalogEntry;
import com.melvarex.utils.ImageRequestListener;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

public class CatalogView extends ViewGroup {
    private CardView cardView;
    private ImageView imageView;
    private View overlayView;
    private TextView titleTextView;

    /**
     * Starts in initView as a reference to null, so the click handler can call get() without
     * checking the reference itself; each setCatalogViewCallback call replaces it.
     */
    private WeakReference<CatalogViewCallback> catalogViewCallbackWeakReference;

    private CatalogEntry data;

    public interface CatalogViewCallback {
        public void onCatalogClicked(String catalogViewTag);
    }

    public CatalogView(Context context) {
        super(context);
        initView();
    }

    public CatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CatalogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this view (third argument true) puts the inflated hierarchy under this
        // ViewGroup, so the findViewById lookups below find its views.
        LayoutInflater.from(getContext()).inflate(R.layout.overview_catalog_layout, this, true);

        cardView = findViewById(R.id.card_view);

        imageView = findViewById(R.id.image_view);
        overlayView = findViewById(R.id.overlay_layout);
        titleTextView = findViewById(R.id.title_text_view);

        this.setOnClickListener(onClickListener);
        catalogViewCallbackWeakReference = new WeakReference<CatalogViewCallback>(null);
    }

    public void setCatalogViewCallback(CatalogViewCallback catalogViewCallback) {
        this.catalogViewCallbackWeakReference = new WeakReference<CatalogViewCallback>(catalogViewCallback);
    }

    public void fillViewWithData(final CatalogEntry data) {
        this.data = data;

        // Only a non-empty color string is parsed; Color.parseColor accepts forms such as #RRGGBB
        // and throws IllegalArgumentException on anything it cannot parse.
        if (!data.color.isEmpty()) {
            imageView.setBackgroundColor(Color.parseColor(data.color));
        }

        loadImageAtUrlInImageView(data.imageUrl, imageView);

        titleTextView.setText(data.title);

    }

    /**
     * When Utils.isEmptyString reports the URL empty, the image view keeps whatever it already
     * shows. Otherwise Glide loads asynchronously, sized to the image view's current measured
     * width and height, fades in with the fade_in animation and hands the image view to the
     * request listener.
     */
    private void loadImageAtUrlInImageView(String url, ImageView imageView) {
        if (Utils.isEmptyString(url)) {
            return;
        }

        Glide.with(getContext())
                .load(url)
                .listener(new ImageRequestListener(getContext()).withImageView(imageView))
                .apply(new RequestOptions().override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight()))
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .into(imageView);
    }

    /**
     * Taps are ignored until there is both a live callback and data from fillViewWithData. The tag
     * passed on is whatever is stored under the view_tag_key tag, converted with toString, or an
     * empty string when no such tag is set.
     */
    private final OnClickListener onClickListener = (view) -> {
        if (catalogViewCallbackWeakReference.get() == null || data == null) {
            return;
        }

        String catalogViewTag = getTag(R.string.view_tag_key) == null ? "" : getTag(R.string.view_tag_key).toString();
        catalogViewCallbackWeakReference.get().onCatalogClicked(catalogViewTag);
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card is 40 px narrower than the offered width and keeps an 820:250 aspect ratio; for
        // example, an offered width of 1080 gives width 1040 and height 1040 * 250 / 820 = 317
        // after integer division.
        int width  = MeasureSpec.getSize(widthMeasureSpec) - 40;
        int height = width * 250 / 820;

        // Each child, the title included, gets the same exact width and height, so each fills the
        // whole card area.
        cardView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        overlayView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        titleTextView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is placed at (0,0) with its measured size, so all of them occupy the same
        // rectangle.
        cardView.layout(0, 0, cardView.getMeasuredWidth(), cardView.getMeasuredHeight());

        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        overlayView.layout(0, 0, overlayView.getMeasuredWidth(), overlayView.getMeasuredHeight());
        titleTextView.layout(0, 0, titleTextView.getMeasuredWidth(), titleTextView.getMeasuredHeight());
    }
}
