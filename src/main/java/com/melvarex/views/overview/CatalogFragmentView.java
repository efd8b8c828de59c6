/*
 * Wraps a coordinator layout around a content container and a progress bar, with child views added
 * to and removed from the container through posted calls. onMeasure stretches the container to at
 * least the height of its parent container. onLayout centres the progress bar and, when centring
 * is on, pushes the last content child down with a top margin. The child views are looked up in
 * onFinishInflate, so the class works only when inflated from XML that contains those ids.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * Custom ViewGroup holding a progress bar and the content of the view.
 */
public class CatalogFragmentView extends CoordinatorLayout {

    private View parentContentView;
    private LinearLayoutCompat contentView;
    private ProgressBar progressBar;

    private boolean isContentCentered;

    /**
     * Set to a reference to null in onFinishInflate; held weakly so the view does not keep the
     * callback alive.
     */
    private WeakReference<CatalogFragmentViewCallback> catalogFragmentViewCallback;

    public CatalogFragmentView(Context context) {
        super(context);
    }

    public CatalogFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatalogFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        parentContentView = findViewById(R.id.parent_content_view);
        contentView = findViewById(R.id.content_view);
        progressBar = findViewById(R.id.progress_bar);

        catalogFragmentViewCallback = new WeakReference<>(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // After the normal pass, content shorter than its parent container is re-measured to
        // exactly that container's height, e.g. 400 px of content in a 900 px container becomes
        // 900 px. The centring step in onLayout then works over the full height.
        if (contentView.getMeasuredHeight() < parentContentView.getMeasuredHeight()) {
            contentView.measure(MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(parentContentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int extra = (r - l - progressBar.getMeasuredWidth()) / 2;
        int left = extra;
        // The vertical centring leaves out the action bar height: a view 1000 px tall with a 100
        // px bar and a 112 px action bar gives a top of 394.
        extra = (b - t - progressBar.getMeasuredHeight() - Utils.getActionBarHeight(getContext())) / 2;
        int top = extra;
        int right = left + progressBar.getMeasuredWidth();
        int bottom = top + progressBar.getMeasuredHeight();

        progressBar.layout(left, top, right, bottom);

        // Centring waits for the posted additions: with no child yet there is nothing to place.
        if (isContentCentered && contentView.getChildCount() > 0) {
            View childView = contentView.getChildAt(contentView.getChildCount() - 1);

            // The last child gets a top margin that puts its middle at the fraction
            // 0.381966011231047 of the content height. A 1000 px content view and a 200 px child
            // give 381 - 100 = 281. Setting the params requests another layout.
            int margin = (int) (contentView.getMeasuredHeight() * 0.381966011231047) - childView.getMeasuredHeight() / 2;
            LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) childView.getLayoutParams();

            layoutParams.setMargins(0, margin, 0, 0);
            childView.setLayoutParams(layoutParams);
        }
    }

    public void setCatalogFragmentViewCallback(CatalogFragmentViewCallback catalogFragmentViewCallback) {
        this.catalogFragmentViewCallback = new WeakReference<>(catalogFragmentViewCallback);
    }

    /**
     * Additions are posted, so they run later on the UI thread, in call order, rather than
     * immediately.
     */
    public void addChildView(View childView) {
        post(() -> contentView.addView(childView));
    }

    /**
     * The tag is searched across this whole view tree, and the match is then removed from the
     * content container.
     */
    public void removeChildViewWithTag(String tag) {
        post(() -> {
            View childView = findViewWithTag(tag);

            contentView.removeView(childView);
        });
    }

    /**
     * Add a view of square dimensions (side = 10 dip), called space, between the child views.
     * Call this method in between the adds on the content view
     */
    public void addSpaceBetweenViews() {
        Space space = new Space(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Utils.convertDpToPx(getContext(), 10), Utils.convertDpToPx(getContext(), 10));

        space.setLayoutParams(layoutParams);

        // Goes through the same posted queue, so the space lands between the views added just
        // before and after it.
        addChildView(space);
    }

    /**
     * Only sets the flag; the margin is applied during the next layout pass.
     */
    public void centerContent() {
        isContentCentered = true;
    }

    public void clearView() {
        // The removal is posted but the flag clears at once, so centring is already off before the
        // old children are removed.
        post(() -> contentView.removeAllViews());
        isContentCentered = false;
    }

    public interface CatalogFragmentViewCallback {

    }

    private final Toolbar.OnMenuItemClickListener onMenuItemClickListener = item -> {
        catalogFragmentViewCallback.get();

        return false;
    };
}
